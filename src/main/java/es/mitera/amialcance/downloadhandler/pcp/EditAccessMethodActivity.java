/*
 * Lets the user edit the settings of one access method inside a named profile: scan bar, component
 * scanning or touch overlay. The profile is read from an XML file into a list of App entries and
 * later written back to the same file. onCreate reads the profile and method names from the
 * launching intent, loads the list into the static lapp, and calls one of three show methods. Each
 * show method sets the global method flags, fills that method's widgets from stored values or
 * creates defaults, and attaches listeners that write edits straight into lapp. Most listeners set
 * somethingchanged, and countSpinner tells spinner and checkbox callbacks caused by loading apart
 * from user edits. Nothing reaches the file until onBackPressed, or the home button that calls it,
 * finds somethingchanged set.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;
import es.mitera.fveviews.ColorPicker;

import java.util.ArrayList;

/**
 * Registered as the item-selected listener of the mode, bar-type and pointer-type spinners, so
 * onItemSelected dispatches on the spinner's view id.
 */
public class EditAccessMethodActivity extends Activity implements AdapterView.OnItemSelectedListener {

    private Spinner		spinner;
    /**
     * Profile name from the intent extra "profile"; it names the file read and written and
     * prefixes the action bar title.
     */
    private String		profileName;
    /**
     * Access method from the intent extra "accessmethod"; compared case-insensitively with
     * scanbar, scancomp and touchoverlay, and any other value runs none of the show methods.
     */
    private String		accessMethod;
    private static final String tag = "EditProfile";
    /**
     * Accept time field, edited in seconds and stored in milliseconds under scancomp performtime;
     * the scan mode enables or disables it.
     */
    private EditText	editTextAcceptTime;
    /**
     * Touch click time field, in seconds, stored in milliseconds under touchoverlay clickTime.
     */
    private EditText	ettouchTime;
    /**
     * Scan interval field, in seconds, stored in milliseconds under both global and scancomp
     * timescan.
     */
    private EditText	edTimeScan;

    /**
     * One of three panels; each show method makes its own panel visible and hides the other two.
     */
    private LinearLayout	layoutTouchOverlay;
    /**
     * Profile entries parsed in onCreate. The field is static, so every instance of this activity
     * shares it, and it is replaced each time one is created; all listeners edit this list in
     * place.
     */
    private static ArrayList<App> lapp = null;
    /**
     * Prefix of the profile file. The full name is path + "_" + profileName + ".xml", read in
     * onCreate and written in onBackPressed.
     */
    private final String		path = "/Download/userPreferences";
    /**
     * Set by listeners on a user edit; onBackPressed writes the file only when it is true.
     */
    private boolean 		somethingchanged;
    // Number of pending programmatic selection events to ignore before treating changes as user edits
    private int 			countSpinner;
    private LinearLayout	layoutScanComp;
    private LinearLayout	layoutScanBar;
    /**
     * The activity itself, kept so anonymous listeners can pass it to ColorPicker, since inside
     * them this would be the listener.
     */
    protected Context		cntx;
	private LinearLayout	llmethodAccessSettings;
	/**
	 * Number-of-iterations field. It is assigned only near the end of showScanCompSettings, and
	 * enableTimeMode and enableDirectMode1 use it, so they rely on running after that.
	 */
	private EditText	etNumIter;
	/**
	 * Font loaded from the app assets, used only by createToast.
	 */
	private Typeface	tf;
   	/**
   	 * Base text size picked from the screen size class; createToast scales it by 1.9.
   	 */
   	private float 		textSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below is inside one try. A missing extra, an unreadable profile or a missing
        // view logs a stack trace and leaves the screen partly set up instead of crashing.
        try {
        	setContentView(R.layout.activity_edit_access_method);
	        cntx = this;
	        // Both start clear before any loading code runs, because the callbacks that loading
	        // triggers are counted from zero.
	        countSpinner = 0;
	        somethingchanged = false;
	        tf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
	        
	        // The mask keeps only the screen size bits; a normal screen gives 12, so createToast
	        // uses 22.8.
	        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		          textSize = 22; 
		          break;
		        case Configuration.SCREENLAYOUT_SIZE_LARGE:
		          textSize = 16;
		          break;
		        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		          textSize = 12;
		          break;
		        case Configuration.SCREENLAYOUT_SIZE_SMALL:
		          textSize = 8;
		          break;
		        default:
		          textSize = 16;
	      }
	        
