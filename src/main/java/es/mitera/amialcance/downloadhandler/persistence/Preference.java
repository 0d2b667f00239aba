/*
 * Mutable key and value pair with no checks; both are null until set.
 */
package es.mitera.amialcance.downloadhandler.persistence;

/**
 * One key and value of an app's section in a preferences file.
 */
public class Preference {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
