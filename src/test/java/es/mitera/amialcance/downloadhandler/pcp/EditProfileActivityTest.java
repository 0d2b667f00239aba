/*
 * Robolectric tests for EditProfileActivity on the "Casa" profile. casa() rebuilds the profile
 * file from the profile06 asset and clears the stored preferences, and saved() reads one value
 * back from that file. Both are public static and are shared with the other editor tests in this
 * package. The tests edit the screen through its spinner, switches and buttons, then read values
 * after controller.pause(), the point at which the screen is expected to have written the file.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;

import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

	private Application app;
	/**
	 * Kept so tests can drive the lifecycle of the screen open() started, mainly pause().
	 */
	private ActivityController<EditProfileActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		casa();
	}

	/** A fresh phone with the profile "Casa", a copy of profile06, and the saved dialog not yet refused. */
	public static File casa() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file goes into the directory Phone.prepare() returns, under the name that saved()
		// reads as /Download/userPreferences_<profile>.xml.
		File file = new File(Phone.prepare(), "userPreferences_Casa.xml");
		Files.write(file.toPath(), app.getAssets().open("profile06.xml").readAllBytes());
		// commit() writes synchronously, so the cleared preferences, including the choice behind
		// the saved dialog, are in place before any screen starts.
		app.getSharedPreferences("profilepreferences", 0).edit().clear().commit();
		return file;
	}

	/** A global value of the profile's file on disk. */
	public static String saved(String profile, String app, String key) {
		// The whole file is parsed on each call, so an assertion sees only what has reached disk.
		// The app argument picks the section, such as global or peripheral, and a missing key
		// comes back null, which ProfileEditorsTest relies on.
		return PreferenceUtil.getValuePreference((ArrayList<App>) XMLUtil.parse("/Download/userPreferences_" + profile + ".xml"), app, key);
	}

	private EditProfileActivity open() {
		controller = Phone.start(EditProfileActivity.class, "profile", "Casa");
		return controller.get();
	}

	private void select(EditProfileActivity screen, int position) {
		((Spinner) screen.findViewById(R.id.spinneraccessmethod)).setSelection(position);
		// A new selection reaches the spinner's listener through the main looper, so the looper is
		// idled before any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accessMethodSpinnerSetsTheGlobalFlags() throws Exception {
		EditProfileActivity screen = open();
		// Position 1 is the scan bar method, which also turns the peripheral switch on. After each
		// pause the flags show the choices replace one another: 2 is touch overlay with peripheral
		// off, 0 is scan components, and 3 clears scancomp.
		select(screen, 1);
		assertTrue(((Switch) screen.findViewById(R.id.switchPeripheral)).isChecked());
		controller.pause();
		assertEquals("1", saved("Casa", "global", "scanbar"));
		assertEquals("0", saved("Casa", "global", "scancomp"));
		assertEquals("1", saved("Casa", "global", "peripheral"));

		select(screen, 2);
		controller.pause();
		assertEquals("1", saved("Casa", "global", "touchoverlay"));
		assertEquals("0", saved("Casa", "global", "scanbar"));
		assertEquals("0", saved("Casa", "global", "peripheral"));

		select(screen, 0);
		controller.pause();
		assertEquals("1", saved("Casa", "global", "scancomp"));
		assertEquals("0", saved("Casa", "global", "touchoverlay"));

		select(screen, 3);
		controller.pause();
		assertEquals("0", saved("Casa", "global", "scancomp"));
	}

	@Test
	public void switchesSetPeripheralAndWhatsappKeyboard() throws Exception {
		EditProfileActivity screen = open();
		// Each click flips the stored value, so from profile06 the test expects peripheral to
		// become 1 and specialKeyBoardWhatsapp 0.
		screen.findViewById(R.id.switchPeripheral).performClick();
		screen.findViewById(R.id.checkHermesKeyboard).performClick();
		controller.pause();
		assertEquals("1", saved("Casa", "global", "peripheral"));
		assertEquals("0", saved("Casa", "global", "specialKeyBoardWhatsapp"));
	}

	@Test
	public void buttonsOpenTheEditorsWithTheProfile() throws Exception {
		EditProfileActivity screen = open();
		// Position 0 makes the access-method button open the scan-component editor, as the check
		// at the end shows.
		select(screen, 0);
		Object[][] buttons = {{R.id.buttonccessmethodScanComp, EditAccessMethodActivity.class},
				{R.id.buttoncontact, EditContactActivity.class}, {R.id.hermesbutton, HermesKeyBoardActivity.class},
				{R.id.buttonperipheral, EditPeripheralActivity.class}};
		// getNextStartedActivity consumes intents in order, so each click is matched with the
		// intent it started.
		for (Object[] button : buttons) {
			screen.findViewById((Integer) button[0]).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			assertEquals("Casa", started.getStringExtra("profile"));
		}
		screen.findViewById(R.id.buttonccessmethodScanComp).performClick();
		assertEquals("scancomp", shadowOf(app).getNextStartedActivity().getStringExtra("accessmethod"));
	}

	@Test
	public void backRefusesScanBarWithoutPeripheral() throws Exception {
		EditProfileActivity screen = open();
		// Scan bar turns peripheral on, and the switch click turns it off again; Back refuses this
		// combination with a dialog.
		select(screen, 1);
		screen.findViewById(R.id.switchPeripheral).performClick();
		screen.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button keeps the user on the screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		controller.pause();
		assertEquals("0", saved("Casa", "global", "scanbar"));
	}
}