        // Intent.getExtras returns null when the intent carries no extras, and this call then
        // throws into the catch below.
        profileName = getIntent().getExtras().getString("profile");
        accessMethod = getIntent().getExtras().getString("accessmethod");
        // Both extras must be present; otherwise only an error toast appears and no profile is
        // loaded.
        if(profileName!=null && accessMethod!=null){

			// lapp must be loaded before any show method runs, since each one reads and writes it.
			lapp = (ArrayList<App>) XMLUtil.parse(path+"_"+profileName+".xml");
			// The panels are looked up before the show methods run, because each show method sets
			// the visibility of all three.
			layoutScanBar = (LinearLayout) findViewById(R.id.linearlayoutprofilescanbar);
			layoutScanComp = (LinearLayout) findViewById(R.id.linearlayoutprofilescancomp);
			layoutTouchOverlay = (LinearLayout) findViewById(R.id.linearlayoutprofiletouchoverlay);
			
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
			
			// Looked up here so the show methods and the mode helpers can use them;
			// showScanCompSettings looks up the accept-time field again by the same id.
			editTextAcceptTime= (EditText) findViewById(R.id.editTexttimeacceptscan);
			edTimeScan= (EditText) findViewById(R.id.editTexttimescan);
			ettouchTime= (EditText) findViewById(R.id.editTexttouchtime);


			// Only the matching panel's widgets are filled and get listeners; widgets in the other
			// panels stay untouched.
			if(accessMethod.equalsIgnoreCase("scanbar")){
				showScanBarSettings();
				getActionBar().setTitle(profileName+":  "+getResources().getString(R.string.bartext));
			}
			else if(accessMethod.equalsIgnoreCase("scancomp")){
				showScanCompSettings();
				getActionBar().setTitle(profileName+":  "+getResources().getString(R.string.comptext));
			}
			else if(accessMethod.equalsIgnoreCase("touchoverlay")){
				showTouchScreenSettings();
				getActionBar().setTitle(profileName+":  "+getResources().getString(R.string.touchtext));
			}

			// Defaults TTS to on so that the reads below never get null.
			if(PreferenceUtil.getValuePreference(lapp,"global","ttsactive")==null){
				PreferenceUtil.createPreference(lapp,"global","ttsactive","1");
			}

			CheckBox checkBoxTTS= (CheckBox) findViewById(R.id.checkBoxTTS);
			checkBoxTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// As in onItemSelected, a callback still covered by countSpinner counts as
					// caused by loading and does not mark the profile changed; the counter drops
					// on every call either way.
					if(countSpinner<=0){
						somethingchanged = true;
						Log.d(tag,"somethingchanged to true1");
					}
					countSpinner--;

					// The box writes 1 or 0 into global ttsactive on every change, including the
					// one caused by loading.
					if(isChecked){
						PreferenceUtil.changePreference(lapp,"global","ttsactive","1");
					}
					else{
						PreferenceUtil.changePreference(lapp,"global","ttsactive","0");
					}
					
				}
			});
			
			// The listener is attached first, so the loaded state is written back through
			// changePreference. It runs only when the stored value checks the box, and that call
			// is counted before it runs.
			if(PreferenceUtil.getValuePreference(lapp, "global", "ttsactive").equalsIgnoreCase("1"))
				countSpinner++;
			checkBoxTTS.setChecked(PreferenceUtil.getValuePreference(lapp, "global", "ttsactive").equalsIgnoreCase("1"));
		}
		else{
			Toast.makeText(this,"Error ", Toast.LENGTH_SHORT).show();
		}
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    
    /**
     * Shared by all three spinners. A selection counts as a user edit only when no loading-caused
     * selection is still pending. For example, after two counted setSelection calls countSpinner
     * is 2; the next two callbacks bring it to 0 without marking a change, and the third sets
     * somethingchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int pos, long id) {
    	
    	try {
			Log.d(tag,"countSpinner "+countSpinner+"some "+somethingchanged);
			if(countSpinner<=0){
				somethingchanged = true;
				Log.d(tag,"somethingchanged to true2");
			}
			countSpinner--;
			switch (adapterview.getId()) {
			case R.id.spinnermodescan:
				
				// Mode positions 0 and 1 map to time mode and direct mode 1; any other position
				// only updates the counter and stores nothing here.
				switch (pos) {
				case 0:

					enableTimeMode();
					
					break;

				case 1:

					enableDirectMode1();
	
					break;
	
				default:
					break;
				}
				break;
				
			case R.id.spinnerbartype:
				
				// Bar and pointer types are stored as the selected position, so position 2 is
				// stored as "2" and restored on load with setSelection(2).
				PreferenceUtil.changePreference(lapp,"scanbar","BarrType", String.valueOf(pos));
				
				break;
				
			case R.id.spinnerpointertype:
				
				PreferenceUtil.changePreference(lapp,"scanbar","PointerType", String.valueOf(pos));
				
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Enables the accept time field but leaves it unfocusable, so it looks enabled yet cannot take
     * keyboard focus; it stores nothing.
     */
    private void enableAcceptTimeMode() {
    	
    	try {
			editTextAcceptTime.setEnabled(true);
			editTextAcceptTime.setFocusable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Switches scanning to mode 2 without autostart and rewrites the peripheral bindings. Every
	 * entry follows the same pattern: create it when missing, otherwise replace it, so calling
	 * this twice still leaves one entry per key.
	 */
	private void enableDirectMode2() {
		
		try {
			editTextAcceptTime.setEnabled(false);
			
			if(PreferenceUtil.getValuePreference(lapp,"scancomp","mode")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","mode","2");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","mode","2");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"scancomp","autostart")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","autostart","0");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","autostart","0");
			}
			
			// Press and release of keyboard button 96 and mouse button 1 get a pair of action
			// strings, and keyboard button 97 and mouse button 0 get a click action.
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[keyboard].[button96].[down]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[keyboard].[button96].[down]","[aspaceaction].[{Orchestrator};{1000};{time,start}]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[keyboard].[button96].[down]","[aspaceaction].[{Orchestrator};{1000};{time,start}]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[keyboard].[button96].[up]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[keyboard].[button96].[up]","[aspaceaction].[{Orchestrator};{1000};{time,stop}]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[keyboard].[button96].[up]","[aspaceaction].[{Orchestrator};{1000};{time,stop}]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[keyboard].[button97].[click]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[keyboard].[button97].[click]","[performaction].[click]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[keyboard].[button97].[click]","[performaction].[click]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button1].[down]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[mouse].[button1].[down]","[aspaceaction].[{Orchestrator};{1000};{time,start}]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[mouse].[button1].[down]","[aspaceaction].[{Orchestrator};{1000};{time,start}]");
			}
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button1].[up]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[mouse].[button1].[up]","[aspaceaction].[{Orchestrator};{1000};{time,stop}]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[mouse].[button1].[up]","[aspaceaction].[{Orchestrator};{1000};{time,stop}]");
			}
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button0].[click]")==null){
				PreferenceUtil.createPreference(lapp,"peripheral","[mouse].[button0].[click]","[performaction].[click]");
			}else{
				PreferenceUtil.changePreference(lapp,"peripheral","[mouse].[button0].[click]","[performaction].[click]");
			}
			
			// These deletions remove the other event kinds for the same buttons. Button 96 and
			// mouse button 1 keep only their down and up bindings, and mouse button 0 keeps only
			// its click binding.
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[keyboard].[button96].[click]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[keyboard].[button96].[click]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[keyboard].[button96].[longclick]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[keyboard].[button96].[longclick]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button1].[click]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[mouse].[button1].[click]");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button1].[longclick]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[mouse].[button1].[longclick]");
			}
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button0].[up]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[mouse].[button0].[up]");
			}
			if(PreferenceUtil.getValuePreference(lapp,"peripheral","[mouse].[button0].[down]")!=null){
				PreferenceUtil.deletePreference(lapp,"peripheral","[mouse].[button0].[down]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Direct mode 1 enables the accept time and turns off the scan interval and iteration fields,
	 * then stores mode 1 and autostart 0 in scancomp.
	 */
	private void enableDirectMode1() {
		try {
			editTextAcceptTime.setEnabled(true);
			editTextAcceptTime.setFocusable(true);
			
			edTimeScan.setEnabled(false);
			etNumIter.setEnabled(false);

			if(PreferenceUtil.getValuePreference(lapp,"scancomp","mode")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","mode","1");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","mode","1");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"scancomp","autostart")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","autostart","0");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","autostart","0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}



	/**
	 * Time mode is the reverse: the scan interval and iterations become editable, the accept time
	 * is disabled, and mode 0 with autostart 1 is stored. Because onItemSelected also calls this
	 * and enableDirectMode1 for the loading selection, a stored mode of 0 or 1 is rewritten with
	 * its own value on load.
	 */
	private void enableTimeMode() {
		try {
			editTextAcceptTime.setEnabled(false);
			editTextAcceptTime.setFocusable(false);
			
			edTimeScan.setEnabled(true);
			edTimeScan.setFocusable(true);
			
			etNumIter.setEnabled(true);
			etNumIter.setFocusable(true);

			if(PreferenceUtil.getValuePreference(lapp,"scancomp","mode")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","mode","0");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","mode","0");
			}

			if(PreferenceUtil.getValuePreference(lapp,"scancomp","autostart")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","autostart","1");
			}
			else{
				PreferenceUtil.changePreference(lapp,"scancomp","autostart","1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Marks scan bar as the active method and makes sure a scanbar section exists. It then loads
	 * each bar setting into its widget, creates defaults for missing ones, and attaches listeners
	 * that write changes back.
	 */
	private void showScanBarSettings() {
		try {
			// The global flags are rewritten each time this panel opens; only scan bar is set to
			// 1, and peripheral input is turned on with it.
			PreferenceUtil.changePreference(lapp,"global","scancomp" , "0");
			PreferenceUtil.changePreference(lapp,"global","scanbar" , "1");
			PreferenceUtil.changePreference(lapp,"global","touchoverlay" , "0");
			PreferenceUtil.changePreference(lapp,"global","peripheral" , "1");
			
			if(!PreferenceUtil.existApp(lapp,"scanbar")){
				
				PreferenceUtil.createApp(lapp,"scanbar");
			}
			Button btnColorbar = (Button)findViewById(R.id.buttoncolorbar);
			// Color.parseColor throws on an unparseable string. That would end this method through
			// the outer catch, leaving the later widgets unloaded.
			String colorbar = PreferenceUtil.getValuePreference(lapp,"scanbar","color");
			if(colorbar!=null){
				Log.d(tag,"colorbar: "+colorbar);
				int c = Color.parseColor(colorbar);
				btnColorbar.setBackgroundColor(c);
			}
			else{
				btnColorbar.setBackgroundColor(Color.RED);	           
			}

			btnColorbar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {
						
						@Override
						public void colorChanged(int color) {
							
							// Masking with 0xFFFFFF drops the alpha byte, so a picked 0x80FF0000
							// is stored as #FF0000 and reloads fully opaque.
							String colorHex= String.format("#%06X", 0xFFFFFF & color);
							Log.d(tag, "color "+color+" RRGGBB "+colorHex);
							v.setBackgroundColor(color);
							// Creating a missing colour and replacing an existing one both
							// mark the profile changed.
							if(PreferenceUtil.getValuePreference(lapp,"scanbar","color")==null){
								somethingchanged = true;
								PreferenceUtil.createPreference(lapp,"scanbar","color",colorHex);
							}
							else{
								
								somethingchanged = true;
								Log.d(tag, "somethingchanged to true3");
								PreferenceUtil.changePreference(lapp,"scanbar","color",colorHex);
							}
							
						}
					}, Color.TRANSPARENT).show();
				}
			});
			Button btnColorAlphabar = (Button)findViewById(R.id.buttoncoloralphabar);
			String coloralphabar = PreferenceUtil.getValuePreference(lapp,"scanbar","ColorAlpha");
			if(coloralphabar!=null){
				Log.d(tag,"coloralphabar: "+coloralphabar);
				int c = Color.parseColor(coloralphabar);
				btnColorAlphabar.setBackgroundColor(c);
			}
			else{
				btnColorAlphabar.setBackgroundColor(225);            
			}

			btnColorAlphabar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {
						
						@Override
						public void colorChanged(int color) {
							
							String colorHex= String.format("#%06X", 0xFFFFFF & color);
							Log.d(tag, "color "+color+" RRGGBB "+colorHex);
							v.setBackgroundColor(color);
							if(PreferenceUtil.getValuePreference(lapp,"scanbar","ColorAlpha")==null){
								somethingchanged = true;
								PreferenceUtil.createPreference(lapp,"scanbar","ColorAlpha",colorHex);
							}
							else{

								somethingchanged = true;
								Log.d(tag, "somethingchanged to true4");
								PreferenceUtil.changePreference(lapp,"scanbar","ColorAlpha",colorHex);
							}
							
						}
					}, Color.TRANSPARENT).show();
				}
			});


			// The bar runs opposite to the stored Alpha: progress is 255 minus the value. A stored
			// 55 shows as 200, and moving the bar to 200 stores 55 again.
			SeekBar skColorAlpha= (SeekBar) findViewById(R.id.seekBarAlphaBar);
			String alphabar = PreferenceUtil.getValuePreference(lapp,"scanbar","Alpha");
			if(alphabar!=null){
				Log.d(tag,"phabar: "+alphabar);
				int c = Integer.parseInt(alphabar);
				skColorAlpha.setProgress(255-c);
			}
			else{
				skColorAlpha.setProgress(250);
				PreferenceUtil.createPreference(lapp,"scanbar","Alpha",String.valueOf(250));

			}
			// Seek bar listeners are attached after setProgress, so loading a value does not fire
			// them; any later move, from the user or not, marks a change.
			skColorAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					somethingchanged = true;
					Log.d(tag, "somethingchanged to true5");

					PreferenceUtil.changePreference(lapp,"scanbar","Alpha",String.valueOf(255-progress));
				}
			});
			
			// The listener is set before setSelection, so the loading selection reaches
			// onItemSelected; countSpinner is raised to cover that callback.
			Spinner spinnerbarType = (Spinner) findViewById(R.id.spinnerbartype);
			spinnerbarType.setOnItemSelectedListener(this);
			String barType = PreferenceUtil.getValuePreference(lapp,"scanbar","BarrType");
			if(barType!=null){
				try {
					// A stored value that is not a number throws before both the selection and the
					// count, so neither happens.
					int scanbarint = Integer.valueOf(barType);
					spinnerbarType.setSelection(scanbarint);
					countSpinner ++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else{
				PreferenceUtil.createPreference(lapp,"scanbar","BarrType",String.valueOf(0));

			}
			Spinner spinnerpointerType = (Spinner) findViewById(R.id.spinnerpointertype);
			spinnerpointerType.setOnItemSelectedListener(this);
			String pointerType = PreferenceUtil.getValuePreference(lapp,"scanbar","PointerType");
			if(pointerType!=null){
				try {
					int pointerbarint = Integer.valueOf(pointerType);
					spinnerpointerType.setSelection(pointerbarint);
					countSpinner ++;

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			else{
				PreferenceUtil.createPreference(lapp,"scanbar","PointerType",String.valueOf(0));
			}
			
			
			// Stroke width is stored as the raw progress; a missing value creates 3 but leaves the
			// bar where the layout put it.
			SeekBar skbarWidth= (SeekBar) findViewById(R.id.seektextbarWidth);
			String strikeWidth = PreferenceUtil.getValuePreference(lapp,"scanbar","StrokeWidth");
			if(strikeWidth!=null){
				skbarWidth.setProgress(Integer.valueOf(strikeWidth));
			}
			else{
				PreferenceUtil.createPreference(lapp,"scanbar","StrokeWidth",String.valueOf(3));
				
			}

			skbarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					// Widths below 2 are stored as 2 while the bar itself stays lower; dragging to
					// 0 stores "2".
					if(progress<2){
						progress = 2;
					}
					
					somethingchanged = true;
					Log.d(tag, "somethingchanged to true6");

					Log.d(tag, "Stroke changed-> progress:"+progress);
					PreferenceUtil.changePreference(lapp,"scanbar","StrokeWidth",String.valueOf(progress));

				}
			});

			// One bar drives both speeds. Loading reads only VerticalSpeed, and each move writes
			// the same value to VerticalSpeed and HorizontalSpeed.
			SeekBar seekSpeedBar = (SeekBar) findViewById(R.id.seekbarSpeed);
			String speedbar = PreferenceUtil.getValuePreference(lapp, "scanbar", "VerticalSpeed");
			if(speedbar!=null){
				seekSpeedBar.setProgress(Integer.valueOf(speedbar));
			}else{
				PreferenceUtil.createPreference(lapp, "scanbar", "VerticalSpeed", String.valueOf(2));
				PreferenceUtil.createPreference(lapp, "scanbar", "HorizontalSpeed", String.valueOf(2));
			}
			seekSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// A progress of 0 is stored as 1, so this bar never stores a speed of 0.
					if(progress<=0){
						progress = 1;
					}
					
					somethingchanged = true;
					Log.d(tag, "somethingchanged to true7");

					Log.d(tag, "Stroke changed-> progress:"+progress);
					PreferenceUtil.changePreference(lapp, "scanbar", "VerticalSpeed", String.valueOf(progress));
					PreferenceUtil.changePreference(lapp, "scanbar", "HorizontalSpeed", String.valueOf(progress));
				}
			});
			// This panel is shown only after all its widgets are loaded; if anything above throws,
			// the visibilities stay as the layout defines them.
			layoutScanComp.setVisibility(View.GONE);
			layoutTouchOverlay.setVisibility(View.GONE);
			layoutScanBar.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks touch overlay as the only active method with peripheral input off, makes sure its
	 * section exists, and loads the click time and feedback colour.
	 */
	private void showTouchScreenSettings() {
		try {
			PreferenceUtil.changePreference(lapp,"global","scancomp" , "0");
			PreferenceUtil.changePreference(lapp,"global","scanbar" , "0");
			PreferenceUtil.changePreference(lapp,"global","touchoverlay" , "1");
			PreferenceUtil.changePreference(lapp,"global","peripheral" , "0");
			
			if(!PreferenceUtil.existApp(lapp,"touchoverlay")){
				
				PreferenceUtil.createApp(lapp,"touchoverlay");
			}
			
			// clickTime is stored in milliseconds and shown in seconds rounded to two places, so a
			// stored 1500 shows 1.5; when it is missing, 1000 is stored and 1 is shown.
			String speedbar = PreferenceUtil.getValuePreference(lapp, "touchoverlay", "clickTime");
			if(speedbar!=null){
				ettouchTime.setText(String.valueOf(redondear(Double.valueOf(speedbar)/1000)));
			}else{
				PreferenceUtil.createPreference(lapp, "touchoverlay", "clickTime", String.valueOf(1000));
				ettouchTime.setText(String.valueOf(1));
			}
			
			// The watcher is added after the initial setText, so loading does not mark a change.
			TextWatcher watchTimeScan = new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					try{
						if(s.toString().length()>0){
							double time = Double.valueOf(s.toString());

							// Values outside 0.2 to 8 seconds are replaced in the field by the
							// nearest limit. That setText fires this watcher again, which then
							// stores the limit, so typing 9 ends with 8000 stored. Empty text
							// stores nothing.
							if(time>8){
								createToast(getString(R.string.overvalue));
								ettouchTime.setText("8.0");

							}
							else if(time<0.2){
								createToast(getString(R.string.subvalue));
								ettouchTime.setText("0.2");

							}else{
								somethingchanged = true;
								PreferenceUtil.changePreference(lapp, "touchoverlay", "clickTime", String.valueOf(Math.round(time*1000)));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			ettouchTime.addTextChangedListener(watchTimeScan);
			// Runs the same range check on each key event and returns false so the field still
			// handles the key; on a key-down the text does not yet include that key.
			ettouchTime.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					try {
						if(((EditText)v).getText().toString().length()>0){
							double time = Double.valueOf(((EditText)v).getText().toString());

							if(time>8){
								createToast(getString(R.string.overvalue));
								((EditText)v).setText("8.0");

							}
							else if(time<0.2){
								createToast(getString(R.string.subvalue));
								((EditText)v).setText("0.2");

							}else{
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true8");

								PreferenceUtil.changePreference(lapp,"touchoverlay", "clickTime", String.valueOf(Math.round(time*1000)));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			
			// Unlike the other colours, a missing feedBackColor is created on load, and the button
			// then shows white rather than the stored value.
			Button btncolorCircle = (Button)findViewById(R.id.buttoncolorcircle);
			String colorcircle = PreferenceUtil.getValuePreference(lapp,"touchoverlay","feedBackColor");
			if(colorcircle!=null){
				int c = Color.parseColor(colorcircle);
				btncolorCircle.setBackgroundColor(c);
			}
			else{
				btncolorCircle.setBackgroundColor(Color.WHITE);
				PreferenceUtil.createPreference(lapp,"touchoverlay","feedBackColor","#A0BD0000");
			}

			btncolorCircle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {
						
						@Override
						public void colorChanged(int color) {
							
							String colorHex= String.format("#%06X", 0xFFFFFF & color);
							Log.d(tag, "color "+color+" RRGGBB "+colorHex);
							v.setBackgroundColor(color);

							// Here only replacing a colour marks the profile changed; once the
							// load above has created the default, a pick normally takes that
							// branch.
							if(PreferenceUtil.getValuePreference(lapp,"touchoverlay","feedBackColor")==null){
								PreferenceUtil.createPreference(lapp,"touchoverlay","feedBackColor",colorHex);
							}
							else{
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true9");

								PreferenceUtil.changePreference(lapp,"touchoverlay","feedBackColor",colorHex);
							}
							
						}
					}, Color.TRANSPARENT).show();
				}
			});
			
			layoutScanComp.setVisibility(View.GONE);
			layoutTouchOverlay.setVisibility(View.VISIBLE);
			layoutScanBar.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks component scanning active with peripheral input on and makes sure the scancomp section
	 * and both timescan entries exist. It then loads the interval, accept time, mode, colours,
	 * iterations and line width, each with a listener that writes back into lapp.
	 */
	private void showScanCompSettings() {
		
		try {
			PreferenceUtil.changePreference(lapp,"global","scancomp" , "1");
			PreferenceUtil.changePreference(lapp,"global","scanbar" , "0");
			PreferenceUtil.changePreference(lapp,"global","touchoverlay" , "0");
			PreferenceUtil.changePreference(lapp,"global","peripheral" , "1");
			
			if(!PreferenceUtil.existApp(lapp,"scancomp")){
				
				PreferenceUtil.createApp(lapp,"scancomp");
			}
			// Unlike the other two panels, this one is made visible before loading, so it stays
			// visible even if a later step throws; the other panels are hidden only at the end.
			layoutScanComp.setVisibility(View.VISIBLE);
			// Both timescan copies default to 2000 ms. The field is loaded from the scancomp copy,
			// and the watcher keeps the two copies equal afterwards.
			if(PreferenceUtil.getValuePreference(lapp,"scancomp","timescan")==null){
				PreferenceUtil.createPreference(lapp,"scancomp","timescan","2000");
			}
			
			if(PreferenceUtil.getValuePreference(lapp,"global","timescan")==null){
				PreferenceUtil.createPreference(lapp,"global","timescan","2000");
			}
			
			// Stored in milliseconds, shown in seconds
			edTimeScan.setText(String.valueOf(redondear(Double.valueOf(PreferenceUtil.
					getValuePreference(lapp, "scancomp", "timescan"))/1000)));
			
			TextWatcher watchTimeScan = new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					try{
						Log.d(tag,"edTimeScan "+s);
						if(s.length()>0){
							double time = Double.valueOf(s.toString());
							// Limits are 0.5 to 10 seconds; an out-of-range entry is replaced by
							// the limit, and the watcher's second pass stores it. An accepted 2.5
							// becomes 2500 ms, written to both global and scancomp timescan.
							if(time>10){
								createToast(getString(R.string.overvalue));
								edTimeScan.setText("10.0");
								
							}
							else if(time<0.5){
								createToast(getString(R.string.subvalue));
								edTimeScan.setText("0.5");

							}
							else
							{
								// For 2.345 seconds, redondear gives 2345.0 and Math.round then
								// stores "2345".
								time = redondear(time*1000);
								
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true10");

								PreferenceUtil.changePreference(lapp,"global","timescan",String.valueOf(Math.round(time)));
								PreferenceUtil.changePreference(lapp,"scancomp", "timescan", String.valueOf(Math.round(time)));
							}
						}
					}
					catch (ClassCastException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			edTimeScan.addTextChangedListener(watchTimeScan);

			// Same view as the one found in onCreate; it starts enabled and focusable, and the
			// mode spinner's callback may change that afterwards.
			editTextAcceptTime = (EditText) findViewById(R.id.editTexttimeacceptscan);
			editTextAcceptTime.setEnabled(true);
			editTextAcceptTime.setFocusable(true);

			// Without a stored performtime the field shows 3 seconds, but nothing is stored until
			// the user edits it. A stored 4500 shows 4.5, without the two-place rounding used for
			// the other times.
			if(PreferenceUtil.getValuePreference(lapp,"scancomp","performtime")==null){
				editTextAcceptTime.setText("3");
			}
			else{
				editTextAcceptTime.setText(String.valueOf(Double.valueOf(PreferenceUtil.getValuePreference(lapp,"scancomp","performtime"))/1000));
			}
			
			TextWatcher watchTextAcceptTime = new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					try{
						if(s.length()>0){
							double acceptTime = Double.valueOf(s.toString());
							// Accept time is limited to 1.5 to 20 seconds and clamped through the
							// same second pass of setText. An accepted value is created under
							// performtime if still missing, otherwise replaced; because the
							// watcher is added after setText, the initial value is not stored.
							if(acceptTime>20){
								createToast(getString(R.string.overvalue));
								editTextAcceptTime.setText("20.0");
								
							}
							else if(acceptTime<1.5){
								createToast(getString(R.string.subvalue));
								editTextAcceptTime.setText("1.5");

							}

							else
							{
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true11");
								acceptTime = redondear(acceptTime*1000);

								if(PreferenceUtil.getValuePreference(lapp,"scancomp","performtime")==null){
									PreferenceUtil.createPreference(lapp,"scancomp","performtime",String.valueOf(Math.round(acceptTime)));
								}
								else{
									PreferenceUtil.changePreference(lapp,"scancomp","performtime",String.valueOf(Math.round(acceptTime)));
								}						}
						}
					}catch (ClassCastException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			editTextAcceptTime.addTextChangedListener(watchTextAcceptTime);
			
			// The mode is selected only when one is stored. A stored "1" selects position 1 and
			// counts one pending callback, and that callback runs enableDirectMode1 without
			// marking a change. A non-numeric mode throws into the outer catch and skips the rest
			// of this method.
			Spinner spinnermodeScan = (Spinner) findViewById(R.id.spinnermodescan);
			spinnermodeScan.setOnItemSelectedListener(this);
			String modescan = PreferenceUtil.getValuePreference(lapp,"scancomp","mode");
			if(modescan!=null){
				int modescanint = Integer.valueOf(modescan);
				spinnermodeScan.setSelection(modescanint);
				countSpinner ++;

			}
			// The rectangle and line colours show red until one is picked, and nothing is stored
			// for them before that.
			Button btnColorRect = (Button)findViewById(R.id.buttoncolorrect);
			String colorrect = PreferenceUtil.getValuePreference(lapp,"scancomp","colourRect");
			if(colorrect!=null){
				Log.d(tag,"colorrect: "+colorrect);
				int c = Color.parseColor(colorrect);
				btnColorRect.setBackgroundColor(c);
			}
			else{
				btnColorRect.setBackgroundColor(Color.RED);	           
			}

			btnColorRect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {
						
						@Override
						public void colorChanged(int color) {
							
							String colorHex= String.format("#%06X", 0xFFFFFF & color);
							Log.d(tag, "color "+color+" RRGGBB "+colorHex);
							v.setBackgroundColor(color);
							if(PreferenceUtil.getValuePreference(lapp,"scancomp","colourRect")==null){
								// As in the other colour pickers, creating this colour also marks
								// the profile changed.
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true12");

								PreferenceUtil.createPreference(lapp,"scancomp","colourRect",colorHex);
							}
							else{
								somethingchanged = true;
								Log.d(tag,"somethingchanged to true12");

								PreferenceUtil.changePreference(lapp,"scancomp","colourRect",colorHex);
							}
							
						}
					}, 0xFFFF0011).show();
				}
			});
			
			Button btnColorLine = (Button)findViewById(R.id.buttoncolorline);
			String colorLine = PreferenceUtil.getValuePreference(lapp,"scancomp","colourLine");
			Log.d(tag,"colorline: "+colorLine);
			if(colorLine!=null){
				Log.d(tag,"colorline: "+colorLine);
				int c = Color.parseColor(colorLine);
				Log.d(tag,"colorline: "+c);

				btnColorLine.setBackgroundColor(c);
			}
			else{
				btnColorLine.setBackgroundColor(Color.RED);	           
			}

			btnColorLine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new ColorPicker(cntx, new ColorPicker.OnColorChangedListener() {
						
						@Override
						public void colorChanged(int color) {
							
							String colorHex= String.format("#%06X", 0xFFFFFF & color);
							Log.d(tag, "color "+color+" RRGGBB "+colorHex);
							v.setBackgroundColor(color);
							if(PreferenceUtil.getValuePreference(lapp,"scancomp","colourLine")==null){
								somethingchanged = true;
								PreferenceUtil.createPreference(lapp,"scancomp","colourLine",colorHex);
							}
							else{

								somethingchanged = true;
								Log.d(tag,"somethingchanged to true13");

								PreferenceUtil.changePreference(lapp,"scancomp","colourLine",colorHex);
							}
							
						}
					}, Color.TRANSPARENT).show();
				}
			});
			// Iterations default to 2 and are stored as the whole number typed.
			etNumIter = (EditText) findViewById(R.id.edittextnumiter);
			String numiter = PreferenceUtil.getValuePreference(lapp,"scancomp","numiter");
			if(numiter!=null){
				etNumIter.setText(numiter);
			}
			else{
				PreferenceUtil.createPreference(lapp,"scancomp","numiter","2");
				etNumIter.setText("2");
			}
			TextWatcher textWatcherNumIter = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Integer.valueOf throws on empty or decimal text, so clearing the field
						// stores nothing. Values above 5 are reset to 5 and values below 0 to 0,
						// and the watcher's second pass stores them.
						int numiter = Integer.valueOf(s.toString());
						if(numiter>5){
							createToast(getString(R.string.overvalue));
							etNumIter.setText("5");
							
						}
						else if(numiter<0){
							createToast(getString(R.string.subvalue));
							etNumIter.setText("0");

						}
						else{
							somethingchanged = true;
							PreferenceUtil.changePreference(lapp,"scancomp","numiter",String.valueOf(numiter));
						}
					}catch (ClassCastException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			etNumIter.addTextChangedListener(textWatcherNumIter);
			
			// Line width loads like the bar stroke width, but it also moves the bar to 3 when the
			// value is missing.
			SeekBar skbarWidth= (SeekBar) findViewById(R.id.seekBarlineWidthComp);
			String strikeWidth = PreferenceUtil.getValuePreference(lapp,"scancomp","lineWidth");
			if(strikeWidth!=null){
				skbarWidth.setProgress(Integer.valueOf(strikeWidth));
			}
			else{
				PreferenceUtil.createPreference(lapp,"scancomp","lineWidth",String.valueOf(3));
				skbarWidth.setProgress(Integer.valueOf(3));
			}

			skbarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override public void onStopTrackingTouch(SeekBar seekBar) { }
				@Override public void onStartTrackingTouch(SeekBar seekBar) { }
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// Widths of 2 or less are stored as 3, so dragging to 1 stores "3".
					if(progress<=2){
						progress = 3;
					}
					
					somethingchanged = true;
					Log.d(tag, "Stroke changed-> progress:"+progress);
					PreferenceUtil.changePreference(lapp, "scancomp","lineWidth", String.valueOf(progress));
				}
			});

			// The other two panels are hidden last, after this panel was made visible at the
			// start.
			layoutTouchOverlay.setVisibility(View.GONE);
			layoutScanBar.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Does nothing and does not touch countSpinner, so a pending count stays pending.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Writes the profile only if something changed. On that path super.onBackPressed is not
	 * called, so the activity is not finished here. If the write fails, no dialog is shown and the
	 * screen closes.
	 */
	@Override
	public void onBackPressed() {
		Log.d(tag,"something "+somethingchanged);
		if(somethingchanged){

			// The whole list is written, including entries the show methods created or rewrote on
			// load, but only after some listener has set somethingchanged.
			boolean result = XMLUtil.writeXML(lapp, path+"_"+profileName+".xml");
			Log.i(tag, "Onpause: write in preferences.xml "+profileName);

			if(result){
				PreferenceUtil.showDialogChangedSaved(this, profileName);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only delegates; nothing is saved on pause, so edits reach the file only through
	 * onBackPressed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Inflates the help menu. The item lookup is used only for logging, and returning true shows
	 * the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		MenuItem item = menu.findItem(R.id.help);
		Log.d(tag,"findItem "+item);
		return true;
	}

	/**
	 * The home button goes through onBackPressed, so it saves exactly as the back key does; help
	 * opens HelpActivity on top of this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.help:
				Intent intent = new Intent(EditAccessMethodActivity.this, HelpActivity.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	 /**
	  * Rounds to two decimal places by scaling by 100, rounding to the nearest whole number and
	  * scaling back; for example 0.6667 becomes 66.67, then 67, then 0.67.
	  */
	 public double redondear(double numero)
	    {
	        return Math.round(numero * Math.pow(10, 2)) / Math.pow(10, 2);
	    }

		/**
		 * Shows a long toast centred vertically, using a custom TextView with the asset font at
		 * 1.9 times textSize, for example 30.4 on a large screen.
		 */
		private void createToast(String txt){
			TextView textView = new TextView(this);
			textView.setTypeface(tf);
			textView.setText(txt);
			textView.setBackgroundColor(0xffBD0000);
			textView.setTextColor(0xffd3d3d3);
			textView.setPadding(5,5,5,5);
			textView.setTextSize(textSize*1.9f);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(textView);
			toast.show();
		}

}
