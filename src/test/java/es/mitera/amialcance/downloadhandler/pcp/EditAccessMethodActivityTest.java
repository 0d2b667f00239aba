/*
 * Robolectric tests for EditAccessMethodActivity opened on the "Casa" profile with one of three
 * access methods: scanbar, scancomp or touchoverlay. Each test restores the profile file, edits
 * the screen's widgets, leaves through back(), and then reads the stored values straight from the
 * profile file with saved(). The static helpers pick, press and touchWheel drive the ColorPicker
 * dialog and are package-visible so other tests can reuse them. pick must run first, because press
 * and touchWheel act on the dialog it returns.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import static es.mitera.amialcance.downloadhandler.pcp.EditProfileActivityTest.saved;
import static es.mitera.amialcance.downloadhandler.Phone.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import es.mitera.amialcance.downloadhandler.ContactPickerActivityTest;
import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;
import es.mitera.fveviews.ColorPicker;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditAccessMethodActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// The profile file is restored from the asset and the stored preferences are cleared
		// before every test, so no test sees another's saves.
		app = RuntimeEnvironment.getApplication();
		EditProfileActivityTest.casa();
	}

	private EditAccessMethodActivity open(String method) {
		// The accessmethod extra chooses which section the screen shows, and the profile extra
		// names the file that saved() later reads.
		return start(EditAccessMethodActivity.class, "profile", "Casa", "accessmethod", method).get();
	}

	/** Opens the colour picker from a colour button and presses the named picker buttons. */
	static ColorPicker pick(View colourButton, String... pressed) {
		colourButton.performClick();
		// The click opens the picker, and idling the main looper lets the dialog show before
		// getLatestDialog picks it up.
		shadowOf(Looper.getMainLooper()).idle();
		ColorPicker picker = (ColorPicker) ShadowDialog.getLatestDialog();
		press(picker, pressed);
		return picker;
	}

	static void press(Dialog picker, String... pressed) {
		// Each label is compared, after trimming, with every button in the dialog's view tree, so
		// one label can click several buttons. The labels are clicked in the order given, so a
		// colour must come before "Aceptar".
		for (String text : pressed) {
			for (Button b : ContactPickerActivityTest.buttons(picker.getWindow().getDecorView())) {
				if (b.getText().toString().trim().equals(text)) {
					b.performClick();
				}
			}
		}
		// One idle after all the clicks runs any work they posted, such as the dialog closing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the colour wheel at that point of the picker's drawing. */
	static void touchWheel(Dialog picker, float x, float y) throws Exception {
		// The wheel is a nested class of ColorPicker, so it is looked up by its binary name at run
		// time; x and y are in the wheel's own coordinates.
		View wheel = Phone.find(picker.getWindow().getDecorView(), Class.forName("es.mitera.fveviews.ColorPicker$ColorPickerView"));
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap; the looper is not idled here.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void back(EditAccessMethodActivity screen) {
		screen.onBackPressed();
		// Back runs the screen's save, and idling lets any dialog it raises be posted before the
		// file or getLatestDialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanBarShowsItsSectionAndStoresColourAndBars() throws Exception {
		EditAccessMethodActivity screen = open("scanbar");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayoutprofilescanbar).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linearlayoutprofilescancomp).getVisibility());
		// "Negro" then "Aceptar" chooses the colour and closes the picker; the seek bar at 200 is
		// then expected to be stored as Alpha "55".
		ColorPicker picker = pick(screen.findViewById(R.id.buttoncolorbar), "Negro", "Aceptar");
		assertTrue(!picker.isShowing());
		((SeekBar) screen.findViewById(R.id.seekBarAlphaBar)).setProgress(200);
		back(screen);
		assertEquals("#000000", saved("Casa", "scanbar", "color"));
		assertEquals("55", saved("Casa", "scanbar", "Alpha"));
		// Saving the scan bar method sets scanbar and peripheral on and scancomp off in the global
		// section.
		assertEquals("1", saved("Casa", "global", "scanbar"));
		assertEquals("1", saved("Casa", "global", "peripheral"));
		assertEquals("0", saved("Casa", "global", "scancomp"));
		// The picker was closed by "Aceptar", so the dialog still showing is the one raised when
		// leaving.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scanComponentsClampsTheScanTimeWithItsToasts() throws Exception {
		EditAccessMethodActivity screen = open("scancomp");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayoutprofilescancomp).getVisibility());
		EditText time = (EditText) screen.findViewById(R.id.editTexttimescan);
		// 12 is over the allowed range, so a toast is shown and the text is rewritten to the
		// maximum "10.0"; 0.2 likewise becomes the minimum "0.5".
		time.setText("12");
		assertEquals(app.getString(R.string.overvalue), Phone.toast());
		assertEquals("10.0", time.getText().toString());
		time.setText("0.2");
		assertEquals(app.getString(R.string.subvalue), Phone.toast());
		assertEquals("0.5", time.getText().toString());
		time.setText("1.5");
		pick(screen.findViewById(R.id.buttoncolorrect), "Blanco", "Aceptar");
		back(screen);
		// The time is stored in milliseconds, both in the scancomp section and globally: 1.5
		// becomes 1500.
		assertEquals("1500", saved("Casa", "scancomp", "timescan"));
		assertEquals("1500", saved("Casa", "global", "timescan"));
		assertEquals("#FFFFFF", saved("Casa", "scancomp", "colourRect"));
		assertEquals("1", saved("Casa", "global", "scancomp"));
	}

	@Test
	public void touchOverlayStoresTheColourTouchedOnTheWheelAndTheVoiceBox() throws Exception {
		// Loading the stored voice setting is no edit: Back with none leaves at once.
		EditAccessMethodActivity unchanged = open("touchoverlay");
		back(unchanged);
		assertTrue(unchanged.isFinishing());

		EditAccessMethodActivity screen = open("touchoverlay");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayoutprofiletouchoverlay).getVisibility());
		EditText time = (EditText) screen.findViewById(R.id.editTexttouchtime);
		// 9 is over this field's maximum, which the rewrite shows to be 8.0, lower than the scan
		// time's 10.0.
		time.setText("9");
		assertEquals(app.getString(R.string.overvalue), Phone.toast());
		assertEquals("8.0", time.getText().toString());
		// The picker is opened with no button pressed. The first touch leaves it open, so a touch
		// only chooses a colour, and "Aceptar" keeps the last one, expected as "#00FFFF".
		ColorPicker picker = pick(screen.findViewById(R.id.buttoncolorcircle));
		touchWheel(picker, 200, 60);
		assertTrue(picker.isShowing());
		touchWheel(picker, 40, 200);
		press(picker, "Aceptar");
		((CheckBox) screen.findViewById(R.id.checkBoxTTS)).setChecked(false);
		// The touch overlay turns peripheral off globally; the unticked box is saved as ttsactive
		// 0 and 8.0 seconds as 8000.
		back(screen);
		assertEquals("#00FFFF", saved("Casa", "touchoverlay", "feedBackColor"));
		assertEquals("8000", saved("Casa", "touchoverlay", "clickTime"));
		assertEquals("0", saved("Casa", "global", "ttsactive"));
		assertEquals("1", saved("Casa", "global", "touchoverlay"));
		assertEquals("0", saved("Casa", "global", "peripheral"));
	}

}
