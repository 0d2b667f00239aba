/*
 * Builds its layout in code: a TextView holding the help string, with 20 pixels of padding on each
 * side, inside a ScrollView so long text can scroll.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import es.mitera.amialcance.downloadhandler.R;

/**
 * Shows the help text of the profile screens.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.helptext);
		text.setPadding(20, 20, 20, 20);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
