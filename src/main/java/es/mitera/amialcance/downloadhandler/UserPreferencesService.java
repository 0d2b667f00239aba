/*
 * Runs a started background service that keeps user preferences in a static map of section name to
 * key/value map, read from an XML file on external storage, and answers requests about them.
 * onStartCommand queues each start intent on a handler bound to a background HandlerThread. Before
 * dispatching, handleMessage loads the map if it is still null, then onHandleIntent turns the
 * intent into a CommunicationIntent and switches on its event id. Most replies are new
 * CommunicationIntent events addressed to "Orchestrator" that carry the request's event and action
 * ids. When the file is missing, unreadable or parses to no sections, the "profile06" asset is
 * copied over it, and a separate string set in SharedPreferences records notification contacts.
 */
package es.mitera.amialcance.downloadhandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserPreferencesService extends Service {
	public static final String TAG = "User Preference";
	
	/**
	 * Event ids compared with CommunicationIntent.getIdEvent() in onHandleIntent;
	 * GET_APP_PREFERENCES and SELECT_CONTACT_NUMBER are also used as the event id of requests this
	 * class sends out.
	 */
	public static final int PARSE_PREFERENCES = 1505;
	public static final int GET_PREFERENCES = 1500;
	public static final int GET_APP_PREFERENCES = 1550;

    public static final int NEWWHATSMSG = 1560;
    public static final int REMOVEWHATSMSG = 1565;

	public static final int ADD_CONTACT = 1570;
	public static final int SELECT_CONTACT = 1580;
	public static final int SELECT_PACKAGE = 1590;
    public static final int SELECT_CONTACT_NUMBER = 1595;
    public static final int SELECT_CONTACT_8 = 1588;
    public static final int GET_NUMBER_BY_CONTACT_NAME = 1585;
    public static final int GET_MAIL_BY_CONTACT_NAME = 1587;
	
	/**
	 * RECEIVES: userpreferences<String>
	 * Switches to the given profile and reloads the user preferences.
	 */
	private static final int CONFIGURE_USER_PREFERENCES = 1520;
	
	private static final long MILLIS_WEEK = 7L*24L*60L*60L*1000L;
	/**
	 * Built once when the class loads; changeProfile builds the same location by its own means, so
	 * the two paths must be kept equal or a switched profile would never be read.
	 */
	private static final String CONFIG_PATH = Environment.getExternalStorageDirectory()+ "/Download/userPreferences.xml";
	private static final String SHARE_USER_PREFERENCES = "es.amialcance.userpreferences";
	/**
	 * Static, so it outlives a single service instance within the process; null means "not loaded"
	 * and makes the next handled message parse the file again.
	 */
	private static HashMap<String, HashMap<String, String>> userpreferences = null;
	static final int PICK_CONTACT_REQUEST = 1;  // The request code
	
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * Set to the service itself in onCreate and used as the Context by every handler method.
	 */
	public Context cntx;

	private XMLReader xr;

	private ConfigurationHandler myHandler;
	
	/**
	 * Parses lazily: only a null map triggers parseXML, and a loaded map is only logged, so a file
	 * changed on disk is not reread until the map is cleared (see PARSE_PREFERENCES).
	 */
	private void updateConfig() {
		
		if (userpreferences != null) {
			Log.d(TAG, "userPreferences " + userpreferences.toString());
			if(userpreferences.size() != 0) {
			}
		} else {
			parseXML();
		}
	}
	
	/**
	 * Builds a fresh SAX reader and ConfigurationHandler on every call, parses CONFIG_PATH and
	 * replaces the static map with the handler's result.
	 */
	private void parseXML() {
		try {
			checkUserPreferencesDate();
			myHandler = new ConfigurationHandler();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			
			//Get the XMLReader of the SAXParser we created
			xr = sp.getXMLReader();
			// The file lives on shared storage, so external entities are not resolved
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Create a new ContentHandler and apply it to the XML-Reader
			xr.setContentHandler(myHandler);
			
			//Parse the xml-data from the preferences file
			FileInputStream in = new FileInputStream(new File(CONFIG_PATH));
			// The finally block closes the file stream even when the parse throws.
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			//Parsing has finished
			
			userpreferences = myHandler.getAspacePreferences();
			
			Log.d(TAG, "leido UserPreferences " + userpreferences.toString());
			Log.d(TAG, "leido UserPreferences(Size) " + userpreferences.size());
			// An empty result is turned back into null after the profile asset has been copied
			// over the file, so the next handled message parses the copied profile instead.
			if (userpreferences.size() == 0){
				userpreferences = null;
				changeProfile("profile06");
			}
			
		} catch (FileNotFoundException fe) {
			// A missing file leaves the map unchanged (null on first load), so parsing is retried
			// from the copied profile when the next message arrives.
			Log.w(TAG, "File not Found Exception" + fe.getMessage());
			changeProfile("profile06");
			fe.printStackTrace();
		} catch (IOException fe) {
			Log.w(TAG, "IO" + fe.getMessage());
			changeProfile("profile06");
			fe.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as malformed XML, is only printed: no profile is copied and
			// the map keeps its previous value.
			e.printStackTrace();
		}
		
	}
	
	private void checkUserPreferencesDate() throws Exception {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// All requests run one at a time on this background thread. The initial parse in onCreate
		// is the only one that runs on the calling thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		Log.d(TAG, "OnCreate...");
		
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	
		this.cntx = this;
		// The first load happens here, synchronously, before any queued start intent is handled.
		parseXML();
		super.onCreate();
	}
	
	

	@Override
	public void onDestroy() {
		Log.d(TAG, "Ondestroy");
		// Quitting the looper ends the worker thread; messages still queued are dropped.
		mServiceLooper.quit();
		super.onDestroy();
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Ensures a load attempt before every request. If the map is still null afterwards,
			// the handlers that read it end in their own catch blocks.
			updateConfig();
		
			//Send message to OnHandleIntent
				onHandleIntent((Intent)msg.obj);
		}
		/**
		 * Event ids not listed in the switch are ignored without a reply; any exception, including
		 * one from the intent conversion, is only printed.
		 */
		private void onHandleIntent(Intent obj) {
			try {
				CommunicationIntent info = CommunicationIntent.intentToCommunicationIntent(cntx, obj);
				int idEvent = info.getIdEvent();
				
				switch (idEvent) {
				case ADD_CONTACT:
					addContact(info);
					break;
				case CONFIGURE_USER_PREFERENCES:
					configureUserPreferences(info);
					break;
				case GET_PREFERENCES:
					getAllPreferences(info);
					break;
				case GET_APP_PREFERENCES:
					getAppPreferences(info);
					break;
                    case NEWWHATSMSG:
					saveWhatsappNot(info);
					break;
                    case REMOVEWHATSMSG:
					removeMsg(info);
					break;
				case SELECT_CONTACT:
					selectContact(info);
					break;
				case PARSE_PREFERENCES:
					// Clearing the map first forces a full reread of the file instead of the lazy
					// check.
					userpreferences= null;
					parseXML();
					break;
				case SELECT_PACKAGE:
					Log.d(TAG, "select package");
					selectPackage(info);
					break;
                    case SELECT_CONTACT_NUMBER:
					Log.d(TAG, "select contac number");
					selectContactNumber(info);
					break;
                    case GET_NUMBER_BY_CONTACT_NAME:
					Log.d(TAG, "GET_NUMBER_BY_CONTACT_NAME");
					getContactNumberByName(info);
					break;
                    case GET_MAIL_BY_CONTACT_NAME:
					Log.d(TAG, "GET_MAIL_BY_CONTACT_NAME");
					getMailByName(info);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies the asset "<profile>.xml" over the preferences file and reparses it. It then asks
		 * "userpreferences" for the "global" section, with reply event 7200 addressed to
		 * "AccessibilityDispatcherService", so the new settings are pushed on through
		 * getAppPreferences. A null profile or a failed copy sends nothing.
		 */
		private void configureUserPreferences(CommunicationIntent info) {
			try {
				String profile = info.getValue("userpreferences");
				if (profile != null) {
					if (changeProfile(profile)) {
						parseXML();	
						CommunicationIntent intent = new CommunicationIntent(cntx, "userpreferences", GET_APP_PREFERENCES, 2003);
						intent.setParams("appname","global");
						intent.setParams("idEventResponse","7200");
						intent.setParams("idActionName","AccessibilityDispatcherService");
						intent.sendEvent(cntx);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * A contactdefault of the text "null" (any case) opens the picker activity with grid
		 * settings from the global section. Any other value is resolved to a phone number and
		 * returned under "number". A non-numeric contactsize, rowsgrid or columnsgrid throws
		 * before the picker starts and is only printed.
		 */
		private void selectContactNumber(CommunicationIntent info) {
			CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
			try {
				RequestContactData rcd = new RequestContactData();
				
				String contactDefault = userpreferences.get("global").get("contactdefault");
				Log.d(TAG, "contactdefault: " + contactDefault);
		
				if (contactDefault.equalsIgnoreCase("null")) {
					Intent act = new Intent(cntx,
							ContactPickerActivity.class);
					// Starting an activity from a Service context requires NEW_TASK.
					act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.putExtra("idEvent", info.getIdEvent());
					act.putExtra("idAction", info.getIdAction());
					act.putExtra("contacttype", userpreferences.get("global").get("contacttype"));
					act.putExtra("contactsize", Float.valueOf(userpreferences.get("global").get("contactsize")));
					act.putExtra("rowsgrid", Integer.valueOf(userpreferences.get("global").get("rowsgrid")));
					act.putExtra("columnsgrid", Integer.valueOf(userpreferences.get("global").get("columnsgrid")));
                 
					startActivity(act);
				}
				else {
					String numero =	rcd.getNumberByName(contactDefault, cntx);
					Log.d("default number: ", numero);
					intent.setParams("number", numero);
					intent.sendEvent(cntx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Replies with the global "defaultpackage" value under "package"; no check is made that
		 * the key exists.
		 */
		private void selectPackage(CommunicationIntent info) {
			CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
			try {
				String defaultPackage = userpreferences.get("global").get("defaultpackage");
				Log.d(TAG, "defaultpackage: " + defaultPackage);
		                             	
                        intent.setParams("package", defaultPackage);
                        intent.sendEvent(cntx);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        /**
         * Follows the same rule as selectContactNumber, but replies with the contact name rather
         * than a number. CLEAR_TASK together with NEW_TASK makes the picker start in a cleared
         * task.
         */
        private void selectContact(CommunicationIntent info) {
			CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
			try {
				String contactDefault = userpreferences.get("global").get("contactdefault");
				Log.d(TAG, "contactdefault: " + contactDefault);
		
				if (contactDefault.equalsIgnoreCase("null")) {
					
					Intent act = new Intent(cntx,
							ContactPickerActivity.class);
					act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					act.addFlags(Intent.FLAG_FROM_BACKGROUND);
					act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					act.putExtra("idEvent", info.getIdEvent());
					act.putExtra("idAction", info.getIdAction());
					act.putExtra("contacttype", userpreferences.get("global").get("contacttype"));
					act.putExtra("contactsize", Float.valueOf(userpreferences.get("global").get("contactsize")));
					act.putExtra("rowsgrid", Integer.valueOf(userpreferences.get("global").get("rowsgrid")));
					act.putExtra("columnsgrid", Integer.valueOf(userpreferences.get("global").get("columnsgrid")));
					
					startActivity(act);
				}
				else {
					intent.setParams("contact", contactDefault);
					intent.sendEvent(cntx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The reply is addressed from the request itself: the recipient comes from "idActionName",
		 * the event id is parsed from "idEventResponse" and the action id is kept. For example,
		 * the request from configureUserPreferences yields event 7200 to
		 * "AccessibilityDispatcherService" carrying every key of the "global" section. Because the
		 * send is in finally, a missing section still gets a reply holding only "appname", and a
		 * failure while copying adds msg=ERROR.
		 */
		private void getAppPreferences(CommunicationIntent info) {
			CommunicationIntent intent = null; 
			try {
				Log.d(TAG, info.getValue("appname") + " Estoy en el userprefence ");
				intent = new CommunicationIntent(cntx, info.getValue("idActionName"), Integer.parseInt(info.getValue("idEventResponse")), info.getIdAction());
				intent.setParams("appname", info.getValue("appname"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String appname = info.getValue("appname");
				if (appname != null)
					Log.d(TAG, "appname"+info.getValue("appname") + " ¿COMO? ");
				if (userpreferences.get(appname) != null){
					//Iterador para leer todos los valores de la aplicacion
					HashMap<String, String> auxapp = (HashMap<String, String>) userpreferences.get(appname).clone();
					Iterator it2 = auxapp.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry pairs2 = (Map.Entry)it2.next();
						intent.setParams(pairs2.getKey().toString(), pairs2.getValue().toString());
						it2.remove();
					}
				}
				else {
					Log.e(LOGTAG,"porque estamos a medias.. SINO y veo esto malo malo");
					Log.e(LOGTAG,"userPreferences " + userpreferences.toString());
					Log.e(LOGTAG,"porque estamos a medias.. SINO y veo esto malo malo");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					intent.setParams("msg", "ERROR");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} finally {
				intent.sendEvent(cntx);
			}
		}
		
		/**
		 * Copies every key of every section into a single reply with no section prefix, so keys
		 * from different sections share one namespace. It is sent in finally, with msg=ERROR added
		 * when the iteration fails.
		 */
		private void getAllPreferences(CommunicationIntent info) {
			CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
			try {
				
				//Iterador para leer todos los valores del hasmap
				Iterator it = userpreferences.entrySet().iterator();
				while (it.hasNext()){
					Map.Entry pairs = (Map.Entry)it.next();
					HashMap<String, String> auxapp = (HashMap<String, String>) ((HashMap<String, String>)pairs.getValue()).clone();
					Iterator it2 = auxapp.entrySet().iterator();
					while (it2.hasNext()) {
						Map.Entry pairs2 = (Map.Entry)it2.next();
						intent.setParams(pairs2.getKey().toString(), pairs2.getValue().toString());
						it2.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					intent.setParams("msg", "ERROR");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} finally {
				intent.sendEvent(cntx);
			}
		}
	}

	@Override
        public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start intent becomes one queued message, handled in arrival order. Under
		// START_STICKY the system may restart the service with a null intent, which then reaches
		// onHandleIntent as null.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
    	mServiceHandler.sendMessage(msg);
    	return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	//Copia el perfil indicado desde assets al fichero de preferencias de usuario.
	private boolean changeProfile(String profile) {
        // The asset root is listed only to drive the loop, and each pass opens the same
        // "<profile>.xml". The first successful copy returns true, so at most one copy is made;
        // false comes back only after every pass has failed.
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
              in = assetManager.open(profile+".xml");
              String sout =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/";
              File outFile = new File(sout, "userPreferences.xml");
              // Opening the output truncates the current preferences file before any bytes are
              // copied.
              out = new FileOutputStream(outFile);
              copyFile(in, out);
              in.close();
              in = null;
              out.flush();
              out.close();
              out = null;
              return true;
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            } catch (Exception e) {
				e.printStackTrace();
			}       
        }
        return false;
    }
	/**
	 * Leaves both streams open; the caller closes them after a successful copy.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
		    // Copies in 1 KB chunks. A read or write error is logged and reaches the caller, so a
		    // partial copy is not taken for a switched profile.
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		} catch (Exception e) {
			e.printStackTrace();
			// The try body only throws IOException, so this rethrow of the caught Exception still
			// matches the declared throws clause.
			throw e;
		}
	}
	
	/**
	 * A null "contact" sends nothing. An empty lookup result sends a SELECT_CONTACT_NUMBER request
	 * to "userpreferences" with the same action id, so the default-contact or picker flow runs
	 * instead. Otherwise the number is returned under "number".
	 */
	private void getContactNumberByName(CommunicationIntent info) {
		CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
		try {
			RequestContactData rcd = new RequestContactData();
			
			String contacto = info.getValue("contact");
			if (contacto != null) {
				String numero =	rcd.getNumberByName(contacto, cntx);
				if(numero.equalsIgnoreCase("")){
					Log.d("No consiguio nada","Damn");
					
					
					CommunicationIntent comm = new CommunicationIntent(cntx,
                            "userpreferences", SELECT_CONTACT_NUMBER, info.getIdAction());
					comm.setParams("hola", "hola");
					comm.sendEvent(cntx);
				}else{
					
					Log.e("numero del contacto: ", numero);
					intent.setParams("number", numero);
					intent.sendEvent(cntx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors getContactNumberByName for e-mail. When nothing is found, it also speaks a message
	 * through activatetts with mode 0 and falls back to the SELECT_CONTACT_NUMBER request;
	 * otherwise it replies with "email".
	 */
	private void getMailByName(CommunicationIntent info) {
		CommunicationIntent intent = new CommunicationIntent(cntx, "Orchestrator", info.getIdEvent(), info.getIdAction());
		try {
			RequestContactData rcd = new RequestContactData();
			
			String contacto = info.getValue("contact");
			if (contacto != null) {
				String email =	rcd.getMailByName(contacto, cntx);
				if(email.equalsIgnoreCase("")){
					Log.d("No consiguio nada","Damn");
					activatetts("No se ha encontrado el contacto "+contacto+", seleccione uno",0);
					
					CommunicationIntent comm = new CommunicationIntent(cntx,
                            "userpreferences", SELECT_CONTACT_NUMBER, info.getIdAction());
					comm.setParams("hola", "hola");
					comm.sendEvent(cntx);
				}else{
					Log.e("email del contacto: ", email);
					intent.setParams("email", email);
					intent.sendEvent(cntx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the text and the mode, as a decimal string, to "ttsservice" as event 8000, action
	 * 4577. Failures are only printed.
	 */
	protected void activatetts(String text, int mode) {
	    	try {
	    		CommunicationIntent intent = new CommunicationIntent(
						this, "ttsservice", 8000,
						4577);
				Log.d("tagtts", "text: " + text);
				intent.setParams("text", text);
				intent.setParams("mode", String.valueOf(mode));
				intent.sendEvent(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
    /**
     * Requires the global accessibility switch to equal 1, then scans the colon-separated list of
     * enabled services for an entry containing the service name; otherwise it returns false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = "es.mitera.amialcance.accessibilityservice.AccessibilityDispacherService";
        boolean accessibilityFound = false;
        try {
            // A missing setting leaves the value at 0, which counts as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter( ':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.d(LOGTAG, "Setting: " + accessabilityService);
                    if (accessabilityService.contains(service)) {
                        Log.d(LOGTAG,	"We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
            Log.d(LOGTAG, "***END***");
        }
        else {
            Log.d(LOGTAG, "***ACCESSIBILIY IS DISABLED***");
        }
        return accessibilityFound;
    }

    public void saveWhatsappNot(CommunicationIntent info){
            try {
                SharedPreferences prefs= getSharedPreferences(SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);
                // The stored set is copied before being changed, since the set returned by
                // getStringSet must not be modified in place.
                HashSet <String> hashNotWhatsapp= new HashSet<String>(prefs.getStringSet(notWhatsapp,new HashSet<String>()));

                // A null ContactNotification stores nothing; a value already in the set leaves it
                // unchanged. commit() writes synchronously.
                if(info.getValue("ContactNotification") !=null) {
                    String contactNot = info.getValue("ContactNotification");
                    hashNotWhatsapp.add(contactNot);
                    prefs.edit().putStringSet(notWhatsapp,hashNotWhatsapp).commit();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
    }
    public void addContact(CommunicationIntent info){
        try{
            RequestContactData rcd=new RequestContactData();
            String  name=info.getValue("name");
            String tlfono=info.getValue("number");

            // Both name and number must be present, otherwise only a warning is logged and no
            // contact is added.
            if(name !=null && tlfono != null){
                rcd.addContact(cntx,name,tlfono);
            }else{
                Log.w(TAG,"ERROR: There aren't necessary fields to add "+"contact");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void removeMsg(CommunicationIntent info){
        SharedPreferences prefs=cntx.getSharedPreferences(SHARE_USER_PREFERENCES, Context.MODE_PRIVATE);
        // The set is copied for the same reason as in saveWhatsappNot. Removing a value that is
        // not there is a no-op, but the set is still written back.
        HashSet <String>  hashNotWhatsapp=new HashSet<String>(prefs.getStringSet(notWhatsapp,new HashSet<String>()));
        Log.d("mTAG"," BEFORE hasNotWha: "+hashNotWhatsapp);

        try {
            hashNotWhatsapp.remove(info.getValue("ContactNotification").toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        prefs.edit().putStringSet(notWhatsapp,hashNotWhatsapp).commit();
    }
    private final String URL_FILES = "http://files.example/app/";
    /**
     * Key of the notification-contact string set in SHARE_USER_PREFERENCES, shared by
     * saveWhatsappNot and removeMsg.
     */
    private String notWhatsapp="notificationWhatsapp";
    private String LOGTAG="User Preferences/ is AccessibilityEnabled";
}
