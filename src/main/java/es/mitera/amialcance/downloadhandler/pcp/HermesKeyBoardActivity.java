/*
 * Lets the user turn one global preference (specialKeyBoardWhatsapp) on or off for a selected
 * profile, and open the Hermes app from a button. onCreate reads the profile name from the
 * launching intent and picks a text size from the screen size. onResume parses that profile's XML
 * file into lapp, and the action-bar switch built in onCreateOptionsMenu reads and edits lapp.
 * When the switch has changed something, onPause and onBackPressed write lapp back to the same
 * file.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.util.ArrayList;

public class HermesKeyBoardActivity extends Activity {

	private ArrayList<App> lapp;
	/**
	 * Prefix of the profile file name, which is always built as path + "_" + profileName + ".xml",
	 * e.g. profile "demo" gives "/Download/userPreferences_demo.xml".
	 */
	private String path = "/Download/userPreferences";
	private static final String tag = "HermesKeyboard";
	protected Context cntx;
	
	private float textSize;
	private ListView listView;
	
	/**
	 * Static, so the name outlives one instance and is reused when a later launch carries no
	 * "profile" extra.
	 */
	private static String profileName=null;
	/**
	 * Set only by the switch listener; it decides whether onPause and onBackPressed write the
	 * file.
	 */
	private boolean somethingchanged;
	private DectectPeripheralView view;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_hermes_keyboard);

			cntx = this;

			somethingchanged = false;

			tf = Typeface.createFromAsset(getAssets(),
					"vodafonerg.ttf");
			// Masking keeps only the size bits of screenLayout, so the switch can match the
			// SCREENLAYOUT_SIZE constants.
			int screenSize = this.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;

			switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				// textSize is only used by createToast, scaled by 1.9, e.g. large gives 16 * 1.9 =
				// 30.4.
				textSize = 16;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				textSize = 12;
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				textSize = 8;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				textSize = 22;
				break;
			default:
				textSize = 16;
				break;

			}

			/*
			 * the attribute profileName contains the name of the selected user
			 * profile
			 */
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				// The current profileName is the default, so an extras bundle without "profile"
				// keeps the earlier value.
				profileName = extras.getString("profile", profileName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		try {
			// Without a profile, lapp is not loaded and only an error toast is shown.
			if (profileName != null) {

				/*
				 * parse the userPreferences_*.xml of the selected profile
				 */
				lapp = (ArrayList<App>) XMLUtil.parse(path + "_"
						+ profileName + ".xml");

				this.getActionBar().setTitle(
						profileName + ": "
								+ getResources().getString(R.string.enableHermes) );

				this.getActionBar().setHomeButtonEnabled(true);
				this.getActionBar().setDisplayShowHomeEnabled(true);
				
				/* shortcut that launches the Hermes application */
				Button openhermes = (Button)findViewById(R.id.buttonopenhermes);
				
				openhermes.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_launcher), null, null, null);
				openhermes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							CommunicationIntent si;
							// Builds an event that asks for the package set below to be launched,
							// then sends it from this activity's context.
							si = new CommunicationIntent(cntx,
	                                "activitiesLauncher",
	                                6501,
	                                254);
							si.setParams("package", "es.mitera.hermesmobile");
							si.sendEvent(cntx);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				});


			} else {
				Toast.makeText(this, "Error ", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parent onResume runs after the profile has been loaded and the button wired.
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		try {
			// Saves only an edited profile, so a file that could not be read is not written
			// back.
			if (somethingchanged)
				XMLUtil.writeXML(lapp, this.path + "_" + profileName
						+ ".xml");
			// Logged on every pause, even when nothing was written.
			Log.i(tag, "OnStop: write in preferences.xml " + profileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}
	
	/**
	 * Rounds to two decimals: 3.14159 * 100 = 314.159, rounded to 314, divided by 100 gives 3.14.
	 */
	public double redondear(double numero){
        return Math.round(numero*Math.pow(10,2))/Math.pow(10,2);
}

	/**
	 * Shows a long, vertically centred toast whose custom TextView uses the loaded typeface and
	 * the screen-based text size.
	 */
	private void createToast(String txt) {
		TextView msgText = new TextView(this);
		msgText.setTypeface(tf);
		msgText.setText(txt);
		msgText.setBackgroundColor(0xffbd0000);
		msgText.setTextColor(0xffd3d3d3);
		msgText.setPadding(5, 5, 5, 5);
		msgText.setTextSize(textSize * 1.9f);

		Toast msg = new Toast(getApplicationContext());
		msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		msg.setDuration(Toast.LENGTH_LONG);
		msg.setView(msgText);
		msg.show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_peripheral, menu);

		MenuItem item = menu.findItem(R.id.actionperipheralswitch);
		item.setActionView(R.layout.switch_layout);
		Switch sPeripheral = (Switch) item.getActionView()
				.findViewById(R.id.switchForActionBar);
			
		// A profile that lacks the key gets it with "0", so it starts with the switch off.
		if (PreferenceUtil.getValuePreference(lapp,
				"global", "specialKeyBoardWhatsapp") == null) {
			PreferenceUtil.createPreference(lapp,
					"global",
					"specialKeyBoardWhatsapp", "0");
		}			
		// The switch is on when the stored value contains "1".
		sPeripheral.setChecked(PreferenceUtil.getValuePreference(lapp,
				"global", "specialKeyBoardWhatsapp").contains("1"));
		sPeripheral
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Marks the profile as edited so that leaving the screen saves it.
						somethingchanged = true;
						PreferenceUtil.changePreference(lapp,
								"global",
								"specialKeyBoardWhatsapp", isChecked ? "1" : "0");
					}

				});

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.help:

			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);

			break;
		// Consumed without action; the switch's own listener handles toggling.
		case R.id.actionperipheralswitch:
			break;
		case android.R.id.home:
			Log.d(tag, "HOMEE");

			// The home button goes through onBackPressed, so it follows the same save path as the
			// back key.
			this.onBackPressed();			
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}


	@Override
	public void onBackPressed() {
		try {
			// super.onBackPressed runs when nothing changed or the write failed. After a save, the
			// activity stays open here.
			if (somethingchanged) {
				// save the changed preferences before leaving

				Log.d(tag,
						"scanbar"
								+ PreferenceUtil.getValuePreference(lapp,
										"global", "scanbar"));

				boolean rst = XMLUtil.writeXML(lapp, this.path + "_"
						+ profileName + ".xml");
				Log.i(tag,
						"OnStop: write in preferences.xml " + profileName);
				// On a successful write, a dialog reports the save and the parent back handling is
				// not called.
				if (rst) {
					/* show dialogs */
					PreferenceUtil.showDialogChangedSaved(this,
							profileName);

				} else
					super.onBackPressed();

			}

			else
				super.onBackPressed();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
