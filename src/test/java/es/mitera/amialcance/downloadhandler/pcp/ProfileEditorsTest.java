/*
 * Robolectric tests for four profile editors, all opened on the "Casa" profile. setUp rebuilds the
 * profile file with EditProfileActivityTest.casa and keeps the File, so tests can add stored
 * entries to it or break it. select, back and menuSwitch drive spinners, Back and the action-bar
 * switch, while overlay and rows drive the peripheral editor's detection view and its list.
 * Results are checked on disk with saved, and messages sent to other components are checked with
 * Phone.lastSent.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import static es.mitera.amialcance.downloadhandler.pcp.EditProfileActivityTest.saved;
import static es.mitera.amialcance.downloadhandler.Phone.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The contact, peripheral, peripheral-action and WhatsApp-keyboard editors of a profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

	private Application app;
	/**
	 * The profile file written by casa(). Tests rewrite it, or replace it with a directory, to set
	 * up stored entries or failures.
	 */
	private File file;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// casa() also clears the stored preferences, so the saved dialog shows again in each test.
		file = EditProfileActivityTest.casa();
	}

	private static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// A new selection reaches the listener through the main looper, so the looper is idled
		// before any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity screen) {
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action-bar switch of the screen's menu. */
	private static View menuSwitch(Activity screen) {
		// The screen's own menu is inflated into a standalone MenuBuilder so the switch can be
		// reached from the item's action view. Each call builds a new menu and so a new switch
		// view.
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.actionperipheralswitch).getActionView().findViewById(R.id.switchForActionBar);
	}

	@Test
	public void contactEditorStoresTypeAndClampedGridAndTellsTheService() throws Exception {
		EditContactActivity screen = start(EditContactActivity.class, "profile", "Casa").get();
		// Position 1 hides the rows and columns fields and position 3 shows them; the type stored
		// for 3 is "grid".
		select(screen, R.id.spinnercontactpicker, 1);
		assertEquals(View.GONE, screen.findViewById(R.id.rowscolumnslayout).getVisibility());
		select(screen, R.id.spinnercontactpicker, 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rowscolumnslayout).getVisibility());
		EditText rows = (EditText) screen.findViewById(R.id.editTextRows);
		// 20 is over the row limit and 0 is under the column limit. Each draws its toast, and the
		// test expects 15 and 1 saved, the ends of the allowed ranges.
		rows.setText("20");
		assertEquals(app.getString(R.string.overvalue), Phone.toast());
		EditText columns = (EditText) screen.findViewById(R.id.editTextColumns);
		columns.setText("0");
		assertEquals(app.getString(R.string.subvalue), Phone.toast());
		back(screen);
		assertEquals("grid", saved("Casa", "global", "contacttype"));
		assertEquals("15", saved("Casa", "global", "rowsgrid"));
		assertEquals("1", saved("Casa", "global", "columnsgrid"));
		// Saving tells the userpreferences component with event 1505 and raises the saved dialog.
		assertEquals(1505, Phone.lastSent("userpreferences").getIdEvent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// A profile file that cannot be written does not keep the user on the screen.
		screen = start(EditContactActivity.class, "profile", "Casa").get();
		select(screen, R.id.spinnercontactpicker, 1);
		// Replacing the file with a directory makes the write fail, yet Back must still finish the
		// screen.
		file.delete();
		file.mkdir();
		back(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedDialogTickBoxStopsItShowingAgain() throws Exception {
		EditContactActivity screen = start(EditContactActivity.class, "profile", "Casa").get();
		select(screen, R.id.spinnercontactpicker, 1);
		back(screen);
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticking the dialog's box before its positive button is remembered, so the next Back
		// finishes with no dialog while the choice still saves as normalList.
		Phone.find(saved.getWindow().getDecorView(), CheckBox.class).performClick();
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		screen = start(EditContactActivity.class, "profile", "Casa").get();
		select(screen, R.id.spinnercontactpicker, 0);
		back(screen);
		assertTrue(screen.isFinishing());
		assertEquals("normalList", saved("Casa", "global", "contacttype"));
	}

	private DectectPeripheralView overlay(EditPeripheralActivity screen) {
		// Each call clicks the add button, which puts a DectectPeripheralView on the window
		// manager. The shadow lists the added views and the first overlay found is returned, or
		// null if none was added.
		screen.findViewById(R.id.buttonaddperipheral).performClick();
		ShadowWindowManagerImpl wm = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			if (view instanceof DectectPeripheralView) {
				return (DectectPeripheralView) view;
			}
		}
		return null;
	}

	private static int rows(EditPeripheralActivity screen) {
		return ((ListView) screen.findViewById(R.id.peripherallistview)).getAdapter().getCount();
	}

	@Test
	public void peripheralEditorDetectsATouchOrAKeyAndOpensTheActionEditor() throws Exception {
		ActivityController<EditPeripheralActivity> controller = start(EditPeripheralActivity.class, "profile", "Casa");
		EditPeripheralActivity screen = controller.get();
		assertEquals(0, rows(screen));
		long now = SystemClock.uptimeMillis();
		// A touch on the overlay is taken as the touchscreen's button0 and opens the action editor
		// with the peripheral, button and profile extras.
		overlay(screen).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent action = shadowOf(app).getNextStartedActivity();
		assertEquals(EditPeripheralActionActivity.class.getName(), action.getComponent().getClassName());
		assertEquals("touchscreen", action.getStringExtra("peripheral"));
		assertEquals("button0", action.getStringExtra("button"));
		assertEquals("Casa", action.getStringExtra("profile"));

		// A key from a keyboard source is named by its key code: KEYCODE_A is 29, so it becomes
		// button29.
		KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
		overlay(screen).onKeyDown(KeyEvent.KEYCODE_A, key);
		assertEquals("button29", shadowOf(app).getNextStartedActivity().getStringExtra("button"));
		// Detecting the same key again adds no row, so only the touch and the key remain, and the
		// peripheralexists toast is shown.
		overlay(screen).onKeyDown(KeyEvent.KEYCODE_A, key);
		assertEquals(2, rows(screen));
		assertTrue(Phone.toast().contains(app.getString(R.string.peripheralexists)));

		((CheckBox) screen.findViewById(R.id.checkfullScreenPeripheral)).setChecked(false);
		// On Back each detected button is saved with empty click and longclick actions, and the
		// unticked box is saved as fullscreen 0.
		back(screen);
		assertEquals("", saved("Casa", "peripheral", "[keyboard].[button29].[click]"));
		assertEquals("", saved("Casa", "peripheral", "[touchscreen].[button0].[longclick]"));
		assertEquals("0", saved("Casa", "peripheral", "fullscreen"));
	}

	@Test
	public void peripheralEditorDeletesAButtonAndKeepsItsTimesAndSwitch() throws Exception {
		// A stored mouse button1 with a click action is inserted just after the peripheral
		// section's opening tags, so the editor starts with one row.
		String section = "<app><appname>peripheral</appname><preferences>";
		String xml = new String(Files.readAllBytes(file.toPath())).replace(section,
				section + "<preference><key>[mouse].[button1].[click]</key>"
				+ "<value>[performaction].[click]</value></preference><preference><key>[mouse].[button1].[longclick]</key>"
				+ "<value></value></preference>");
		Files.write(file.toPath(), xml.getBytes());
		EditPeripheralActivity screen = start(EditPeripheralActivity.class, "profile", "Casa").get();
		assertEquals(1, rows(screen));
		ListView list = (ListView) screen.findViewById(R.id.peripherallistview);
		// The row shows the peripheral and the button joined by a dash.
		assertEquals("mouse-button1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textviewprofile1)).getText().toString());

		((EditText) screen.findViewById(R.id.editTextMinClick)).setText("1.5");
		EditText longClick = (EditText) screen.findViewById(R.id.editTextMinLongClick);
		// A long click shorter than the click time is not kept: 1 is rewritten to the click time,
		// 1.5.
		longClick.setText("1");
		assertEquals("1.5", longClick.getText().toString());
		longClick.setText("3");
		// Turns the global peripheral switch on, which is saved as 1.
		menuSwitch(screen).performClick();

		// Deleting asks first. After the positive button the row is gone, and after Back the
		// button's keys are absent from the file.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buttonperipheraldelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(screen));
		back(screen);
		assertNull(saved("Casa", "peripheral", "[mouse].[button1].[click]"));
		// Times are stored in milliseconds; maxlong is expected to be 6000 though it was never
		// typed.
		assertEquals("1500", saved("Casa", "peripheral", "minclick"));
		assertEquals("3000", saved("Casa", "peripheral", "minlong"));
		assertEquals("6000", saved("Casa", "peripheral", "maxlong"));
		assertEquals("1", saved("Casa", "global", "peripheral"));
	}

	@Test
	public void peripheralClickTimeOfFiveOrMoreIsClampedOnceToFive() throws Exception {
		ActivityController<EditPeripheralActivity> controller = start(EditPeripheralActivity.class, "profile", "Casa");
		EditPeripheralActivity screen = controller.get();
		EditText click = (EditText) screen.findViewById(R.id.editTextMinClick);
		// 7 is over the maximum of 5. Exactly one toast is shown, so writing "5.0" back into the
		// field does not trigger a second clamp.
		click.setText("7");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.overvalue), Phone.toast());
		assertEquals("5.0", click.getText().toString());
		// A visit to the help screen keeps the edit.
		controller.pause().stop().restart().start().resume();
		assertEquals("5.0", click.getText().toString());
		// The text survives stop and restart and is saved as 5000 on Back.
		back(screen);
		assertEquals("5000", saved("Casa", "peripheral", "minclick"));
	}

	@Test
	public void peripheralSwitchAloneIsSavedOnBack() throws Exception {
		EditPeripheralActivity screen = start(EditPeripheralActivity.class, "profile", "Casa").get();
		// With no other edit, the switch alone counts as a change: Back saves it and raises the
		// saved dialog.
		menuSwitch(screen).performClick();
		back(screen);
		assertEquals("1", saved("Casa", "global", "peripheral"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void actionEditorShowsTheStoredGameAndColourAgainAndKeepsThem() throws Exception {
		String[] extras = {"profile", "Casa", "peripheral", "keyboard", "button", "button29"};
		// Two visits to the same key: the first stores the choices, and the second checks that the
		// spinners are set again from the file.
		for (int visit = 0; visit < 2; visit++) {
			EditPeripheralActionActivity screen = start(EditPeripheralActionActivity.class, extras).get();
			// The other-options button reveals the game and colour spinners.
			screen.findViewById(R.id.buttonotheroptions).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (visit == 0) {
				select(screen, R.id.spinnergame, 2);
				select(screen, R.id.spinnercolors, 3);
			} else {
				assertEquals(2, ((Spinner) screen.findViewById(R.id.spinnergame)).getSelectedItemPosition());
				assertEquals(3, ((Spinner) screen.findViewById(R.id.spinnercolors)).getSelectedItemPosition());
			}
			back(screen);
		}
		// Both choices are kept in the click entry, and the assertion message prints the stored
		// value. The game choice also writes its own down action under the [down] key.
		String click = saved("Casa", "peripheral", "[keyboard].[button29].[click]");
		assertTrue(click, click.contains("[aspaceaction].[{amialcance.accessiblegame};{8002};{action,click}]"));
		assertTrue(click, click.contains("[aspaceaction].[{amialcance.colorsgame};{8001};{action,azul}]"));
		assertEquals("[aspaceaction].[{amialcance.accessiblegame};{8002};{action,down}]",
				saved("Casa", "peripheral", "[keyboard].[button29].[down]"));
	}

	@Test
	public void actionEditorStoresClickActionsAndOtherOptionsKeepingTheRest() throws Exception {
		ActivityController<EditPeripheralActionActivity> controller = start(EditPeripheralActionActivity.class,
				"profile", "Casa", "peripheral", "keyboard", "button", "button29");
		EditPeripheralActionActivity screen = controller.get();
		select(screen, R.id.spinnerclick, 2);
		select(screen, R.id.spinnerlongclick, 1);
		// A visit to the help screen keeps the choices.
		controller.pause().stop().restart().start().resume();
		// Idling after the restart lets posted work finish before the other options are opened.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.buttonotheroptions).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutotheroptions).getVisibility());
		select(screen, R.id.spinnergame, 2);
		select(screen, R.id.spinnercolors, 1);
		select(screen, R.id.spinnerapp, 4);
		back(screen);
		// The app, colour and game choices and the click spinner's action all go into one click
		// entry, with the app launch first. The long click keeps its game action first, then the
		// spinner's action, joined by #+#.
		String click = saved("Casa", "peripheral", "[keyboard].[button29].[click]");
		assertTrue(click, click.startsWith("[aspaceaction].[{activitiesLauncher};{6501};{package,es.mitera.hermesmobile}]"));
		assertTrue(click, click.contains("[aspaceaction].[{amialcance.colorsgame};{8001};{action,rojo}]"));
		assertTrue(click, click.contains("[aspaceaction].[{amialcance.accessiblegame};{8002};{action,click}]"));
		assertTrue(click, click.contains("[performaction].[next]"));
		assertEquals("[aspaceaction].[{amialcance.accessiblegame};{8002};{action,longclick}]#+#[performaction].[click]",
				saved("Casa", "peripheral", "[keyboard].[button29].[longclick]"));
	}

	@Test
	public void whatsappKeyboardSwitchIsSavedAndOpenLaunchesHermes() throws Exception {
		ActivityController<HermesKeyBoardActivity> controller = start(HermesKeyBoardActivity.class, "profile", "Casa");
		HermesKeyBoardActivity screen = controller.get();
		// The open button sends activitiesLauncher event 6501 with the package to open.
		screen.findViewById(R.id.buttonopenhermes).performClick();
		CommunicationIntent open = Phone.lastSent("activitiesLauncher");
		assertEquals(6501, open.getIdEvent());
		assertEquals("es.mitera.hermesmobile", open.getValue("package"));

		// The switch's change reaches the file on pause without Back, and the screen stays open.
		menuSwitch(screen).performClick();
		controller.pause();
		assertEquals("0", saved("Casa", "global", "specialKeyBoardWhatsapp"));
		assertFalse(screen.isFinishing());

		// A profile file that cannot be read is not written back when the screen is left unedited.
		byte[] broken = "<xml><apps><app><appname>global</appname><preferences>".getBytes();
		// The cut-off XML cannot be parsed, and starting then pausing with no edit must leave
		// these bytes as they were.
		Files.write(file.toPath(), broken);
		start(HermesKeyBoardActivity.class, "profile", "Casa").pause();
		assertEquals(new String(broken), new String(Files.readAllBytes(file.toPath())));
	}
}
