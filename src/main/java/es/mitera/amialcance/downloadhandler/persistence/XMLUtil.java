/*
 * Loads and saves the app/preference list as an XML file under the external storage directory.
 * parse walks every app element, reads its appname and the key and value of each preference, and
 * returns App objects. writeXML builds the matching xml, apps, app tree and serializes it, and
 * because it writes a preferences element for every app, parse returns each app it wrote. Both
 * append the given path directly to the storage directory, so the path needs a leading separator,
 * e.g. "/cfg.xml".
 */
package es.mitera.amialcance.downloadhandler.persistence;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {
	
	
private static final String tag = "XMLUtil";

	/**
	 * Never throws. A missing file or a parse error is printed, and the apps collected up to that
	 * point are returned, possibly as an empty list.
	 */
	public static List<App> parse(String pathxml) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it (no external entities)
		try {
			// If the parser rejects this feature, the error is only printed and parsing continues
			// with default settings.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		List<App> Apps = new ArrayList<App>();
		Log.d(tag,"parse "+pathxml);
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Log.d(tag,"Dom");

			final Document dom;
			InputStream in = getInputStream(pathxml);
			try {
				dom = builder.parse(in);
			} finally {
				in.close();
			}
			Log.d(tag, "lectura xml");

			final Element root = dom.getDocumentElement();

			// getElementsByTagName finds app elements at any depth, so the apps wrapper that
			// writeXML adds needs no special handling.
			final NodeList items = root.getElementsByTagName("app");
			Log.i(tag, "size node list app " + items.getLength());
			
			for (int i = 0; i < items.getLength(); i++) {
				App app = new App();
				Node item=items.item(i);
				NodeList datosapp = item.getChildNodes();
				
				// Child nodes include whitespace text nodes named #text. These match none of the
				// names below and are skipped.
				for (int j = 0; j < datosapp.getLength(); j++) {
					final Node dato = datosapp.item(j);
					final String nombre = dato.getNodeName();
					Log.e("dato",nombre);
					if (nombre.equals("appname")) {
						String texto = obtenertexto(dato);
						// trim drops the newlines and indentation that surround text in indented
						// files.
						app.setAppname(texto.trim());
					} else if (nombre.equals("preferences")) {
						NodeList preferencesList = dato.getChildNodes();
						Log.d("item1", "prt"+preferencesList.getLength());
						for (int k = 0; k < preferencesList.getLength(); k++) {
							Preference pref = new Preference();

							Node prefe = preferencesList.item(k);
							Log.d("item1", "node name"+obtenertexto(prefe));
							// Only preference elements become records. A Preference is built for
							// every child, but those built for text nodes are discarded.
							if(prefe.getNodeName().equalsIgnoreCase("preference"))
							{
								NodeList datprefe=prefe.getChildNodes();
								Log.d("item1", "l "+datprefe.getLength());
								for (int g = 0; g <datprefe.getLength(); g++) {
									// Key Value
									final Node keyvalue = datprefe.item(g);
									final String nom = keyvalue.getNodeName();
									
									if(nom.equals("key"))
									{
										String key= obtenertexto(datprefe.item(g));
										pref.setKey(key.trim());
										Log.i("Key ", key);
										
									}
									if(nom.equals("value"))
									{
										String value= obtenertexto(datprefe.item(g));
										pref.setValue(value.trim());
										Log.i("value", value);
										
									}
								}
								app.addpreference(pref);
							}
							

						}
						
						// The app is added when its preferences element is handled. An app with no
						// preferences element is therefore dropped, and one with two such elements
						// is added twice. An appname that appears later still applies, because the
						// same object is shared.
						Apps.add(app);
					}

				}

			}



		}
			
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		
				
		
		
		return Apps;
	}

	/**
	 * Joins the node values of all direct children, e.g. <key>mode</key> gives "mode", and text
	 * split by a CDATA section is rejoined. A child element's node value is null, so it appends
	 * the word null.
	 */
	private static String obtenertexto(Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k=0;k<fragmentos.getLength();k++) {
			texto.append (fragmentos.item(k).getNodeValue());
		}
		return texto.toString();

	}
	/**
	 * Wraps FileNotFoundException in a RuntimeException, which the catch in parse turns into an
	 * empty result.
	 */
	private static InputStream getInputStream(String path) {
		try {
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +path);
			return new FileInputStream(f);
			
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns true only after the transformer has written the file. Transformer and
	 * parser-configuration errors give false, while any other exception, e.g. from a null list,
	 * reaches the caller.
	 */
	public static boolean writeXML(List<App> lapp, String path) {
		boolean isWriteOk = false;
		try
		{
		    DocumentBuilderFactory fabricaCreadorDocumento = DocumentBuilderFactory.newInstance();
		    DocumentBuilder creadorDocumento = fabricaCreadorDocumento.newDocumentBuilder();
		    Document documento2 = creadorDocumento.newDocument();
		    
		    // Crear elemento raíz
		    Element elementoRaiz = documento2.createElement( "xml" );
		    documento2.appendChild( elementoRaiz );
		    
		    // Cada elemento padre	    
		    Element elementoapps = documento2.createElement( "apps" );
			elementoRaiz.appendChild( elementoapps );
			
			for (int i=0; i< lapp.size(); i++)
			{
				Element elementoapp = documento2.createElement( "app" );
				elementoapps.appendChild( elementoapp );
				
				Element elementoappname = documento2.createElement( "appname" );
				elementoappname.setTextContent(lapp.get(i).getAppname());
				elementoapp.appendChild(elementoappname);		
				
				Element elementopreferences = documento2.createElement( "preferences" );
				elementoapp.appendChild( elementopreferences );
				
				for (int j=0; j<lapp.get(i).getPreference().size(); j++)
				{
					Element elementopreference = documento2.createElement( "preference" );
					elementopreferences.appendChild( elementopreference );
					
					Element elementokey = documento2.createElement( "key" );
					elementokey.setTextContent(lapp.get(i).getPreference().get(j).getKey());
					elementopreference.appendChild(elementokey);
					
					
					Element elementovalue = documento2.createElement( "value" );
					elementovalue.setTextContent(lapp.get(i).getPreference().get(j).getValue());
					elementopreference.appendChild(elementovalue);
					
				}
			}

		    // Escribir el contenido del documento XML al archivo indicado
		    TransformerFactory transformerFactory = TransformerFactory.newInstance();
		    Transformer transformer = transformerFactory.newTransformer();
		    DOMSource source = new DOMSource( documento2 );
		    // The transformer creates or overwrites this file. If the parent directory does not
		    // exist, the write fails and the method returns false.
		    StreamResult result = new StreamResult( new File( Environment.getExternalStorageDirectory().getAbsolutePath() +path ) );
		    transformer.transform( source, result );
		    isWriteOk=true;
		    Log.d(tag, "result"+result);
		    
		}
		
		catch ( TransformerException e )
		{
		    e.printStackTrace();
		}
		
		catch ( ParserConfigurationException ex )
		{
		    ex.printStackTrace();
		}
		
		return isWriteOk;     
	}
}
