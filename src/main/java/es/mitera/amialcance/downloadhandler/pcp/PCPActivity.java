/*
 * Lets the user keep several named copies of the userPreferences.xml file in the public Download
 * folder and choose which copy is active. onCreate creates the active file from a bundled asset if
 * it is missing, copies it to the General file, and builds the list with General first and the
 * saved names after it. Adding a profile copies the active file to userPreferences_<name>.xml.
 * Ticking a row copies that named file back over userPreferences.xml, and deleting a row removes
 * its file. Each change also rewrites the stored name set and the selected index in
 * SharedPreferences. The activity, its dialogs and the adapter all share posselected and profiles,
 * and the adapter redraws from them.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.UserPreferencesService;
import es.mitera.amialcance.downloadhandler.persistence.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

public class PCPActivity extends Activity {
	private static final int EVENT_CHANGED_USER_PREFERENCES = 7260;
	/**
	 * SharedPreferences key under which posselected, the index of the ticked row, is stored.
	 */
	private static final String PROFILE_SELECTED_POS = "profileselectedpos";
	/**
	 * Used both as the SharedPreferences file name and as the key of the stored name set; the name
	 * set written back by this class never includes General.
	 */
	private static final String PROFILE_PREFERENCES = "profilepreferences";
	private Typeface tf;
	private float textSize;
	/**
	 * Ends with a slash so file names can be appended directly, as in directoryPath +
	 * "userPreferences.xml".
	 */
	private String directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
	/**
	 * Anonymous listeners use cntx because inside them this refers to the listener, not the
	 * activity.
	 */
	private PCPActivity cntx;
	/**
	 * onCreate puts General at index 0 and the saved names after it in String natural order; the
	 * adapter reads this same list object.
	 */
	ArrayList<String> profiles = new ArrayList<String>();
	SharedPreferences settingsProfile;
	/**
	 * Index into profiles of the ticked row; this is the value PROFILE_SELECTED_POS stores.
	 */
	protected int posselected;
	private myAdapter adapter;
	ListView lv;
	/**
	 * Static, so the value outlives this instance. It is set when a row's edit button starts
	 * EditProfileActivity, and onResume checks and clears it when the user comes back.
	 */
	private static String profileEdited ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try {
			cntx=this;
			setContentView(R.layout.activity_pcp);
			tf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
			// Base text size follows the screen size class: 8 for small, 12 for normal, 16 for
			// large or undefined, and 22 for xlarge. The accessibility text uses 1.5 times it and
			// toasts use 1.9 times it.
			switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				this.textSize=8;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				this.textSize=16;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				this.textSize=12;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				this.textSize=22;
				break;
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				this.textSize=16;
				break;
			default:
				this.textSize=16;
				break;
			}
			settingsProfile = this.getSharedPreferences( PROFILE_PREFERENCES, Context.MODE_PRIVATE);

			TreeSet<String> defaults = new TreeSet<String>(new myComparator());
			//0: compruebo si existe el userPreferences
			File profile = new File(directoryPath+"userPreferences.xml");
			// On first run there is no active file, so the profile06 asset is copied in as the
			// active file; the General file is then made from it.
			if (!profile.exists()) {
				Log.d("myTag","No existe  ningún userPreferences.xml-> Lo creamos");
				changeProfile("profile06");
			}
			// General is a copy of the active file, taken only when userPreferences_General.xml
			// does not exist yet.
			File generalProfile = new File(directoryPath+"userPreferences_General.xml");
			if (!generalProfile.exists()){
				Log.d("myTag","General no existe -> Lo creamos");
				FileUtil.copy(directoryPath+"userPreferences.xml", directoryPath+"userPreferences_General.xml");
			}
			// Built from a Set, so the TreeSet uses String natural order, the same order the add
			// dialog sorts in. The empty defaults set applies when nothing is stored, and the list
			// is then just General.
			TreeSet<String> savedProfiles = new TreeSet<String>(settingsProfile.getStringSet(PROFILE_PREFERENCES,defaults));
			profiles = new ArrayList<String>();
			profiles.add(0,"General");
			profiles.addAll(savedProfiles);
			Log.d("myTag","profiles "+profiles.toString());
			// Falls back to 0, the General row.
			posselected =settingsProfile.getInt(PROFILE_SELECTED_POS, 0);
			Button btnAdd = (Button)findViewById(R.id.buttonaddprofile);
			btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					createaddProfileDialog();
				}
			});
			//Profiles listview customized
			adapter = new myAdapter(this, profiles);
			lv = (ListView) findViewById(R.id.listviewprofiles);
			lv.setAdapter(adapter);

			// Three single-shot hints run in a chain: the add button, then the first row's
			// checkbox, then that row's edit button. Each hint is built when the previous one has
			// finished hiding, and the shot ids 0, 2 and 3 make ShowcaseView show each one only
			// once.
			ViewTarget target = new ViewTarget(R.id.buttonaddprofile, this);

			ShowcaseView sV = new ShowcaseView.Builder(this, true)
			.setTarget(target)
			.setContentTitle(getString(R.string.creaperfiles))
			.setContentText(getString(R.string.creaperfilestext))
			.singleShot(0)
			.hideOnTouchOutside()
			.build();
			sV.setOnShowcaseEventListener(new OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					Log.d("TAG", "OnDIMISS");

				}
				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
					Log.d("TAG", "DID DIMISS");
					ViewTarget target = new ViewTarget(R.id.checkBoxprofile1, cntx);

					ShowcaseView sV = new ShowcaseView.Builder(cntx, true)
					.setTarget(target)
					.setContentTitle(getString(R.string.selecionaperfiles))
					.setContentText(getString(R.string.seleccionaperfilestext))
					.singleShot(2)
					.hideOnTouchOutside()
					.build();
					sV.setOnShowcaseEventListener(new OnShowcaseEventListener() {

						@Override
						public void onShowcaseViewShow(ShowcaseView showcaseView) {

						}

						@Override
						public void onShowcaseViewHide(ShowcaseView showcaseView) {

						}
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
							ViewTarget target = new ViewTarget(R.id.buttonprofile1, cntx);
							new ShowcaseView.Builder(cntx, true)
							.setTarget(target)
							.setContentTitle(getString(R.string.editaperfiles))
							.setContentText(getString(R.string.editaperfilestext))
							.singleShot(3)
							.hideOnTouchOutside()
							.build();
						}
					});
				}
			});
			TextView textAcc = (TextView) findViewById(R.id.textviewenableaccessibilityservice);
			textAcc.setText(isAccessibilityEnabled()?R.string.accservactivated:R.string.accservnoactivated);
			textAcc.setTextSize(this.textSize*1.5f);		
			textAcc.setTypeface(tf);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Check if the AccessibilityDispacherService is enabled
	 * @return true if the service is listed among the enabled accessibility services
	 */
	public boolean isAccessibilityEnabled() {
		// Stays 0 when the setting is missing, so the method then returns false.
		int accessibilityEnabled = 0;
		boolean accessibilityFound = false;
		try {
			accessibilityEnabled = Settings.Secure.getInt(
					this.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);

		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		// ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names; an entry
		// matches if it merely contains the service's class name.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String accessibilityService = splitter.next();
					if (accessibilityService.contains("es.mitera.amialcance.accessibilityservice.AccessibilityDispacherService")) {
						accessibilityFound = true;
						break;
					}
				}
			}
		} 
		return accessibilityFound;
	}

	/**
	 * Asks for a new profile name. OK adds the name only when it is non-empty and not already in
	 * the list, a case-sensitive check. It then keeps the names sorted after General, restores the
	 * ticked row's index, saves the set and copies the active file to userPreferences_<name>.xml.
	 */
	protected void createaddProfileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage(getString(R.string.setname));

		final EditText input = new EditText(cntx);
		builder.setView(input);

		builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				try {
					if (input.getText().toString().length()>0) {
						if (!profiles.contains(input.getText().toString())) {
							String selected = profiles.get(posselected);
							profiles.add(input.getText().toString());
							// Sorted as onCreate rebuilds it, and the ticked profile's new index is stored.
							Collections.sort(profiles.subList(1, profiles.size()));
							// Example: with [General, b, d] and d ticked at 2, adding c gives
							// [General, b, d, c], which sorts to [General, b, c, d], so
							// posselected becomes 3.
							posselected = profiles.indexOf(selected);
							settingsProfile.edit().putInt(PROFILE_SELECTED_POS, posselected).commit();
							((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
							//Create a String TreeSet in ascending order (String comparator to place "General" before the others)
							TreeSet<String> set = new TreeSet<String>(new myComparator());
							// Cloned so that removing General for storage leaves the shown list
							// intact.
							ArrayList<String> copy = (ArrayList<String>) profiles.clone();
							copy.remove("General");
							set.addAll(copy);
							Log.i("myTag","profiles set "+set.toString());
							settingsProfile.edit().putStringSet(PROFILE_PREFERENCES, set).commit();
							FileUtil.copy(directoryPath+"userPreferences.xml", directoryPath+"userPreferences_"+input.getText().toString()+".xml");
						} else {
							createToast(getResources().getString(R.string.nombreexist));
						}
					} else {
						createToast(getResources().getString(R.string.errornombre));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		if (profileEdited.length()>0) {
			// Reread from storage, because ticking a row commits its index there.
			posselected =settingsProfile.getInt(PROFILE_SELECTED_POS, 0);
			// Is -1 when the name is no longer in the list, and no dialog is shown then.
			int posedited =profiles.indexOf(profileEdited);
			if (posedited>=0 && posedited!=posselected) {
				showDialogProfileSelected(posedited);
			}
			// Offered once for each edit.
			profileEdited = "";
		}
		// adapter is null only if onCreate failed before creating it, and the list is then empty.
		if (adapter == null) {
			lv = (ListView) findViewById(R.id.listviewprofiles);
			adapter = new myAdapter(this, profiles);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// notify the services that the user preferences changed
		try {
			// On each stop two events are sent through CommunicationIntent: the userpreferences
			// target gets PARSE_PREFERENCES, and AccessibilityDispatcherService gets
			// EVENT_CHANGED_USER_PREFERENCES with appname set to global.
			CommunicationIntent intent = new CommunicationIntent(this, "userpreferences", UserPreferencesService.PARSE_PREFERENCES, 2589);
			intent.setParams("text", "text");
			intent.sendEvent(this);
			CommunicationIntent intent2 = new CommunicationIntent(this, "AccessibilityDispatcherService", EVENT_CHANGED_USER_PREFERENCES, 2003);
			intent2.setParams("appname", "global");
			intent2.sendEvent(this);
		}catch (Exception e) {

			e.printStackTrace();
		}	
		super.onStop();
	}

	/**
	 * Confirms before calling removeProfile; text is the name read from the tapped row and
	 * position is that row's index.
	 */
	protected void showDialogDelete(final String  text, final int position) {		
		// Show a dialog
		try {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.deleteentry))
			.setMessage(getString(R.string.areyousure))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeProfile(text, position);
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Offers to tick the row that was just edited. The message reads profileEdited while the
	 * dialog is being built, before onResume clears it. Yes sets posselected to that row and
	 * redraws the list, and No closes the dialog.
	 */
	protected void showDialogProfileSelected(final int position) {		
		// Show a dialog
		try {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.profilenotselected))
			.setMessage(getString(R.string.doyouwishchanged)+" "+profileEdited+ " ?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					posselected =position;
					adapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setIcon(R.drawable.setting)
			.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes by name. If the deleted row was the selected one or above it, the selection moves up
	 * one row, so deleting a row above keeps the same profile selected; it never goes below 0. A
	 * name not in the list makes remove(-1) throw, and the catch below handles it.
	 */
	protected void removeProfile(String text, int position) {
		try {
			Log.i("tag","click eliminar: "+text);
			profiles.remove(profiles.indexOf(text));
			if (posselected>=position) {
				if(posselected>0)
					posselected--;
			}
			// The adjusted index and the name set are both committed here, because onCreate
			// rebuilds the list from both.
			settingsProfile.edit().putInt(PROFILE_SELECTED_POS, posselected).commit();
			((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
			//Create a String TreeSet in ascending order (String comparator to place "General" before the others)
			TreeSet<String> set = new TreeSet<String>(new myComparator());
			ArrayList<String> copy = (ArrayList<String>) profiles.clone();
			copy.remove("General");
			set.addAll(copy);
			Log.i("myTag","profiles set "+set.toString());
			settingsProfile.edit().putStringSet(PROFILE_PREFERENCES, set).commit();
			// The named copy of the file is deleted after the list and the stored set have been
			// updated.
			FileUtil.remove(directoryPath+"userPreferences_"+text+".xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the asset <profile>.xml to Download/userPreferences.xml and returns true at the first
	 * successful copy. The loop runs once per entry in the asset root listing, and each pass
	 * copies the same asset. It therefore returns false when that listing is empty or every
	 * attempt fails.
	 */
	private boolean changeProfile(String profile) {
		AssetManager assetManager = getAssets();

		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for(String filename : files) {
			try {
				Log.e("tag", "go to copy `profile "+profile);
				InputStream in = assetManager.open(profile+".xml");
				// The path is built from the external storage root, while onCreate checks for the
				// same file name under directoryPath.
				String sout = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/";
				File outFile = new File(sout, "userPreferences.xml");
				OutputStream out = new FileOutputStream(outFile);
				FileUtil.copyFile(in, out);
				in.close();
				out.flush();
				out.close();
				return true;
			} catch(IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Create menu item
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		menu.findItem(R.id.help);
		return true;
	}	
	/**
	 * switch the menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts like Back, help opens HelpActivity, and any other item goes to the default
		// handling.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.help:
			Intent help = new Intent(this, HelpActivity.class);
			startActivity(help);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Shows txt as a long toast centred vertically. Its view is a TextView in the activity's
	 * typeface at 1.9 times the base text size, replacing the default toast layout.
	 */
	private void createToast  (String txt){
		TextView text = new TextView(this);

		text.setTypeface(tf);
		text.setText(txt);
		text.setBackgroundColor(0xFFBD0000);
		text.setTextColor(0xFFD3D3D3);
		text.setPadding(5, 5, 5, 5);
		text.setTextSize(this.textSize*1.9f);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(text);
		toast.show();
	}	

	/**
	 * Draws the profile rows from the activity's profiles list, which it holds by reference, so
	 * adds and removes appear after notifyDataSetChanged.
	 */
	class myAdapter extends BaseAdapter {

		private ArrayList<String> profiles;
		private LayoutInflater inflater=null;

		public myAdapter(Context c, ArrayList<String> profiles) {

			this.profiles = profiles;
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {

			return profiles!=null?profiles.size():-1;

		}

		public String getItem(int index) {

			return profiles!=null? profiles.get(index):null;

		}

		public long getItemId(int index) {

			return 0;

		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d("tag","position getView: "+position);

			// Inflates a new row on every call rather than reusing convertView.
			convertView = inflater.inflate(R.layout.profile_row, null);

			TextView nameProfile = (TextView) convertView.findViewById(R.id.textviewprofile1);
			nameProfile.setText(profiles.get(position));
			CheckBox chekBox = (CheckBox) convertView.findViewById(R.id.checkBoxprofile1);

			Button btnEditProfile = (Button) convertView.findViewById(R.id.buttonprofile1);
			btnEditProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the name from the row's TextView rather than from position, then
					// records it in profileEdited so onResume can offer to tick it.
					String text = ((TextView) ((View) v.getParent()).findViewById(R.id.textviewprofile1)).getText().toString();
					Intent intent = new Intent();
					intent.setClass(cntx,EditProfileActivity.class);
					intent.putExtra("profile", text);
					startActivity(intent);
					profileEdited = text;
				}
			});

			Button btnDeleteProfile = (Button) convertView.findViewById(R.id.buttonprofile2);
			// Row 0, General, gets no delete button.
			if (position>0) {
				btnDeleteProfile.setVisibility(View.VISIBLE);
				btnDeleteProfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							String text = ((TextView) ((View) v.getParent()).findViewById(R.id.textviewprofile1)).getText().toString();

							showDialogDelete(text, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				btnDeleteProfile.setVisibility(View.GONE);
			}
			// The listener is attached before setChecked below, so setChecked also fires it
			// whenever it changes the box's state. Unticking only redraws the list, and the row
			// comes back ticked because posselected is unchanged. The tick therefore moves only
			// when another row is ticked.
			chekBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String text = ((TextView) ((View) buttonView.getParent()).findViewById(R.id.textviewprofile1)).getText().toString();
					Log.d("tag", "texto donde "+text);
					if (isChecked){
						posselected =profiles.indexOf(text);
						((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
						settingsProfile.edit().putInt(PROFILE_SELECTED_POS, posselected).commit();
						try {
							Log.d("tag", "copy: "+directoryPath+"userPreferences_"+text+".xml" +" --> "+directoryPath+"userPreferences.xml");
							// Makes the chosen profile active by copying its named file over
							// userPreferences.xml; for row 0 the source is
							// userPreferences_General.xml.
							FileUtil.copy(directoryPath+"userPreferences_"+text+".xml", directoryPath+"userPreferences.xml");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						notifyDataSetChanged();
					}
				}
			});
			// The ticked row gets a translucent tint and every other row is white.
			if (position==posselected) {
				chekBox.setChecked(true);
				convertView.setBackgroundColor(Color.argb(125, 250, 185, 19));
			}else{
				chekBox.setChecked(false);
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}
	/**
	 * Sorts General before any other name, whatever its case. Other names are compared with
	 * String.compareTo, which is case-sensitive, so Zeta sorts before alfa.
	 */
	private class myComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			int result;
			if (lhs.equalsIgnoreCase("General")) {
				result = Integer.MIN_VALUE;
			} else	if (rhs.equalsIgnoreCase("General")) {
				result = Integer.MAX_VALUE;
			} else {
				Log.i("myTag","Compare "+lhs+" to "+rhs+" -->"+lhs.compareTo(rhs));
				result = lhs.compareTo(rhs);
			}
			return result;
		}
	}
}
