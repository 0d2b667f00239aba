package es.mitera.fveviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Class of Terms and conditions.
 * 
 */
public class TermsCondic {

	/**
	 * SharedPreferences.
	 */
	public SharedPreferences prefs;
	/**
	 * Context for the activity.
	 */
	public Context cntx;
	/**
	 * Alert dialog for conditions.
	 */
	static AlertDialog findialog;

	/**
	 * Shows the terms and conditions dialog if they have not been accepted
	 * yet.
	 * 
	 * @param cntx
	 *            it's the activity context
	 * @param text
	 *            the terms and conditions text
	 */
	public static void trans(final Activity cntx, String text) {
		// Exceptions are swallowed, so on failure no dialog appears and nothing is reported.
		try {
			/**
			 * Get application preferences for block access to terms.
			 */
			SharedPreferences prefs = cntx.getSharedPreferences(
					"preference", Context.MODE_PRIVATE);
			// Only the accept button sets this flag, so the dialog appears on every call until the
			// terms are accepted.
			if (!prefs.getBoolean("terminos", false)) {

				/**
				 * Create layout for the body of dialog.
				 */
				LayoutInflater inflater = (LayoutInflater) cntx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View lterm = inflater.inflate(R.layout.dialog_init,
						(ViewGroup) cntx.findViewById(R.id.termsandcondi));

				/**
				 * Replace text to scroll view.
				 */
				TextView scrolltext = (TextView) lterm.findViewById(R.id.layouttext);

				Button btncancelar = (Button) lterm
						.findViewById(R.id.buttonDialogCancelar);
				Button btnaceptar = (Button) lterm
						.findViewById(R.id.buttonDialogAceptar);
				
				scrolltext.setText(text);

				/**
				 * Create the dialog and add the view layout.
				 */
				AlertDialog.Builder dialogo = new AlertDialog.Builder(cntx);
				dialogo.setView(lterm);
				// Back and outside touches cannot close it, so the terms are accepted or declined.
				dialogo.setCancelable(false);

				btncancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining closes the calling activity and stores no flag.
						cntx.finish();
					}
				});

				btnaceptar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						SharedPreferences pref = cntx.getSharedPreferences(
								"preference", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("terminos", true);
						// The flag is written before the dialog closes, so any later call sees it.
						edit.commit();
						cancelDialog();

					}
				});

				// Kept in a static field so the accept listener can close it. A second call
				// replaces it, and cancelDialog then closes only the latest one.
				findialog = dialogo.create();
				findialog.show();
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Does nothing if no dialog has been created yet.
	 */
	protected static void cancelDialog() {
		if(findialog!=null)
		findialog.cancel();
	}
}
