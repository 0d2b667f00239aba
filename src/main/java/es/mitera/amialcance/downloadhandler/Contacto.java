/*
 * Bean for one picker entry that is also its own sort rule. compare orders names ignoring case, so
 * a null name throws NullPointerException during a sort. The id has a setter but no getter.
 */
package es.mitera.amialcance.downloadhandler;

import java.util.Comparator;

/**
 * A phone contact or a stored WhatsApp group (group 1) shown by ContactPickerActivity. It is also
 * the Comparator the picker sorts with, by name.
 */
public class Contacto implements Comparator<Contacto> {

	private String id;
	private String nombre;
	private String imagen;
	private String numero;
	private int group;

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	@Override
	public int compare(Contacto lhs, Contacto rhs) {
		// Case is ignored: "a" sorts before "B", where plain compareTo would put "B" first.
		return lhs.getNombre().compareToIgnoreCase(rhs.getNombre());
	}
}
