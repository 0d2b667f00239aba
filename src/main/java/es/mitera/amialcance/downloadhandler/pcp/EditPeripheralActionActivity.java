/*
 * Lets the user pick what one button of one peripheral does in a saved profile, and writes the
 * choice back to that profile's XML file. onCreate loads the option arrays and the profile,
 * peripheral and button names from the intent. onResume parses the file into lapp once and sets
 * the spinners from the stored strings. Each spinner choice goes to onItemSelected, which rebuilds
 * a "#+#"-joined action string with one of the split helpers, stores it in lapp and sets
 * somethingchanged. Going back with somethingchanged set writes lapp to the same file it was read
 * from.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.Preference;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.util.ArrayList;

/**
 * Pantalla para configurar las acciones del mando.
 *
 */
public class EditPeripheralActionActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Log tag shared by every Log call in the class.
	 */
	private static final String tag = "EditPeripheral" ;
	/**
	 * Base text size picked in onCreate from the screen size class; createToast scales it by 1.9.
	 */
	private float textSize;

	protected Context cntx;
	/**
	 * Prefix of the profile file; the profile name and ".xml" are appended, so profile "p1" reads
	 * and writes "/Download/userPreferences_p1.xml".
	 */
	private String path = "/Download/userPreferences" ;
	/**
	 * Button, peripheral and profile names taken from the intent extras; together they build keys
	 * such as "[p].[b].[click]" in the "peripheral" section.
	 */
	private String button;
	private String peripheral;
	private String profileName;
	/**
	 * Resource arrays read by spinner position in onItemSelected, so each is meant to line up
	 * entry by entry with its spinner's items.
	 */
	private String [] actionnames;
	private String [] actions;
	private String [] actionsgamesnames; 
	private String [] actionscolor; 
	private String [] actionsapp; 
	/**
	 * In-memory copy of the profile: one App per section, each holding a list of key/value
	 * Preferences. It stays null until the first onResume parses the file.
	 */
	private ArrayList<App> lapp;
	/**
	 * Panel holding the game, colour and app spinners, shown and hidden by the "other options"
	 * button.
	 */
	private LinearLayout ll;
	/**
	 * Set by any spinner selection; onBackPressed writes the file only when it is true.
	 */
	private boolean somethingchanged;
	private Typeface tf; 
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any failure here, such as missing intent extras, is only printed; profileName then stays
		// null and onResume shows the error toast instead of building the screen.
		try{
		setContentView(R.layout.activity_edit_peripheral_action);
		
		cntx=this;
		somethingchanged=false;
		
		tf=Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
		
		// Maps the screen size class to a base text size, e.g. SCREENLAYOUT_SIZE_XLARGE gives 22
		// and SCREENLAYOUT_SIZE_SMALL gives 8; undefined and unknown sizes fall back to 16.
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			textSize = 16;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			textSize = 8;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			textSize = 12;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			textSize = 16;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE: 
			textSize = 22;
			break;
		default:
			textSize = 16;
			break;
		}
		actionnames=getResources().getStringArray(R.array.actiontypename) ;
		actions=getResources().getStringArray(R.array.actiontype) ;
		actionsgamesnames=getResources().getStringArray(R.array.actiongamename) ;
		actionscolor=getResources().getStringArray(R.array.actionscolor) ;
		actionsapp=getResources().getStringArray(R.array.actionsapp) ;
		
		//Obtener info desde la pantalla anterior
		profileName = getIntent().getExtras().getString("profile");
		button = getIntent().getExtras().getString("button");
		peripheral = getIntent().getExtras().getString("peripheral");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crear una pantalla
	 * @param appname
	 */
	protected void createApp(String appname){
		try{
		// Adds a new section with an empty preference list to lapp; it does not check whether the
		// name already exists, so callers check with existApp first.
		App app = new App();
		app.setAppname(appname);
		lapp.add(app);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comprobar si una pantalla existe
	 * @param appname
	 * @return True si existe, false si no
	 */
	protected boolean existApp(String appname){
		try{
		// Section names compare case-insensitively, so "Peripheral" and "peripheral" count as the
		// same section.
		for(int i = 0 ; i < lapp.size() ; i++){
			if(lapp.get(i).getAppname().equalsIgnoreCase(appname))
				return true;
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Crear una preferencia en una pantalla
	 * @param appname
	 * @param keyPreferences
	 * @param valuePreferences
	 */
	protected void createPreference(String appname, String keyPreferences,
			String valuePreferences){
		try{
		// A missing section is created first, so the loop below always finds a section to add to.
		if(!existApp(appname)){
			createApp(appname);
		}

		for(int i = 0; i< lapp.size() ;i++){
			if(lapp.get(i).getAppname().equalsIgnoreCase(appname)){
				Preference p = new Preference();
				p.setKey(keyPreferences);
				p.setValue(valuePreferences);
				// The preference is appended even if the key already exists; lookups then find the
				// first entry with that key.
				lapp.get(i).getPreference().add(p);
				break;
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Eliminar una preferencia
	 * @param appname
	 * @param keyPreferences
	 */
	protected void deletePreference(String appname, String keyPreferences){
		try{
		// The section is created when missing, so a delete on an unknown section leaves an empty
		// section behind.
		if(!existApp(appname)){
			createApp(appname);
		}
		for(int i = 0; i< lapp.size() ;i++){
			if(lapp.get(i).getAppname().equalsIgnoreCase(appname)){
				for(int k = 0; k< lapp.get(i).getPreference().size() ;k++){
					if(lapp.get(i).getPreference().get(k).getKey().equalsIgnoreCase(keyPreferences)){
						Log.d(tag, "deletePreference  " + keyPreferences +" -> "+lapp.get(i).getPreference().get(k).getValue());
						// Only the first entry whose key matches, ignoring case, is removed; the
						// break stops the loop before the shifted list is read again.
						lapp.get(i).getPreference().remove(k);
						break;
					}
				}
				break;
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Obtener el valor de una preferencia
	 * @param appname
	 * @param keyPreferences
	 * @return el valor de la preferencia, o null si la preferencia no existe
	 */
	protected String getValuePreference(String appname, String keyPreferences){
		try{
		for(int i = 0; i< lapp.size() ;i++){
			if(lapp.get(i).getAppname().equalsIgnoreCase(appname)){
				for(int k = 0; k< lapp.get(i).getPreference().size() ;k++){
					if(lapp.get(i).getPreference().get(k).getKey().equalsIgnoreCase(keyPreferences)){
						Log.d(tag, "getValuePreference  " + keyPreferences +" -> "+lapp.get(i).getPreference().get(k).getValue());
						// The stored value is returned trimmed; null means that the section or the
						// key is missing.
						return lapp.get(i).getPreference().get(k).getValue().trim();
					}
				}
				break;
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Cambiar el valor de una preferencia existente
	 * @param appname
	 * @param keyPreferences
	 * @param newvalue
	 */
	protected void changePreference(String appname, String keyPreferences,
			String newvalue){
		try{
		for(int i = 0; i< lapp.size() ;i++){
			if(lapp.get(i).getAppname().equalsIgnoreCase(appname)){
				for(int k = 0; k< lapp.get(i).getPreference().size() ;k++){
					if(lapp.get(i).getPreference().get(k).getKey().equalsIgnoreCase(keyPreferences)){
						// Only an existing key is updated; when the section or key is missing
						// nothing happens, which is why onResume and onItemSelected create keys
						// before changing them.
						lapp.get(i).getPreference().get(k).setValue(newvalue);
						Log.d(tag, "ChangePreference  " + keyPreferences +" -> "+lapp.get(i).getPreference().get(k).getValue());
						break;
					}
				}
				break;
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		try{
			if(profileName!=null){
				// The profile file is parsed on the first resume only, so edits not yet saved are
				// kept when the user comes back from the help screen.
				if(lapp==null)
					lapp=(ArrayList<App>) XMLUtil.parse(path+"_"+profileName+".xml");
				//Poner el título
					getActionBar().setTitle(profileName+ ": "+peripheral+"-"+button);
					// The home button is routed to onBackPressed in onOptionsItemSelected, so it
					// saves the same way as the back key.
					getActionBar().setHomeButtonEnabled(true);
					getActionBar().setDisplayShowHomeEnabled(true);

					Log.d(tag,"button"+button+", peripheral "+peripheral);
					Spinner s_parent = (Spinner) findViewById(R.id.spinnerclick);
					s_parent.setOnItemSelectedListener(this);

					// A missing click key is created with an empty value so that later calls to
					// changePreference from onItemSelected have an entry to update.
					if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]")==null){
						createPreference("peripheral", "["+peripheral+"].["+button+"].[click]", "");
						s_parent.setSelection(0);		
					}else{
						// putRightPos selects the spinner entry for the main, non-[aspaceaction],
						// part of the stored string.
						putRightPos(s_parent, getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"));
					}
					
					s_parent = (Spinner) findViewById(R.id.spinnerlongclick);
					s_parent.setOnItemSelectedListener(this);

					if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]")==null){
						createPreference("peripheral", "["+peripheral+"].["+button+"].[longclick]", "");
						s_parent.setSelection(0);		
					}else{
						putRightPos(s_parent, getValuePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]"));
					}
					// The panel is looked up each resume because the click listener below toggles
					// it through this field.
					ll=(LinearLayout)findViewById(R.id.layoutotheroptions);
					
					Button bshowother=(Button)findViewById(R.id.buttonotheroptions);
					bshowother.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The extra spinners are filled only when the panel becomes visible.
							ll.setVisibility(ll.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
							if(ll.getVisibility()==View.VISIBLE){
								showOtherOptions();
							}
						}
					});
			}else{
				Toast.makeText(this, "Error ", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Sets the game, colour and app spinners from the stored click string by looking for the
	 * marker text each one writes in onItemSelected. It reads the click key that onResume created,
	 * so it runs only after onResume.
	 */
	protected void showOtherOptions() {
		Spinner s_parent;
		//Spinner jugar
		s_parent = (Spinner) findViewById(R.id.spinnergame);
		s_parent.setOnItemSelectedListener(this);
		if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]").contains("amialcance.accessiblegame")){
			String click=getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]");
			// Only the "#+#" segment that holds the game is read; it splits into three parts on
			// "};{". Anything else selects position 0.
			String[] aux=click.substring(click.indexOf("amialcance.accessiblegame")).split("#\\+#")[0].split("\\};\\{");
			Log.i(tag,"split game "+aux);
			if(aux.length==3){
				try{
					int id=Integer.valueOf(aux[1]);
					// Game values are written as "800"+pos, so the modulo gets the position back:
					// "8003" gives 3.
					id=id%8000;
					s_parent.setSelection(id);
				}catch (Exception ne) {
					ne.printStackTrace();
					s_parent.setSelection(0);
				}
			}else{
				s_parent.setSelection(0);				
			}
		}else{
			s_parent.setSelection(0);
		}
		
		//Spinner jugar colors
		s_parent = (Spinner) findViewById(R.id.spinnercolors);
		s_parent.setOnItemSelectedListener(this);
		if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]").contains("amialcance.colorsgame")){
			String click=getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]");
			// Read from the "#+#" segment that holds the colour, as the game above.
			String[] aux=click.substring(click.indexOf("amialcance.colorsgame")).split("#\\+#")[0].split("\\};\\{");
			Log.i(tag,"split color "+aux);
			if(aux.length==3){
				try{
					// Shorter third parts are skipped and the colour spinner keeps its current
					// selection.
					if(aux[2].length()>9){
						// The third part looks like "action,red}]" after the split, so dropping
						// the first 7 characters and the last 2 leaves "red".
						String color=aux[2].substring(7, aux[2].length()-2);
						
						Log.d(tag,"color "+color+indexOfColors(color));
						s_parent.setSelection(indexOfColors(color));
					}
				}catch (Exception ne) {
					ne.printStackTrace();
					s_parent.setSelection(0);
				}
			}else{
				s_parent.setSelection(0);				
			}
		}else{
			s_parent.setSelection(0);
		}
		//Spinner jugar app
		s_parent = (Spinner) findViewById(R.id.spinnerapp);
		s_parent.setOnItemSelectedListener(this);
		// The app position is recovered from marker text in the whole click string: the two camera
		// codes written for positions 1 and 2, and package texts for positions 3 and 4.
		if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]").contains("camera")||
				getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]").contains("activitiesLauncher")){
			String aux=getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]");
			Log.i(tag,"split game "+aux);
			try{
				if(aux.contains("88100")){
					s_parent.setSelection(1);
				}else if(aux.contains("88300")){
					s_parent.setSelection(2);
				}else if(aux.contains(".amialcance.buttonsinterface")){
					s_parent.setSelection(3);
				}else if(aux.contains("mitera.hermesmobile")){
					s_parent.setSelection(4);
				}else{
					s_parent.setSelection(0);
				}
				
			}catch (Exception ne) {
				ne.printStackTrace();
				s_parent.setSelection(0);
			}
		}else{
			s_parent.setSelection(0);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{
		try {
			// When something changed, the profile is written and a dialog is shown instead of
			// calling super, so the activity is not closed here. When writeXML returns false,
			// the activity closes without the dialog.
			if(somethingchanged){
				Log.d(tag, "scanbar"+getValuePreference("global", "scanbar"));
				boolean b=XMLUtil.writeXML(lapp, path+"_"+profileName+".xml" );
				Log.i(tag, b+"OnStop: write in preferences.xml "+profileName);
				if(b){
					PreferenceUtil.showDialogChangedSaved(this, profileName);
				}else{
					super.onBackPressed();
				}
			}else{
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Rounds to two decimals by scaling by 100: 3.14159 becomes 314.159, rounds to 314 and is
	 * divided back to 3.14.
	 */
	public double redondear(double numero){ 
		   return Math.round(numero*Math.pow(10,2))/Math.pow(10,2); 
		} 

	
	/**
	 * Shows a long, vertically centred toast whose view is a TextView using the custom typeface
	 * and the screen-based text size.
	 */
	private void createToast(String txt){
     	  TextView text = new TextView(this);
        	  text.setTypeface(tf);
	      text.setText(txt);
	      text.setBackgroundColor(0xFFBD0000);
    	      text.setTextColor(0xFFD3D3D3);
	      text.setPadding(5, 5, 5, 5);
	      text.setTextSize(textSize*1.9f);
	
	      Toast toast = new Toast(getApplicationContext());
	      toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
	      toast.setDuration(Toast.LENGTH_LONG);
	      toast.setView(text);
	      toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		// The help item is only looked up for logging; selection is handled in
		// onOptionsItemSelected.
		MenuItem item = menu.findItem(R.id.help);
		Log.d(tag, "findItem "+item);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res=true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            break;
        case R.id.help:
			// The help screen is started on top of this activity, and lapp is kept on return
			// because onResume parses the file only while lapp is null.
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);		
            break;
        default:
        	res=super.onOptionsItemSelected(item);
       }
        return res;
	}
	
	/**
	 * Builds a new click or long-click string: the chosen action first, then every stored segment
	 * that contains "[aspaceaction]". For "A#+#[aspaceaction].[x]" and new action "B" the result
	 * is "B#+#[aspaceaction].[x]"; the plain action A is replaced.
	 */
	private String splitperipheralActions(String prefActions, String newaction) {
		try{
			String res=newaction;
			if(prefActions!=null){
				Log.d(tag, "pAction before split: "+prefActions);
				String []pAction=prefActions.split("#\\+#");
				String action="";
				for(int m=0;m<pAction.length;m++){
					Log.d(tag, "peripheral action: " + pAction [m]);
					if (pAction [m].length () > 0 && pAction [m].contains("[aspaceaction]")){
						action+="#+#"+pAction[m];
					}
				}
				res+=action;
			}
			// An empty new action leaves the string starting with "#+#", which is cut here: ""
			// plus "#+#[aspaceaction].[x]" becomes "[aspaceaction].[x]".
			if(res.startsWith("#+#")){
				 res=res.substring(3);
			}
			return res;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Puts the new game action first and keeps every non-empty stored segment except those holding
	 * both "[aspaceaction]" and "amialcance.accessiblegame", so an earlier game choice is replaced
	 * and an empty new game only removes it.
	 */
	private String splitGameActions(String prefActions, String  newgame) {
		try{
			String res=newgame;
			if(prefActions!=null){
				Log.d(tag, "pAction before split: "+prefActions);
				String []pAction=prefActions.split("#\\+#");
				String action="";
				for(int m=0;m<pAction.length;m++){
					Log.d(tag, "peripheral action: " + pAction [m]);
					Log.d(tag, "peripheral action: " + pAction [m].contains("[aspaceaction]")+pAction [m].contains("amialcance.accessiblegame"));
					if (pAction [m].length () > 0 && (!pAction [m].contains("[aspaceaction]")||!pAction [m].contains("amialcance.accessiblegame"))){
						action+="#+#"+pAction[m];
					}
				}
				res+=action;
			}
			if(res.startsWith("#+#")){
				 res=res.substring(3);
			}
			return res;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Same as splitGameActions for colour actions, dropping segments that hold both
	 * "[aspaceaction]" and "amialcance.colorsgame"; unlike that method, empty segments are kept.
	 */
	private String splitColorActions(String prefActions, String  newgame) {
		try{
			String res=newgame;
			if(prefActions!=null){
				Log.d(tag, "pAction before split: "+prefActions);
				String []pAction=prefActions.split("#\\+#");
				String action="";
				for(int m=0;m<pAction.length;m++){
					Log.d(tag, "peripheral action: " + pAction [m]);
					Log.d(tag, "peripheral action: " + pAction [m].contains("[aspaceaction]")+pAction [m].contains("amialcance.colorsgame"));
					if ( !pAction [m].contains("[aspaceaction]")||!pAction [m].contains("amialcance.colorsgame")){
						action+="#+#"+pAction[m];
					}
				}
				res+=action;
			}
			if(res.startsWith("#+#")){
				 res=res.substring(3);
			}
			return res;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}private String splitAppActions(String prefActions, String  app) {
		try{
			String res=app;
			if(prefActions!=null){
				Log.d(tag, "App pAction before split: "+prefActions);
				String []pAction=prefActions.split("#\\+#");
				String action="";
				for(int m=0;m<pAction.length;m++){
					Log.d(tag, "App peripheral action: " + pAction [m]);
					Log.d(tag, "App peripheral action: " + pAction [m].contains("[aspaceaction]")+pAction [m].contains("amialcance.colorsgame"));
					if ( (!pAction [m].contains("[aspaceaction]") || !pAction [m].contains("activitiesLauncher"))&&(!pAction [m].contains("[aspaceaction]") || !pAction [m].contains("camera"))){
						action+="#+#"+pAction[m];
					}
				}
				res+=action;
			}
			if(res.startsWith("#+#")){
				 res=res.substring(3);
			}
			return res;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public void onItemSelected(AdapterView<?> s, View v, int pos, long id) {
		try{
			// Any selection marks the profile as changed, even one that writes back the value
			// already stored.
			somethingchanged=true;
			String val;
			switch (s.getId()) {
			case R.id.spinnerclick:
					// Spinner position indexes the actions array directly, so the spinner items
					// and the array must have the same order.
					Log.i(tag, "click " + actions[pos]);
					val = splitperipheralActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							actions[pos]);
					Log.i(tag, "click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
					break;
			case R.id.spinnerlongclick:
				Log.i(tag, "longclick " + actions[pos]);
				val = splitperipheralActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]"),
						actions[pos]);
				Log.i(tag, "longclick "+val);
				changePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]", val);
				break;
			// A game choice is written to four keys: click, longclick, up and down. Up and down
			// may not exist yet, so they are created when missing, whereas click and longclick
			// were created in onResume.
			case R.id.spinnergame:
				Log.i(tag, "game " + actionsgamesnames[pos]);
				val = splitGameActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
						(pos>0?"[aspaceaction].[{amialcance.accessiblegame};{800"+pos+"};{action,click}]":""));
				Log.i(tag, "game click "+val);
				changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				val = splitGameActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]"),
						(pos>0?"[aspaceaction].[{amialcance.accessiblegame};{800"+pos+"};{action,longclick}]":""));
				Log.i(tag, "game longclick "+val);
				changePreference("peripheral", "["+peripheral+"].["+button+"].[longclick]", val);
				val = splitGameActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[up]"),
						(pos>0?"[aspaceaction].[{amialcance.accessiblegame};{800"+pos+"};{action,up}]":""));
				Log.i(tag, "game up "+val);
				if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[up]")!=null){
					changePreference("peripheral", "["+peripheral+"].["+button+"].[up]", val);
				}else{
					createPreference("peripheral", "["+peripheral+"].["+button+"].[up]", val);
				}
				val = splitGameActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[down]"),
						(pos>0?"[aspaceaction].[{amialcance.accessiblegame};{800"+pos+"};{action,down}]":""));
				Log.i(tag, "game down "+val);
				if(getValuePreference("peripheral", "["+peripheral+"].["+button+"].[down]")!=null){
					changePreference("peripheral", "["+peripheral+"].["+button+"].[down]", val);
				}else{
					createPreference("peripheral", "["+peripheral+"].["+button+"].[down]", val);
				}
				break;
			case R.id.spinnercolors:
				Log.i(tag, "color " + actionscolor[pos]);
				// Position 0 changes nothing, so a colour action already stored is kept.
				if(pos>0){
					val = splitColorActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							"[aspaceaction].[{amialcance.colorsgame};{8001};{action,"+actionscolor[pos]+"}]");
					Log.i(tag, "color click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				}
				break;
			case R.id.spinnerapp:
				Log.i(tag, "color " + actionsapp[pos]);
				
				// Positions above 2 start the package named in actionsapp; positions 2 and 1 are
				// fixed camera actions; position 0 passes an empty action, which only removes the
				// previous app or camera segment.
				if(pos>2){
					val = splitAppActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							"[aspaceaction].[{activitiesLauncher};{6501};{package,"+actionsapp[pos]+"}]");
					Log.i(tag, "app click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				}else if(pos==2){
					val = splitAppActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							"[aspaceaction].[{camera};{88300};{dir,/Pictures/aMiAlcance/}]");
					Log.i(tag, "app click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				}else if(pos==1){
					val = splitAppActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							"[aspaceaction].[{camera};{88100};{e,1}]");
					Log.i(tag, "app click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				}else{
					val = splitAppActions (getValuePreference("peripheral", "["+peripheral+"].["+button+"].[click]"),
							"");
					Log.i(tag, "app click "+val);
					changePreference("peripheral", "["+peripheral+"].["+button+"].[click]", val);
				}
				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {			
	}
		
	/**
	 * Coloca en el spinner la acción principal de la cadena dada como parametro
	 * (la última acción que no es [aspaceaction]).
	 * @param s_parent spinner a actualizar
	 * @param str_pref acciones separadas por "#+#"
	 */
	private void putRightPos(Spinner s_parent, String str_pref){
		try{
			String val="";
			// Split returns an empty array only when the string consists of separators alone,
			// which is the case the else branch handles.
			String []pAction=str_pref.split("#\\+#");
			if(pAction.length>0){
				for(int m=0;m<pAction.length;m++){
					// The last segment without "[aspaceaction]" wins; if there is none, val stays
					// empty.
					if (!pAction [m].contains("[aspaceaction]")){
						Log.d(tag, "action " + pAction [m]);
						val=pAction [m];
					}
				}
			}else{
				val = str_pref;
			}
			Log.d(tag,"POS: "+indexOfActions(val));
			// indexOfActions returns -1 when the text is not in the actions array.
			s_parent.setSelection(indexOfActions(val));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Devuelve el indice que ocupa la cadena en el array de acciones.
	 * @param str
	 * @return el indice, o -1 si no está
	 */
	public int indexOfActions(String str){
		for(int i=0; i<actions.length; i++){
			// Matching here is exact and case-sensitive, unlike the case-insensitive preference
			// lookups.
			if(str.equals(actions[i])){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Devuelve el indice que ocupa la cadena en el array de colores.
	 * @param str
	 * @return el indice, o -1 si no está
	 */
	public int indexOfColors(String str){
		for(int i=0; i<actionscolor.length; i++){
			// Exact, case-sensitive match against the colour names, which are the same strings
			// onItemSelected writes after "action,".
			if(str.equals(actionscolor[i])){
				return i;
			}
		}
		return -1;
	}
	

}
