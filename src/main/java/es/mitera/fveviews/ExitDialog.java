/*
 * Either closes the given activity at once or first shows a dialog with two link buttons, an exit
 * button and a checkbox, depending on a boolean saved in the activity's private preferences. Each
 * button saves that boolean as true when the box is ticked, so later calls finish the activity
 * without showing the dialog. The link buttons open a web page through an ACTION_VIEW intent and
 * leave the activity open. Only the exit button finishes the activity. Any exception while
 * building the dialog is printed and swallowed.
 */
package es.mitera.fveviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Class for dialogs that launch before exit the programa.
 * 
 */
public class ExitDialog {

	/**
	 * final static String used for logz.
	 */
	protected final static String tag = "Test";

	/**
	 * Create a dialog to show when application is about to exit
	 * 
	 * @param cntx
	 *            the activity that shows the dialog
	 */
	public static void crearDialogoSalida(final Activity cntx) {
		try {
			Log.d(tag, "ha entrado a Exitdialog");
			SharedPreferences prefs = cntx.getSharedPreferences(
					"NOMBRE_APP", Context.MODE_PRIVATE);
			// The flag defaults to false, so the dialog keeps appearing until a button is pressed
			// with the box ticked.
			if (prefs.getBoolean("ocultarDialog", false)) {
				cntx.finish();
			} else {

				LayoutInflater inflater = (LayoutInflater) cntx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogLayout = inflater.inflate(R.layout.lfv_dialog,
						(ViewGroup) cntx.findViewById(R.id.customfvedialog));

				final CheckBox chbox=(CheckBox) dialogLayout.findViewById(R.id.radioButton1);
				Button btnfacebook = (Button) dialogLayout
						.findViewById(R.id.buttonDialogFacebook);
				Button btntwitter = (Button) dialogLayout
						.findViewById(R.id.buttonDialogTwitter);
				Button btnsalir = (Button) dialogLayout
						.findViewById(R.id.buttonDialogSalir);

				// The builder is left cancelable, so back or an outside touch closes the dialog
				// without finishing the activity.
				AlertDialog.Builder dialogo = new AlertDialog.Builder(cntx);
				dialogo.setView(dialogLayout);
				
				btnfacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(chbox.isChecked())
						{
							SharedPreferences prefs = cntx.getSharedPreferences("NOMBRE_APP", Context.MODE_PRIVATE);
							 SharedPreferences.Editor  editor=prefs.edit();
							 editor.putBoolean("ocultarDialog", true);
							 // commit writes synchronously, so the flag is stored before the
							 // browser activity starts.
							 editor.commit();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"http://www.facebook.com/examplefoundation"));
						// The dialog stays shown behind the opened page.
						cntx.startActivity(intent);
					}
				});

				btntwitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(chbox.isChecked())
						{
							SharedPreferences prefs = cntx.getSharedPreferences("NOMBRE_APP", Context.MODE_PRIVATE);
							 SharedPreferences.Editor  editor=prefs.edit();
							 editor.putBoolean("ocultarDialog", true);
							 editor.commit();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://twitter.com/ExampleOrg"));
						cntx.startActivity(intent);
					}
				});

				btnsalir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(chbox.isChecked())
						{
							SharedPreferences prefs = cntx.getSharedPreferences("NOMBRE_APP", Context.MODE_PRIVATE);
							 SharedPreferences.Editor  editor=prefs.edit();
							 editor.putBoolean("ocultarDialog", true);
							 editor.commit();
						}
						cntx.finish();
					}
				});

				AlertDialog findialog = dialogo.create();
				findialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
