/*
 * Holds a peripheral name together with one of its buttons; the two are shown and compared as a
 * pair.
 */
package es.mitera.amialcance.downloadhandler.pcp;

public class PeripheralButton {
	private String peripheral;
	private String button;
	public PeripheralButton(String peripheral, String button) {
		super();
		this.peripheral = peripheral;
		this.button = button;
	}
	public String getPeripheral() {
		return peripheral;
	}
	public void setPeripheral(String peripheral) {
		this.peripheral = peripheral;
	}
	public String getButton() {
		return button;
	}
	public void setButton(String button) {
		this.button = button;
	}
	/**
	 * Two instances are equal when both the button and the peripheral strings match exactly, with
	 * case counted.
	 */
	public boolean equals(Object o) {
		PeripheralButton p = (PeripheralButton)o;
		return p.getButton().equals(button) && p.getPeripheral().equals(peripheral);
	}
	@Override
	public String toString() {
		return "PeripheralButton [peripheral=" + peripheral + ", button="
				+ button + "]";
	}
	
	
}
