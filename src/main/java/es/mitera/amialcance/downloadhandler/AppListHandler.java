/*
 * Builds a list of App objects from an XML document of apps and app elements, one App per app,
 * with name, URL and image taken from the text of its appName, appURL and appImage children.
 * startElement resets the matching text buffer and raises a flag, characters appends text while
 * flags are set, and endElement copies the buffer into the current App and lowers the flag. The
 * list is created at the apps element and read through getListApps after parsing.
 */
package es.mitera.amialcance.downloadhandler;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppListHandler extends DefaultHandler {

	private static final String tag = "ASPACE-APPLIST";
	
	private ArrayList<App> listApps;
	
	private enum Tags {
		apps,
		app,
		appName,
		appURL,
		appImage
	}
	
	
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement( String namespaceURI, String localName, String qName, Attributes atts)
		throws SAXException {
		// Any element name outside Tags makes valueOf throw IllegalArgumentException and stops the
		// parse.
		switch (Tags.valueOf(localName)){
		case apps:
			listApps = new ArrayList<App>();
			this.apps = true;
			break;
		case app:
			this.appAux = new App();
			this.app = true;
			break;
		case appName:
			nameApp = "";
			this.appName = true;
			break;
		case appURL:
			nameURL = "";
			this.appURL = true;
			break;
		case appImage:
			nameImage = "";
			this.appImage = true;
			break;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {
		
		switch (Tags.valueOf(localName)){
		case apps:
			this.apps = false;
			break;
		case app:
			// The App is added at its end tag, after its children have set its fields.
			this.listApps.add(appAux);
			this.app = false;
			break;
		case appName:
			this.appAux.setName(nameApp);
			this.appName = false;
			break;
		case appURL:
			this.appAux.setUrl(nameURL);
			this.appURL = false;
			break;
		case appImage:
			this.appAux.setImageUrl(nameImage);
			this.appImage = false;
			break;		
		default:
			break;
		}
	
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one text node in several chunks, hence the appending; text
		// outside an app element is ignored.
		if (this.apps && this.app){
			if (this.appName){
				nameApp += new String(ch, start, length);
				Log.d(tag, "nameapp"+this.nameApp);
			}
			if (this.appImage){
				nameImage += new String(ch, start, length);
				Log.d(tag, "nameImage"+this.nameImage);
			}
			if (this.appURL) {
				nameURL += new String(ch, start, length);
				Log.d(tag, "nameURL"+this.nameURL);
			}
		}
	}

	private boolean apps;
	private boolean app;
	private boolean appName;
	private boolean appURL;
	private boolean appImage;
	
	private String nameApp;
	private String nameURL;
	private String nameImage;
	private App appAux;
	
	public ArrayList<App> getListApps() {
		return listApps;
	}
	public void setListApps(ArrayList<App> listApps) {
		this.listApps = listApps;
	}
}
