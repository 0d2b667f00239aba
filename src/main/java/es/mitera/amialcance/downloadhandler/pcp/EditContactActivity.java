/*
 * Lets the user edit the contact-layout settings of one named profile, which are kept as a list of
 * App entries read from and written to a per-profile XML file. onCreate reads the profile name
 * from the launching intent and picks a text size from the screen size class. onResume then parses
 * the file, fills the spinner and the rows and columns fields, and adds any missing defaults.
 * Edits go into the in-memory list through PreferenceUtil and set somethingchanged, and when that
 * flag is set onBackPressed, which the action bar home button also reaches, writes the list back
 * and broadcasts that preferences changed.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.UserPreferencesService;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.util.ArrayList;

public class EditContactActivity extends Activity implements AdapterView.OnItemSelectedListener {
	private static final String tag = "EditContact";
	protected Context cntx;
	/**
	 * Base of the preferences file path; a profile named home gives
	 * /Download/userPreferences_home.xml.
	 */
	private String path="/Download/userPreferences";
	private Typeface tf;
	private float textSize;
	private EditText edTextRows,edTextColumns;
	private String profileName;
	/**
	 * Preference entries of the profile. A fresh parse replaces them on every onResume, and
	 * onBackPressed writes the whole list back.
	 */
	private ArrayList<App> lapp;
	/**
	 * Set by any accepted edit or spinner selection; it decides whether onBackPressed saves and
	 * notifies.
	 */
	private boolean somethingchanged;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_edit_contact);
			this.cntx=this;
			somethingchanged=false;
			// set ttf
			tf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
			// Text size used by the custom toasts: 8 for small screens, 12 for normal, 16 for
			// large, 22 for extra large, and 16 when the size is undefined or unrecognised.
			switch (getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) {

		        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		            textSize = 16f;
		            break;

		        case Configuration.SCREENLAYOUT_SIZE_SMALL:
		        	textSize = 8f;
		            break;

		        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		        	textSize = 12f;
		            break;

		        case Configuration.SCREENLAYOUT_SIZE_LARGE:
		        	textSize = 16f;
		            break;

		        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		        		textSize = 22f;
		        	break;
		        default:
		        	textSize = 16f;  
		    }
			// If the intent has no extras this throws; the catch swallows the exception and
			// profileName stays null, so onResume only shows an error toast.
			profileName=getIntent().getExtras().getString("profile");
			
		 }catch(Exception e){e.printStackTrace();}

	}//close onCreate
	
	
	

	/**
	 * Positions 0 to 3 of the contact picker map to normalList, bigImage, newgrid and grid, and
	 * the rows and columns block is shown only for the two grid types. Every call marks the
	 * profile as changed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View vw, int pos,	long lg) {
		try{
			switch(parent.getId()){
				case R.id.spinnercontactpicker:{
					
					somethingchanged=true;
					LinearLayout llgrid= (LinearLayout)findViewById(R.id.rowscolumnslayout);
					Log.d(tag, "rows columns, pos: "+pos);
					switch(pos){
					case 0: PreferenceUtil.changePreference(lapp, "global", "contacttype", "normalList"); llgrid.setVisibility(View.GONE); break;
					case 1: PreferenceUtil.changePreference(lapp, "global", "contacttype", "bigImage"); llgrid.setVisibility(View.GONE); break;
					case 2: PreferenceUtil.changePreference(lapp, "global", "contacttype", "newgrid"); llgrid.setVisibility(View.VISIBLE); break;
					case 3: PreferenceUtil.changePreference(lapp, "global", "contacttype", "grid"); llgrid.setVisibility(View.VISIBLE); break;
						default: break;
					}
				break;}	
				default:break;
			}	
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	


	@Override
	protected void onResume() {
		
		try{
			if(profileName!=null){
				// Reparsed on every resume, so the in-memory list is reset to the file contents
				// each time.
				lapp=(ArrayList<App>)XMLUtil.parse(path+"_"+profileName+".xml");//list containing all the info of apps
				this.getActionBar().setTitle(profileName+": "+getResources().getString(R.string.contacttext));
				getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayShowHomeEnabled(true);
				
				
				Spinner spinner2 = (Spinner) findViewById(R.id.spinnercontactpicker);
				// The listener is attached before setSelection, so the selections made below can
				// reach onItemSelected and set somethingchanged.
				spinner2.setOnItemSelectedListener(this);
				String contactType=PreferenceUtil.getValuePreference(lapp, "global", "contacttype");
				// The stored type is matched case-insensitively to the same positions that
				// onItemSelected uses. An unrecognised value selects position 0, and a missing one
				// is created as newgrid.
				if(contactType!=null){
					if(contactType.equalsIgnoreCase("bigImage")){
						spinner2.setSelection(1);			
					}
					else if(contactType.equalsIgnoreCase("newgrid")){
						spinner2.setSelection(2);}//personalized list
					else if(contactType.equalsIgnoreCase("grid")){
						spinner2.setSelection(3);}
					else {
						spinner2.setSelection(0);
					}
				}
				else{
					PreferenceUtil.createPreference(lapp, "global", "contacttype", "newgrid");
					spinner2.setSelection(2);
				}
				
				Log.d(tag, "lapp.size()"+lapp.size());
				Log.d(tag, "scanbar"+PreferenceUtil.getValuePreference(lapp, "global", "scanbar"));
				
				//check if the preferences already exists or create them with the corresponding default value
				if(PreferenceUtil.getValuePreference(lapp, "global", "scanbar")==null)
					PreferenceUtil.createPreference(lapp, "global", "scanbar", "0");//not to show it
				
				Log.d(tag, "lapp.size()"+lapp.size());
				
				//check if the preferences already exists or create them with the corresponding default value
				if(PreferenceUtil.getValuePreference(lapp, "global", "scancomp")==null)
					PreferenceUtil.createPreference(lapp, "global", "scancomp", "0");//not to show it
				
				if(PreferenceUtil.getValuePreference(lapp, "global", "touchoverlay")==null)
					PreferenceUtil.createPreference(lapp, "global", "touchoverlay", "0");//not to show it
				

				
				edTextRows= (EditText)findViewById(R.id.editTextRows);
				// Text set here, before the watcher below is attached, does not pass through that
				// watcher.
				edTextRows.setText(PreferenceUtil.getValuePreference(lapp, "global", "rowsgrid"));
				// keeps the number of grid rows between 1 and 15
				TextWatcher textWatcherRows = new TextWatcher(){
				    public void onTextChanged(CharSequence s, int start, int before, int count)
				     {

				     }
				     public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				     // Out-of-range input is replaced by the nearest bound, and that setText runs
				     // this method again with the bound, which is then stored. Typing 20 shows the
				     // over-value toast and sets 15, and the second pass saves rowsgrid = 15.
				     // Non-numeric text makes Integer.valueOf throw, which is caught, so nothing
				     // is saved.
				     public void afterTextChanged(Editable s){
				    	 try{
					    		// Empty text, as when every digit has been deleted, is ignored and
					    		// the previously stored value stays.
					    		if(s.toString().length()>0){
						    		int rows=Integer.valueOf(s.toString());
						    		if(rows<1){
						    			createToast(getString(R.string.subvalue));
						    			edTextRows.setText("1");
						    		}else if(rows>15){
						    			createToast(getString(R.string.overvalue));
						    			edTextRows.setText("15");
						    		}else{
						    		somethingchanged=true;
						    		PreferenceUtil.changePreference(lapp, "global", "rowsgrid", String.valueOf(rows));				    		
						    		}
					    		}//if
					    		
				    	 }catch(ClassCastException e){e.printStackTrace();
				    	 }catch(Exception e){
				    		 e.printStackTrace();
				    	 }
				     }
				    };
				    edTextRows.addTextChangedListener(textWatcherRows);
				   /*end text watcher*/ 
				
				edTextColumns= (EditText)findViewById(R.id.editTextColumns);
				edTextColumns.setText(PreferenceUtil.getValuePreference(lapp, "global", "columnsgrid"));
				// keeps the number of grid columns between 1 and 15
				TextWatcher textWatcherColumns = new TextWatcher(){
				    public void onTextChanged(CharSequence s, int start, int before, int count)
				     {

				     }
				     public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				     // As with rows, the corrected text re-enters this method, and only values
				     // already inside the range reach changePreference as columnsgrid.
				     public void afterTextChanged(Editable s){
				    	 try{
					    		if(s.toString().length()>0){
						    		// Same clamp as rows, 1..15.
						    		int columns=Integer.valueOf(s.toString());
						    		if(columns<1){
						    			createToast(getString(R.string.subvalue));
						    			edTextColumns.setText("1");
						    		}else if(columns>15){
						    			createToast(getString(R.string.overvalue));
						    			edTextColumns.setText("15");
						    		}else{
						    		somethingchanged=true;
						    		PreferenceUtil.changePreference(lapp, "global", "columnsgrid", String.valueOf(columns));				    		
						    		}
					    		}
				    	 }catch(ClassCastException e){e.printStackTrace();
				    	 }catch(Exception e){
				    		 e.printStackTrace();
				    	 }
				     }
				    };
				    edTextColumns.addTextChangedListener(textWatcherColumns);
			}else{
				// Reached when onCreate could not read a profile name; none of the views are
				// filled.
				Toast.makeText(this,"Error ", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){e.printStackTrace();}
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		try{
			// With unsaved changes the file is written and the change is broadcast. The saved
			// dialog appears when writeXML returned true; otherwise the activity closes.
			if (somethingchanged){
			Log.d(tag, "scanbar"+PreferenceUtil.getValuePreference(lapp, "global", "scanbar"));
			boolean result = XMLUtil.writeXML(lapp,path+"_"+profileName+".xml");
			Log.i(tag,"OnStop: write in preferences.xml "+profileName);
			
			// notify that the user preferences changed
			CommunicationIntent intentGUI= new CommunicationIntent(this, "userpreferences",UserPreferencesService.PARSE_PREFERENCES,2589);
			// The change notification goes out whether or not writeXML succeeded.
			intentGUI.setParams("text", "text");
			intentGUI.sendEvent(this);
			
			if(result)
			PreferenceUtil.showDialogChangedSaved(this, profileName);
			else
				super.onBackPressed();
			}else{
				super.onBackPressed();
			}
		}catch(Exception e){e.printStackTrace();}
		
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_help, menu);
	    // get help item from actionbar
        MenuItem menuSearchItem = menu.findItem(R.id.help);
        // The help item is looked up only for logging; its click is handled in
        // onOptionsItemSelected.
        Log.d(tag, "findItem "+menuSearchItem);
            
	    return true;
	} 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
           
            // The action bar home button goes through onBackPressed, so it saves changes the same
            // way the back key does.
            case android.R.id.home:
            	onBackPressed();
			break;
           
            case R.id.help:
            	Intent intent=new Intent(this, HelpActivity.class);
	   	   		startActivity(intent);
               break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
	
	
	/**
	 * Rounds to two decimals by scaling by 100: 3.14159 becomes round(314.159) = 314, then 3.14.
	 */
	public double redondear(double numero)
	{
	  return Math.round(Math.pow(10,2)*numero)/Math.pow(10,2);
	}
	
	/**
	 * Shows a long, vertically centered toast built from a TextView in the activity font, with
	 * text at 1.9 times textSize, e.g. 22.8 on a normal screen where textSize is 12.
	 */
	private void createToast(String txt){
		TextView text=new TextView(this);
		text.setTypeface(tf);
		text.setText(txt);
		text.setBackgroundColor(0xFFBD0000);
		text.setTextColor(0xFFD3D3D3);
		text.setPadding(5, 5, 5, 5);
		text.setTextSize(textSize*1.9f);
		Toast info = new Toast(getApplicationContext());
		info.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		info.setDuration(Toast.LENGTH_LONG);
		info.setView(text);
		info.show();
	}
}
