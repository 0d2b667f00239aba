/*
 * Mutable bean with no checks: every field starts null and each setter stores whatever it is
 * given, so an entry missing an element keeps null there.
 */
package es.mitera.amialcance.downloadhandler;

/**
 * One entry of an app list read by AppListHandler: its name, its address and the address of its
 * image.
 */
public class App {

	private String name;
	private String url;
	private String imageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
