/*
 * Tests ChangeProfile: its eight buttons, the install prompt when a suite app is missing, and its
 * menu. Phone.prepare runs before each test. Every screen is idled on the main looper after setup,
 * so queued dialogs and broadcasts happen before any assertion. Sent messages are read back with
 * Phone.lastSent.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import es.mitera.amialcance.downloadhandler.pcp.HelpActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeProfileTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.prepare();
	}

	private ChangeProfile open() {
		ChangeProfile screen = Robolectric.buildActivity(ChangeProfile.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * The event id separates reset (7000) from a profile choice (4500), while the action id stays
	 * 2589. The profile index is i + 1, so button2 sends profile01 and button7 sends profile06.
	 */
	@Test
	public void buttonsSendResetAndTheSixProfilesAndTheLastCloses() throws Exception {
		ChangeProfile screen = open();
		screen.findViewById(R.id.button1).performClick();
		CommunicationIntent sent = Phone.lastSent("Orchestrator");
		assertEquals(7000, sent.getIdEvent());
		assertEquals(2589, sent.getIdAction());
		assertEquals("reset", sent.getValue("action"));
		int[] buttons = {R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7};
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			sent = Phone.lastSent("Orchestrator");
			assertEquals(4500, sent.getIdEvent());
			assertEquals(2589, sent.getIdAction());
			assertEquals("profile0" + (i + 1), sent.getValue("profile"));
		}
		// Checked before button8, to show that closing comes from that click alone.
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.button8).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Package removals last for the rest of the test, so missing apps are prompted one at a time.
	 * With only buttonsinterface gone, its prompt's positive button opens that package's market
	 * page. Once the orchestrator is also gone, its prompt comes first.
	 */
	@Test
	public void aMissingSuiteAppAsksToInstallItFirstMissingFirst() throws Exception {
		shadowOf(app.getPackageManager()).removePackage("es.mitera.amialcance.buttonsinterface");
		open();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=es.mitera.amialcance.buttonsinterface",
				shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(app.getPackageManager()).removePackage("es.mitera.amialcance.orchestrator");
		ChangeProfile screen = open();
		assertEquals("Ajustes por defecto", ((TextView) screen.findViewById(R.id.button1)).getText().toString());
		screen.findViewById(R.id.button1).performClick();
		// Without the orchestrator, a reset press sends nothing, and the install prompt comes back
		// instead.
		assertEquals(null, Phone.lastSent("Orchestrator"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=es.mitera.amialcance.orchestrator",
				shadowOf(app).getNextStartedActivity().getDataString());
		// A fresh screen prompts again, and the negative button must close it rather than leave it
		// usable without the app.
		screen = open();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		// Rotated, then paused and resumed: the prompt is restored once and still cancels.
		ShadowDialog.reset();
		ActivityController<ChangeProfile> rotated = Robolectric.buildActivity(ChangeProfile.class).setup();
		// recreate destroys and rebuilds the activity as a rotation would. The pause and resume
		// that follow must not add a second prompt.
		rotated.recreate().pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Counts only dialogs still showing, and ShadowDialog.reset above limits the record to
		// this part, so a duplicate prompt makes the count 2.
		Set<Dialog> showing = new HashSet<Dialog>();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing()) {
				showing.add(shown);
			}
		}
		assertEquals(1, showing.size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// rotated.get() is the recreated activity, the one the restored prompt must close.
		assertTrue(rotated.get().isFinishing());
	}

	/**
	 * Menu items are built with id 0, so the screen must choose them by title. The help item
	 * starts HelpActivity and leaves Persistence.xml in Download alone; the delete item removes
	 * that file.
	 */
	@Test
	public void menuOpensHelpOrDeletesPersistence() throws Exception {
		File persistence = new File(Environment.getExternalStorageDirectory(), "Download/Persistence.xml");
		persistence.createNewFile();
		ChangeProfile screen = open();
		screen.onOptionsItemSelected(new RoboMenuItem(0).setTitle(app.getString(R.string.info)));
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(persistence.exists());

		screen.onOptionsItemSelected(new RoboMenuItem(0).setTitle(app.getString(R.string.deletepersistence)));
		assertFalse(persistence.exists());

		// The recorded Intent is reused to build HelpActivity, whose view tree must hold the help
		// string.
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(ContactPickerActivityTest.texts(helpScreen.getWindow().getDecorView()).contains(app.getString(R.string.helptext)));
	}
}
