package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.Preference;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.io.File;
import java.util.ArrayList;

public class EditPeripheralActivity extends Activity {
	
	private static final String tag="EditPeripheral";
	// Relative path of the preferences file in the download folder
	private String path= File.separator+"Download"+File.separator+"userPreferences";
	protected Context cntx;
	private ArrayList<App> lapp;
	private boolean somethingchanged;
	private static final int ID_EVENT_JOYSTICK=1;
	private static final int ID_EVENT_MOUSE=2;
	private static final int ID_EVENT_KEYBOARD=3;
	private static final int ID_EVENT_TOUCHSCREEN=4;
	private DectectPeripheralView view;
	private WindowManager peripheralwm;
	private ListView listView;
	private ArrayList<PeripheralButton> arrayPeripherals;
	private static String profileName;
	private DectectPeripheralView detectView;
	private float textSize;
	private boolean deletePeripheral;
	private EditText etMinLongClick;
	private EditText etClick;
	// Font
	private Typeface tf;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Profile's name comes in the intent extras
			setContentView(R.layout.activity_edit_peripheral);
			cntx=EditPeripheralActivity.this;
			// Font
			tf = Typeface.createFromAsset(getAssets(),"vodafonerg.ttf");
			//Detect the screen size to define the font size
			switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK){
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					textSize=22.0f;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					textSize=16.0f;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					textSize=12.0f;
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					textSize=8.0f;
					break;
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
					textSize=16.0f;
					break;
				default:
					textSize=16.0f;
					break;
			}
			Bundle extras = getIntent().getExtras();
	        if(extras!=null){
	            // profileName is static, so it survives across instances of this activity. If the
	            // extra is missing, the previously stored name is kept rather than cleared.
	            profileName = extras.getString("profile", profileName);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onResume() {
		try{
			// Without a profile nothing is loaded and lapp stays null. The menu and back handling
			// below would then have no data.
			if(profileName!=null){
				// Parse the XML preferences file of the profile
				lapp=(ArrayList<App>) XMLUtil.parse(path+"_"+profileName+".xml");
				//Show the profile name in the ActionBar title
				getActionBar().setTitle(profileName+": "+getResources().getString(R.string.peripheral));
				// Create the back button
			    getActionBar().setHomeButtonEnabled(true);
			    getActionBar().setDisplayShowHomeEnabled(true);
			    //Get all buttons created in the profile
			    arrayPeripherals=getPeripherals();
			    Log.d(tag,"array "+arrayPeripherals);
			    //Detect the pheriferal view
			    detectView=new DectectPeripheralView(EditPeripheralActivity.this, textSize);
			    //Create the list and the adapter to show the buttons created
			    listView=(ListView)findViewById(R.id.peripherallistview);
		    	PeripheralAdapter adapter= new PeripheralAdapter(EditPeripheralActivity.this, arrayPeripherals);
				listView.setAdapter(adapter);
				// Create the add button to identify new peripheral
				Button add=(Button)findViewById(R.id.buttonaddperipheral);
				add.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	createOverlay();
			        }
				});
				// The default is created before the equalsIgnoreCase call below, so that call
				// always finds a value.
				if(PreferenceUtil.getValuePreference(lapp, "peripheral", "fullscreen")==null){
					// Create preference fullscreen set to TRUE
					PreferenceUtil.createPreference(lapp, "peripheral", "fullscreen", "1");
				}
				// Create the checkbox for the fullscreen preference
				CheckBox checkBoxFullScreen=(CheckBox)findViewById(R.id.checkfullScreenPeripheral);
				checkBoxFullScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						somethingchanged=true;
						//Change the value of the preference fullscreen
						PreferenceUtil.changePreference(lapp, "peripheral", "fullscreen", (isChecked) ? "1" : "0");	
					}
				});
				checkBoxFullScreen.setChecked(PreferenceUtil.getValuePreference(lapp, "peripheral", "fullscreen").equalsIgnoreCase("1"));
				// Create min click and long click edit text
				// This is the seconds between down and up of the click, every value beteen 0 and min are taken as a click
				//Get minlick
				etClick=(EditText)findViewById(R.id.editTextMinClick);
				String lineClick=PreferenceUtil.getValuePreference(lapp, "peripheral", "minclick");
				if(lineClick!=null){
					// The preference holds milliseconds, but the field shows seconds rounded to
					// two decimals. For example, 1500 is shown as 1.5.
					etClick.setText(String.valueOf(redondear(Double.valueOf(lineClick)/1000.0)));
				}else{
					// The default is 1 ms. It is shown as "0" because 1 ms is 0.001 s, which
					// rounds to 0.0.
					PreferenceUtil.createPreference(lapp, "peripheral", "minclick", "1");
					etClick.setText("0");
				}
				TextWatcher textWatcherClick=new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						try{
							somethingchanged=true;
							if(s.toString().length()>0){
								// The entry is in seconds. Only values up to 5 are converted and
								// stored, for example 0.25 becomes 250 ms.
								double minclik=Double.valueOf(s.toString());
								if(minclik<=5.0){
									minclik=redondear(minclik*1000);
									//Write in preference the new minClick
									PreferenceUtil.changePreference(lapp, "peripheral", "minclick", String.valueOf(Math.round(minclik)));
								}else{
									//Value too high, set the maximum
									createToast(getString(R.string.overvalue));
									etClick.setText("5.0");
								}
							}
						}catch(ClassCastException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				//Add the listener to the etMinClick
				etClick.addTextChangedListener(textWatcherClick);
				// The max click by default is 2 seconds
				String sMaxClick=PreferenceUtil.getValuePreference(lapp, "peripheral", "maxclick");
				if(sMaxClick==null){
					// Default upper bound for a click is 2000 ms. It is overwritten with minlong
					// whenever the long-click field is accepted.
					PreferenceUtil.createPreference(lapp, "peripheral", "maxclick","2000");
				}
				// The min longclick by default is 2 seconds
				etMinLongClick=(EditText)findViewById(R.id.editTextMinLongClick);
				String sMinLongClick=PreferenceUtil.getValuePreference(lapp, "peripheral", "minlong");
				if(sMinLongClick!=null){
					etMinLongClick.setText(String.valueOf(redondear(Double.valueOf(sMinLongClick)/1000.0)));
				}else{
					// Default long click starts at 2001 ms, one more than the default maxclick of
					// 2000, so the two ranges do not overlap.
					PreferenceUtil.createPreference(lapp, "peripheral", "minlong", "2001");
					etMinLongClick.setText("2.0");
				}
				String sMaxLong=PreferenceUtil.getValuePreference(lapp, "peripheral", "maxlong");
				if(sMaxLong==null){
					PreferenceUtil.createPreference(lapp, "peripheral", "maxlong","4000");
				}
				TextWatcher textwatcherLongClick=new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						try{
							somethingchanged=true;
							if(s.toString().length()>0){
								String minClickS=PreferenceUtil.getValuePreference(lapp, "peripheral", "minclick");
								double minClick=Double.valueOf(minClickS);
								double minLongClick=Double.valueOf(s.toString());
								// Converts seconds to milliseconds, for example 3.0 becomes
								// 3000.0. Above 25000 ms the entry is rejected.
								minLongClick=redondear(minLongClick*1000);
								Log.i(tag, "minLongClick:"+minLongClick+" minclick"+minClick);
								if(minLongClick>25000.0){
									//Overvalue LongClick
									createToast(getString(R.string.overvalue));
									etMinLongClick.setText("25.0");
								}else{ 
									// A long click shorter than the minimum click is rejected. The
									// field is reset to minclick in seconds, for example 500 ms
									// becomes "0.5".
									if(minClick>minLongClick){
										//Undervalue LongClick, must to be longer than ckick
										createToast(getString(R.string.subvalue)+"\npulsación larga es menor que corta");
										etMinLongClick.setText(String.valueOf(minClick/1000.0));
									}else{
										//Write in preference the new minLongClick, maxClick and maxLong
										PreferenceUtil.changePreference(lapp, "peripheral", "minlong", String.valueOf(Math.round(minLongClick)));
										PreferenceUtil.changePreference(lapp, "peripheral", "maxclick", String.valueOf(Math.round(minLongClick)));
										PreferenceUtil.changePreference(lapp, "peripheral", "maxlong", String.valueOf(Math.round(minLongClick*2)));
									}
								}
							}
						}catch(ClassCastException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				etMinLongClick.addTextChangedListener(textwatcherLongClick);	
			}else{
				Toast.makeText(this, "Error ", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Reset after all setup so the flag reflects only user edits. The setChecked call above
		// can fire the checkbox listener and set it to true.
		somethingchanged=false;
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		try{
		//If something changed, save before leaving
			if(somethingchanged){
				Log.d(tag, "scanbar"+PreferenceUtil.getValuePreference(lapp, "global", "scanbar"));
				//Write the new profile in the XML file
				boolean result=XMLUtil.writeXML(lapp,path+"_"+ EditPeripheralActivity.profileName+".xml");
				Log.i(tag, "OnStop: write in preferences.xml "+EditPeripheralActivity.profileName);
				if(result){
					PreferenceUtil.showDialogChangedSaved(this, EditPeripheralActivity.profileName);
				}else{
					super.onBackPressed();
				}
			}else{
				super.onBackPressed();
		  }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume reads the file again, for the buttons that the action editor writes, so edits
		// not yet saved are written before another screen opens.
		if(somethingchanged)
			XMLUtil.writeXML(lapp,path+"_"+ EditPeripheralActivity.profileName+".xml");
	}
	
	/**
	 * Rounds to two decimals, for example 1.236 becomes 1.24.
	 */
	public double redondear(double numero){
		return Math.round(numero*Math.pow(10,2))/Math.pow(10,2);
	}
	
	private void createToast(String txt){
		// Create and show a toast
		TextView text=new TextView(this);
		text.setTypeface(tf);
		text.setText(txt);
		text.setBackgroundColor(0xFFBD0000);
		text.setTextColor(0xFFD3D3D3);
		text.setPadding(5, 5, 5, 5);
		// Toast text is scaled from the screen-size font, for example 12 × 1.9 = 22.8 on a normal
		// screen.
		text.setTextSize(textSize*1.9f);
		Toast toast=new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(text);
		toast.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_peripheral, menu);
		// Creat the actionBar options
	    MenuItem item = menu.findItem(R.id.actionperipheralswitch);
		item.setActionView(R.layout.switch_layout);
		Switch sPeripheral=(Switch)item.getActionView().findViewById(R.id.switchForActionBar);
		
		// The default is created before the contains call below, so that call always finds a
		// value.
		if(PreferenceUtil.getValuePreference(lapp, "global", "peripheral")==null){
			PreferenceUtil.createPreference(lapp, "global", "peripheral", "0");
		}
		//Set the switch option enable/disable 
		sPeripheral.setChecked(PreferenceUtil.getValuePreference(lapp, "global", "peripheral").contains("1"));
		//Store the switch state in the global peripheral preference
		sPeripheral.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	somethingchanged=true;
            	PreferenceUtil.changePreference(lapp, "global", "peripheral", (isChecked) ? "1" : "0");	
            }
        });
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d(tag, "HOME pressed");
				onBackPressed();
				result=true;
				break;
			case R.id.help:
				//Show an activity with the description of the screen
				Intent intent=new Intent(EditPeripheralActivity.this, HelpActivity.class);
				startActivity(intent);
				result=true;
				break;
			case R.id.actionperipheralswitch:
				Log.d("toogle","toogle");
				result=true;
				break;
			default:
				result=super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	public void notifyPeripheral(int event_id,int button_id){
		try{
			// The detection overlay is removed before anything else, so it never stays on screen
			// after a detection.
			removeOverlay();
			String button="button";
			String peripheral="";
			switch (event_id) {
			case ID_EVENT_JOYSTICK:
				peripheral="joystick";
				button+=button_id;
				break;
			case ID_EVENT_MOUSE:
				peripheral="mouse";
				button+=button_id;
				break;
			case ID_EVENT_KEYBOARD:
				peripheral="keyboard";
				button+=button_id;
				break;
			case ID_EVENT_TOUCHSCREEN:
				peripheral="touchscreen";
				// A touchscreen event always becomes button0, whatever button_id is passed.
				button+="0";
				break;
			// An unknown event leaves peripheral empty and the button as plain "button". It is
			// still added and opened below.
			default:
				break;
			}
			PeripheralButton buttonP=new PeripheralButton(peripheral, button);
			// The duplicate check relies on PeripheralButton.equals. An existing button is not
			// re-added, but its action editor is still opened below.
			if(!arrayPeripherals.contains(buttonP)){
				arrayPeripherals.add(buttonP);
				// Create the preference keys of the new button
				initialicePeripheral(buttonP);
				//Refresh the listview
				PeripheralAdapter adapter= new PeripheralAdapter((EditPeripheralActivity)cntx, arrayPeripherals);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				createToast((peripheral)+" - "+button+": \n"+getString(R.string.ok));
			}else{
				createToast((peripheral)+" - "+button+": \n"+getString(R.string.peripheralexists));
			}
			//Create the Activity to create all the actions associated to the button pressed previously
			Intent intent= new Intent();
			intent.setClass(cntx, EditPeripheralActionActivity.class);
			intent.putExtra("profile", profileName);
			intent.putExtra("button", button);
			intent.putExtra("peripheral", peripheral);
			startActivity(intent);  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initialicePeripheral(PeripheralButton buttonP) {
		//Create the new strings for the new button pressed
		PreferenceUtil.createPreference(lapp, "peripheral", "["+buttonP.getPeripheral()+"].["+buttonP.getButton()+"].[click]", "");
		PreferenceUtil.createPreference(lapp, "peripheral", "["+buttonP.getPeripheral()+"].["+buttonP.getButton()+"].[longclick]", "");
	}
	
	private ArrayList<PeripheralButton> getPeripherals() {
		ArrayList<PeripheralButton> array=new ArrayList<PeripheralButton>();
		ArrayList<Preference> preferences=null;
		try{
			//Look for the peripheral strings in the preferences
			for(int index=0;index<lapp.size();index++){
				if(lapp.get(index).getAppname().equals("peripheral")){
					preferences=(ArrayList<Preference>) lapp.get(index).getPreference();
					break;
				}
			}
			if(preferences!=null){
				for(int i=0;i<preferences.size();i++){
					String key=preferences.get(i).getKey();
					// Keys look like [peripheral].[button].[action]
					String[] strings=key.substring(1, key.length()-1).split("\\]\\.\\[");
					if(strings.length==3){
						PeripheralButton pebutton=new PeripheralButton(strings[0], strings[1]);
						//Add each button only once
						if(!array.contains(pebutton)){
							array.add(pebutton);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			createToast(getString(R.string.errorloadperipheral));
		}
		return array;
	}
	
	public void detetePeripheral(int position) {
		try{
			Log.d(tag, "Delete "+String.valueOf(arrayPeripherals.get(position)));
			deletePeripheral=false;
			// The entry is removed only if the user confirms in the dialog.
			showDialogDelete(arrayPeripherals.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void showDialogDelete(final PeripheralButton peripheralButton) {
		try{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.deleteentry))
			.setMessage(getString(R.string.areyousure))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	//Delete all the strings associated to the button removed
			    	PreferenceUtil.deletePreference(lapp, "peripheral", "["+peripheralButton.getPeripheral()+"].["+peripheralButton.getButton()+"].[click]");
			    	PreferenceUtil.deletePreference(lapp, "peripheral", "["+peripheralButton.getPeripheral()+"].["+peripheralButton.getButton()+"].[longclick]");
					PreferenceUtil.deletePreference(lapp, "peripheral", "["+peripheralButton.getPeripheral()+"].["+peripheralButton.getButton()+"].[up]");
					PreferenceUtil.deletePreference(lapp, "peripheral", "["+peripheralButton.getPeripheral()+"].["+peripheralButton.getButton()+"].[down]");
			    	//Remove the button pressed from the list
					arrayPeripherals.remove(peripheralButton);
					//Refresh the list 
					PeripheralAdapter adapter= new PeripheralAdapter((EditPeripheralActivity)cntx, arrayPeripherals);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
			    }
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void selectPeripheral(int position) {
		//Show the activity with the actions for the selected button
		Log.d(tag, "clicked :"+ String.valueOf(arrayPeripherals.get(position)));
		try{
			Intent intent= new Intent();
			intent.setClass(cntx, EditPeripheralActionActivity.class);
			intent.putExtra("profile", profileName);
			// The button and peripheral extras identify which action keys the editor works on, for
			// the current profile.
			intent.putExtra("button", arrayPeripherals.get(position).getButton());
			intent.putExtra("peripheral", arrayPeripherals.get(position).getPeripheral());
			startActivity(intent);  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void createOverlay(){
		view=new DectectPeripheralView(EditPeripheralActivity.this, textSize);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		// A system alert window is placed above other windows, so the detection view can receive
		// the peripheral's input while it is shown.
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		peripheralwm= (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The view and window manager are kept in fields so removeOverlay can remove this same
		// view later.
		peripheralwm.addView(view, params);
	}
	
	public void removeOverlay(){
		try{
			// The window manager is fetched if createOverlay never ran. A null view means there is
			// nothing to remove.
			if(peripheralwm==null){
				peripheralwm= (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			}
			if(view!=null){
				// Removal is immediate, so the overlay is gone before the action editor is started
				// in notifyPeripheral.
				peripheralwm.removeViewImmediate(view);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
