/*
 * Shows a panel of buttons that send commands to a companion orchestrator app, and prompts the
 * user to install the companion apps when they are missing. onCreate checks the orchestrator
 * package; only if it is installed does it wire eight buttons: one reset action, six profile
 * choices sent through CommunicationIntent, and an exit button. onResume checks both companion
 * packages again and shows a DialogConfirm if either is absent. The dialog's buttons read the
 * activity's two flags to open a store page or close the activity. The options menu either opens
 * HelpActivity or deletes a persistence file, and onStart/onStop report the activity to the
 * analytics tracker.
 */
package es.mitera.amialcance.downloadhandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import es.mitera.amialcance.downloadhandler.pcp.HelpActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ChangeProfile extends Activity {

	private HashMap<Integer, HashMap<String, HashMap<Integer, String>>> peripheralMap;
	Context cntxt;
	/**
	 * Set in onCreate and again in every onResume, and read by DialogConfirm's accept handler to
	 * choose which store page to open.
	 */
	private boolean aMiAlcanceCoreExist = false;
	private boolean AspaceNETInterfaceExist = false;
	private String tag = "ChangeProfile";
	protected static final String pak = "com.whatsapp";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my);
		cntxt = this;
		// When this package is missing, the layout is still shown but no button gets its text or a
		// listener; onResume then raises the install prompt.
		aMiAlcanceCoreExist = isPackageExisted("es.mitera.amialcance.orchestrator");
		if (aMiAlcanceCoreExist){
			Toast.makeText(cntxt, getString(R.string.mean_pack), Toast.LENGTH_SHORT)
			.show();
			// The value is only logged and does not change what the screen does.
			boolean permanentMenuKey = ViewConfiguration.get(cntxt).hasPermanentMenuKey();
			Log.d("TEST", "permanetMenuKey: "+permanentMenuKey);



			/* Defino el boton 1 Ajuste por defecto */
			Button btn1 = (Button) findViewById(R.id.button1);
			btn1.setText(getString(R.string.reset));
			btn1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Each click builds a fresh CommunicationIntent addressed to
						// "Orchestrator". The reset button passes 7000 where the profile buttons
						// pass 4500. Any exception is printed, and the click has no other effect.
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								7000,
								2589);
						cit.setParams("action", "reset");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/* Defino el boton 2 Perfil1 */
			Button btn2 = (Button) findViewById(R.id.button2);
			btn2.setText(getString(R.string.profile1));
			btn2.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						// The six profile buttons differ only in this value, from profile01 to
						// profile06.
						cit.setParams("profile", "profile01");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/* Defino el boton 3 Perfil2 */
			Button btn3 = (Button) findViewById(R.id.button3);
			btn3.setText(getString(R.string.profile2));
			btn3.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						cit.setParams("profile", "profile02");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			/* Defino el boton 4 Perfil3 */
			Button btn4 = (Button) findViewById(R.id.button4);
			btn4.setText(getString(R.string.profile3));
			btn4.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						cit.setParams("profile", "profile03");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			/* Defino el boton 5 Profile4*/
			Button btn5 = (Button) findViewById(R.id.button5);
			btn5.setText(getString(R.string.profile4));
			btn5.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						cit.setParams("profile", "profile04");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			/* Defino el boton 6 Profile5*/
			Button btn6 = (Button) findViewById(R.id.button6);
			btn6.setText(getString(R.string.profile5));
			btn6.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						cit.setParams("profile", "profile05");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			/* Defino el boton 7 Profile6*/
			Button btn7 = (Button) findViewById(R.id.button7);
			btn7.setText(getString(R.string.profile6));
			btn7.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						CommunicationIntent cit = new CommunicationIntent(
								cntxt, "Orchestrator",
								4500,
								2589);
						cit.setParams("profile", "profile06");
						cit.sendEvent(cntxt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			/* Defino el boton 8 Salir*/
			Button btn8 = (Button) findViewById(R.id.button8);
			btn8.setText(getString(R.string.exit));
			btn8.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Closing goes through the outer instance because inside the listener
						// "this" is the anonymous class.
						ChangeProfile.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is matched by a substring of its title against the info string, so any item
		// whose title does not contain that text falls into the delete branch.
		if(item.getTitle().toString().contains(this.getResources().getString(R.string.info))){
			Intent intent = new Intent();
			intent.setClass(cntxt,
					HelpActivity.class);
			startActivity(intent);
		}
		else{
			// The path is the external storage root followed by /Download/Persistence.xml. delete
			// returns false when the file is absent, and that result is only logged.
			File persistenceFile = new File(
					Environment.getExternalStorageDirectory()
					+ "/Download/" + "Persistence.xml");
			boolean b = persistenceFile.delete();
			persistenceFile.setWritable(true);
			Log.i(tag, "borrado Persisntece: " +b+ " "+ persistenceFile.toString());
		}

		// Both branches end here, so the framework's default handling still runs after either
		// action.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	/**
	 * Scans every installed application returned for flags 0 and stops at the first exact
	 * package-name match. It returns false when no entry matches.
	 */
	public boolean isPackageExisted(String targetPackage){
		boolean ret = false;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(targetPackage)){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		// Checking again on each resume lets the flags pick up installs the user made in the store
		// before returning here.
		aMiAlcanceCoreExist = isPackageExisted("es.mitera.amialcance.orchestrator");
		AspaceNETInterfaceExist = isPackageExisted("es.mitera.amialcance.buttonsinterface");
		FragmentManager fm = getFragmentManager();
		DialogConfirm dialogo = new DialogConfirm();
		// Not cancelable, so the back key or an outside touch cannot dismiss it; the user has to
		// choose accept or cancel.
		dialogo.setCancelable(false);
		// A prompt already showing, or restored after a rotation, is not shown a second time.
		if((!aMiAlcanceCoreExist || !AspaceNETInterfaceExist) && fm.findFragmentByTag("tagAlerta") == null){
			dialogo.show(fm, "tagAlerta");
		}
		super.onResume();
	}
	
	/**
	 * Static, so the framework can recreate it after a rotation. The button handlers read the flags
	 * of the activity it is attached to and call its finish.
	 */
	@SuppressLint("ValidFragment")
	public static class DialogConfirm extends DialogFragment{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Cast to ChangeProfile so the handlers can read the activity's flags; this assumes
			// the fragment is attached to a ChangeProfile.
			final ChangeProfile activity = (ChangeProfile) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.not_pack))
			.setTitle(getString(R.string.confirmation))
			.setPositiveButton(getString(R.string.accept),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The orchestrator is checked first. If both packages are missing, only its
					// store page opens, and the next onResume shows the prompt again for the other
					// package.
					if(!activity.aMiAlcanceCoreExist){
						Log.d("Valor", "aMiAlcanceCore = "+activity.aMiAlcanceCoreExist);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.mitera.amialcance.orchestrator")));
					}
					else if(!activity.AspaceNETInterfaceExist){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.mitera.amialcance.buttonsinterface")));
					}					
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					dialog.cancel();
					// Cancelling closes the activity, because without the companion apps the
					// screen has nothing to do.
					activity.finish();
				}
			});
			return builder.create();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees each visible period of this
		// activity.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
