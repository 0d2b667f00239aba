/*
 * Holds one app's name and its ordered list of Preference records. The list starts empty for each
 * instance, and getPreference returns that same list, so PreferenceUtil and XMLUtil change it
 * directly.
 */
package es.mitera.amialcance.downloadhandler.persistence;

import java.util.ArrayList;
import java.util.List;

public class App {	
	
	List<Preference> preferences = new ArrayList<Preference>();
	private String appname;

	public List<Preference> getPreference() {
		return preferences;
	}

	public void setPreference(List<Preference> preference) {
		this.preferences = preference;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
		public String toString(){
			return "app: appname "+this.appname+"preferences"+this.preferences;
		}
	public void addpreference(Preference p){
	this.preferences.add(p);
	}
}
