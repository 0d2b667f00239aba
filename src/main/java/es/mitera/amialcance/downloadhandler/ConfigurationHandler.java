/*
 * A SAX handler that turns an XML list of apps into a map from each app name to that app's
 * preference key/value pairs. startElement sets a flag per open element and clears the text
 * buffers, characters appends text to whichever buffers are open, and endElement stores each
 * finished preference in the current app's map and each finished app in the result.
 * getAspacePreferences returns the map after parsing, and returns null if no apps element was
 * seen.
 */
package es.mitera.amialcance.downloadhandler;

import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationHandler extends DefaultHandler {
	
	private static final String tag="ASPACE-CONFIG";

	/**
	 * Elements are looked up by local name; a name outside this list makes Tags.valueOf throw
	 * IllegalArgumentException and the parse stops.
	 */
	private enum Tags{xml, apps, app, appname, preferences, preference, key, value}
	
	/**
	 * Keyed by the trimmed app name. A duplicate name replaces the earlier app's map.
	 */
	private HashMap<String, HashMap<String, String>> preferenceslist;
	private HashMap<String, String> appAux;
	private String nameapp;
	
	private String auxkey;
	private String auxvalue;
	
	private boolean apps;
	private boolean app;	
	private boolean appname;
	private boolean preferences;
	private boolean preference;
	private boolean key;
	private boolean value;
	
	public ConfigurationHandler() {
		
	}

	
	//---GETTER---
	public HashMap<String, HashMap<String, String>> getAspacePreferences() {
		return preferenceslist; 
	}
	
	
	//---DEFAULT HANDLER METHODS---
	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		switch (Tags.valueOf(localName)) {
			case xml : 				
				break;					

		case apps:	
			// Created fresh at each apps element, so a second apps element discards what the first
			// collected.
			preferenceslist = new HashMap<String, HashMap<String,String>>();
			apps = true;
			break;

		case app:	
			// Each app gets its own map, so preferences from one app never mix with another's.
			appAux = new HashMap<String, String>();
			app = true;
			break;				

		case appname:	
			// The buffers start empty because characters may deliver one text node in several
			// chunks, which are appended.
			nameapp = "";
			appname = true;
			break;	
			
		case preferences:	
			preferences = true;
			break;	
			
		case preference:	
			preference = true;
			break;	
			
		case key:	
			auxkey = "";
			key = true;
			break;
			
		case value:	
			auxvalue = "";
			value = true;
			break;
			
		default:
			break;
		}
	}	
	
	@Override
	public void endElement(String namespaceURI, String localName, String name) throws SAXException {
		switch (Tags.valueOf(localName)) {
		case xml : 				
			break;
			
		case apps:
			apps = false;
			break;

		case app:	
			// The app's map is stored under its trimmed name when the app element closes.
			preferenceslist.put(nameapp.trim(), appAux);
			app = false;
			break;				

		case appname:	
			appname = false;
			break;		
			
		case preferences:	
			preferences = false;
			break;			
			
		case preference:	
			// Stores whatever key and value text were last collected, both trimmed. A repeated key
			// within one app overwrites the earlier value.
			appAux.put(auxkey.trim(), auxvalue.trim());
			preference = false;
			break;			
			
		case key:	
			key = false;
			break;
			
		case value:	
			value = false;
			break;
			
		default:
			break;				
		}
	}
	
	@Override	
	public void characters(char[] ch, int start, int len) {
		// Text is collected only inside both apps and app. For example, a key element delivered as
		// the chunks " vo" and "lume " builds " volume ", which is stored as "volume".
		if (apps && app){
			if (appname){
				nameapp += new String(ch, start, len);
				Log.d(tag, "nameapp"+nameapp);
			}
			if(preference){
				if(key){
					auxkey += new String(ch, start, len);
					Log.d(tag, "aux key"+auxkey);
				}
				if(value){
					auxvalue += new String(ch, start, len);
					Log.d(tag, "aux value"+auxvalue);
				}
			}			
		}		
	}	
}
