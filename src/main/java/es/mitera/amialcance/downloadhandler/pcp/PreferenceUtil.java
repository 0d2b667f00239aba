/*
 * Edits an in-memory list of App entries, each holding key/value Preference records, and shows the
 * confirmation dialog that closes a settings activity. Apps and keys match ignoring case, and each
 * lookup stops at the first match. Every method catches any exception, prints it and returns
 * false, null or nothing, so callers never see a throw. None of them writes the list to storage.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.Preference;

import java.util.ArrayList;

public class PreferenceUtil {
	
	private static String tag;
	
	/**
	 * Name of the private SharedPreferences file that holds the "showconfirm" flag read and
	 * written by the dialog below.
	 */
	private static final String PROFILE_PREFERENCES = "profilepreferences";
	
	/**
	 * Appends a new App with only its name set and does no duplicate check, so callers run
	 * existApp first.
	 */
	public static void createApp(ArrayList<App> lapp, String appname) {
		try
		{
			App app = new App();
			app.setAppname(appname);
			lapp.add(app);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True on the first name that is equal ignoring case, e.g. "Peripheral" matches "peripheral".
	 * An empty list gives false.
	 */
	public static boolean existApp(ArrayList<App> lapp, String appname) {
		try
		{
			for (int i=0; i< lapp.size(); i++)
			{
				if (lapp.get(i).getAppname().equalsIgnoreCase(appname))
					return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Always appends a new Preference, even when the key already exists for that app.
	 * getValuePreference keeps returning the older value, because it stops at the first key match,
	 * so existing keys are updated through changePreference instead.
	 */
	public static void createPreference(ArrayList<App> lapp, String appname, String key, String value) {
		try
		{
			// Check if app exists in the list
			if (!existApp(lapp, appname))
				createApp(lapp, appname);
			
			for (int i=0; i< lapp.size(); i++)
			{
				// If exist app -> create preference
				if (lapp.get(i).getAppname().equalsIgnoreCase(appname))
				{
					Preference preference = new Preference();
					preference.setKey(key);
					preference.setValue(value);
					lapp.get(i).getPreference().add(preference);
					
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the first preference whose key matches. An unknown app is still added as an
	 * empty entry before the search, so the list can grow even when nothing is removed.
	 */
	public static void deletePreference(ArrayList<App> lapp, String appname, String key) {
		try
		{
			// Check if app exists in the list
			if (!existApp(lapp, appname))
				createApp(lapp, appname);
			
			for (int i=0; i< lapp.size(); i++)
			{
				// If exist app -> delete preference
				if (lapp.get(i).getAppname().equalsIgnoreCase(appname))
				{
					for (int j=0; j<lapp.get(i).getPreference().size(); j++)
					{
						// If exist preference -> delete preference
						if (lapp.get(i).getPreference().get(j).getKey().equalsIgnoreCase(key))
						{
							Log.d(tag,"deletePreference  " + key + " -> " + lapp.get(i).getPreference().get(j).getValue());
							lapp.get(i).getPreference().remove(j);
							return;
						}
					}
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value of the first matching key in the first app with that name. It returns null
	 * when the app or key is absent or when a lookup throws.
	 */
	public static String getValuePreference(ArrayList<App> lapp, String appname, String key) {
		try
		{
			for (int i=0; i< lapp.size(); i++)
			{
				// If exist app -> look for preference
				if (lapp.get(i).getAppname().equalsIgnoreCase(appname))
				{
					for (int j=0; j<lapp.get(i).getPreference().size(); j++)
					{
						// If exist preference -> return its value
						if (lapp.get(i).getPreference().get(j).getKey().equalsIgnoreCase(key))
						{
							Log.i(tag,"getValuePreference  " + key + " -> " + lapp.get(i).getPreference().get(j).getValue());
							return lapp.get(i).getPreference().get(j).getValue();
						}
					}
					return null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Updates the value in place only when both the app and the key already exist. Unlike
	 * createPreference, it never adds an entry.
	 */
	public static void changePreference(ArrayList<App> lapp, String appname, String key, String value) {
		try
		{
			for (int i=0; i< lapp.size(); i++)
			{
				// If exist app -> look for preference
				if (lapp.get(i).getAppname().equalsIgnoreCase(appname))
				{
					for (int j=0; j<lapp.get(i).getPreference().size(); j++)
					{
						// If exist preference -> change its value
						if (lapp.get(i).getPreference().get(j).getKey().equalsIgnoreCase(key))
						{
							lapp.get(i).getPreference().get(j).setValue(value);
							Log.d(tag,"ChangePreference  " + key + " -> " + lapp.get(i).getPreference().get(j).getValue());
							return;
						}
					}
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks only at the first app named "peripheral" (any case) and tests whether any of its
	 * values contains action as a substring, e.g. "open,close" contains "close". An empty action
	 * gives true as soon as that app has one preference.
	 */
	public static boolean containsAction(ArrayList<App> lapp, String action) {
		try
		{
			for (int i=0; i< lapp.size(); i++)
			{
				// If peripheral app -> check its preferences
				if (lapp.get(i).getAppname().equalsIgnoreCase("peripheral"))
				{
					for (int j=0; j<lapp.get(i).getPreference().size(); j++)
					{
						// If preference value contains the action -> found
						if (lapp.get(i).getPreference().get(j).getValue().contains(action))
						{
							return true;
						}
					}
					return false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shows the saved-changes dialog unless the user opted out, then finishes the activity. The
	 * button stores the negated checkbox state, so ticking the box writes false and later calls
	 * finish at once. Leaving the dialog without the button leaves the activity open.
	 */
	public static void showDialogChangedSaved(final Activity ac, String profile) {
		try
		{
			final SharedPreferences share = ac.getSharedPreferences(PROFILE_PREFERENCES,Context.MODE_PRIVATE);
			
			if (share.getBoolean("showconfirm", true)) {
				
				LinearLayout ll=new LinearLayout(ac);
				ll.setOrientation(LinearLayout.VERTICAL);
				final CheckBox check = new CheckBox(ac);
				check.setText(ac.getString(R.string.notshowagain));
				check.setChecked(false);
				check.setGravity(Gravity.CENTER_VERTICAL);
				
				TextView txtView = new TextView(ac);
				txtView.setText(ac.getString(R.string.savedprofile) + "  " + profile);
				
				ll.addView(txtView);
				ll.addView(check);
				
				new AlertDialog.Builder(ac)
				.setTitle(ac.getString(R.string.savedchanges) + "  " + profile)
				.setView(ll)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final SharedPreferences.Editor ed = share.edit();
						ed.putBoolean("showconfirm", !check.isChecked());
						ed.commit();

						ac.finish();
					} })
					.setIcon(R.drawable.setting)
					.show();
			}
			else
			{
				ac.finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
