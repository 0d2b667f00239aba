/*
 * Robolectric tests for PCPActivity, the panel listing profiles stored as
 * userPreferences_<name>.xml files beside the active userPreferences.xml. open() builds a visible
 * panel and addProfile goes through the add dialog. row, position and ticked read the list, while
 * own gives each profile file its own name as content, so assertActive can tell which file was
 * copied to the active one. Each test starts from the directory Phone.prepare() returns, with the
 * stored selection and tutorial state cleared, and most open a second panel to see what the first
 * one stored.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import es.mitera.amialcance.downloadhandler.CommunicationIntent;
import es.mitera.amialcance.downloadhandler.Phone;
import es.mitera.amialcance.downloadhandler.R;

import java.io.File;
import java.nio.file.Files;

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
public class PCPActivityTest {

	private Application app;
	/**
	 * Directory holding the profile files, as returned by Phone.prepare() in setUp.
	 */
	private File download;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		download = Phone.prepare();
		app.getSharedPreferences("profilepreferences", 0).edit().clear().commit();
		// Clearing showcase_internal makes the tutorial show again, and clearing
		// profilepreferences forgets the ticked position.
		app.getSharedPreferences("showcase_internal", 0).edit().clear().commit();
	}

	private static PCPActivity open() {
		// visible() attaches the window so the list lays out the rows that ticked() reads; idling
		// runs work posted during creation.
		PCPActivity screen = Robolectric.buildActivity(PCPActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static View row(PCPActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listviewprofiles);
		// A fresh row is built from the adapter with no view to reuse. Its buttons still act
		// through the adapter's listeners, though it is not the row drawn on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void addProfile(PCPActivity screen, String name) {
		screen.findViewById(R.id.buttonaddprofile).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Phone.find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the profile's file a content of its own: its name. */
	private void own(String name) throws Exception {
		// With each file holding its own name, reading userPreferences.xml shows which profile was
		// last copied in.
		Files.write(new File(download, "userPreferences_" + name + ".xml").toPath(), name.getBytes());
	}

	private static int position(PCPActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.listviewprofiles);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		// -1 when no adapter item equals the name.
		return -1;
	}

	/** The name on the row that the panel shows ticked. */
	private static String ticked(PCPActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listviewprofiles);
		// Reads the rows on screen rather than the adapter, so it sees the ticks the panel draws;
		// it returns null when none is ticked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxprofile1)).isChecked()) {
				return ((TextView) list.getChildAt(i).findViewById(R.id.textviewprofile1)).getText().toString();
			}
		}
		return null;
	}

	private void assertActive(PCPActivity screen, String name) throws Exception {
		assertEquals(name, ticked(screen));
		// The active file must hold the ticked name, which needs own() to have been called for
		// that profile.
		assertEquals(name, new String(read("userPreferences.xml")));
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(download, name).toPath());
	}

	@Test
	public void firstRunSeedsTheProfilesFromProfile06() throws Exception {
		PCPActivity screen = open();
		// On a first run with no files, the profile06 asset becomes the active file and is copied
		// as the profile General, which is listed first with no delete button.
		assertArrayEquals(app.getAssets().open("profile06.xml").readAllBytes(), read("userPreferences.xml"));
		assertArrayEquals(read("userPreferences.xml"), read("userPreferences_General.xml"));
		assertEquals("General", ((TextView) row(screen, 0).findViewById(R.id.textviewprofile1)).getText().toString());
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.buttonprofile2).getVisibility());

		// With an active file that cannot be read, setup stops and the panel still opens.
		File active = new File(download, "userPreferences.xml");
		// All three steps must succeed to give an active file that cannot be read; the new panel
		// is then expected to list no rows.
		assertTrue(new File(download, "userPreferences_General.xml").delete() && active.delete() && active.mkdir());
		ListView list = (ListView) open().findViewById(R.id.listviewprofiles);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addingAProfileKeepsItsNameAndFileAndRefusesEmptyOrTakenNames() throws Exception {
		PCPActivity screen = open();
		// Adding creates the file at once. An empty name and a name already taken are each refused
		// with their own toast and add no row, leaving General and Casa.
		addProfile(screen, "Casa");
		assertTrue(new File(download, "userPreferences_Casa.xml").exists());
		addProfile(screen, "");
		assertEquals(app.getString(R.string.errornombre), Phone.toast());
		addProfile(screen, "Casa");
		assertEquals(app.getString(R.string.nombreexist), Phone.toast());
		assertEquals(2, ((ListView) screen.findViewById(R.id.listviewprofiles)).getAdapter().getCount());

		// A new panel lists Casa second, so names outlive the screen that added them.
		PCPActivity again = open();
		assertEquals("Casa", ((TextView) row(again, 1).findViewById(R.id.textviewprofile1)).getText().toString());
		assertEquals(2, ((ListView) again.findViewById(R.id.listviewprofiles)).getAdapter().getCount());
	}

	@Test
	public void tickingARowMakesItsFileTheActiveOne() throws Exception {
		PCPActivity screen = open();
		addProfile(screen, "Casa");
		// Ticking copies the chosen profile file over the active one. The distinct content "casa"
		// proves the copy, and the row's position 1 is stored as profileselectedpos.
		Files.write(new File(download, "userPreferences_Casa.xml").toPath(), "casa".getBytes());
		row(screen, 1).findViewById(R.id.checkBoxprofile1).performClick();
		assertEquals("casa", new String(read("userPreferences.xml")));
		assertEquals(1, app.getSharedPreferences("profilepreferences", 0).getInt("profileselectedpos", 0));
	}

	@Test
	public void deletingARowAfterConfirmingRemovesNameAndFile() throws Exception {
		PCPActivity screen = open();
		addProfile(screen, "Casa");
		// buttonprofile2 asks for confirmation. Its positive button removes both the file and the
		// name, so a new panel lists only General.
		row(screen, 1).findViewById(R.id.buttonprofile2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(download, "userPreferences_Casa.xml").exists());
		assertEquals(1, ((ListView) open().findViewById(R.id.listviewprofiles)).getAdapter().getCount());
	}

	@Test
	public void editAndHelpOpenTheirScreens() throws Exception {
		PCPActivity screen = open();
		// buttonprofile1 opens the profile editor with the row's name as the profile extra.
		row(screen, 0).findViewById(R.id.buttonprofile1).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("General", edit.getStringExtra("profile"));

		// The help menu item is selected directly with a RoboMenuItem, which starts HelpActivity.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statusTellsWhetherTheAccessibilityServiceIsOn() throws Exception {
		TextView status = (TextView) open().findViewById(R.id.textviewenableaccessibilityservice);
		// With no service settings stored, the status says the service is not activated.
		assertEquals(app.getString(R.string.accservnoactivated), status.getText().toString());

		// Turning accessibility on and listing the service component as enabled changes the text.
		// A new panel is opened because the status is expected to be read when the panel is built.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"es.mitera.amialcance.accessibilityservice/es.mitera.amialcance.accessibilityservice.AccessibilityDispacherService");
		status = (TextView) open().findViewById(R.id.textviewenableaccessibilityservice);
		assertEquals(app.getString(R.string.accservactivated), status.getText().toString());
	}

	@Test
	public void tutorialShowsUntilSeenOnce() throws Exception {
		// Phone.find looks through the window's views; the tutorial shows on the first open.
		ShowcaseView tutorial = (ShowcaseView) Phone.find(open().getWindow().getDecorView(), ShowcaseView.class);
		assertTrue(tutorial.isShowing());
		tutorial.hide();
		shadowOf(Looper.getMainLooper()).idle();
		// After hide(), the state kept in showcase_internal stops the tutorial on the next open,
		// which may add no tutorial view at all; hence the null check.
		ShowcaseView again = (ShowcaseView) Phone.find(open().getWindow().getDecorView(), ShowcaseView.class);
		assertTrue(again == null || !again.isShowing());
	}

	@Test
	public void leavingTellsThePreferencesAndAccessibilityServices() throws Exception {
		// setup() without visible() is enough here. Leaving by pause and stop sends two messages,
		// which Phone.lastSent reads back by their target name.
		ActivityController<PCPActivity> controller = Robolectric.buildActivity(PCPActivity.class).setup();
		controller.pause().stop();
		CommunicationIntent reload = Phone.lastSent("userpreferences");
		// Only the event ids and the appname value are checked, exactly as the code sends them.
		assertEquals(1505, reload.getIdEvent());
		CommunicationIntent changed = Phone.lastSent("AccessibilityDispatcherService");
		assertEquals(7260, changed.getIdEvent());
		assertEquals("global", changed.getValue("appname"));
	}

	@Test
	public void theTickedProfileStaysTickedWhenThePanelOpensAgain() throws Exception {
		PCPActivity screen = open();
		addProfile(screen, "Trabajo");
		addProfile(screen, "Casa");
		// Each file gets its own name as content only after it is added, so the active file can
		// change only through the tick.
		own("Trabajo");
		own("Casa");
		// position() finds the row by name, so the test does not rely on list order.
		row(screen, position(screen, "Casa")).findViewById(R.id.checkBoxprofile1).performClick();
		assertActive(open(), "Casa");
	}

	@Test
	public void deletingARowAboveTheTickedOneKeepsTheTickedProfile() throws Exception {
		PCPActivity screen = open();
		own("General");
		// Four profiles, each with its own content, so the active file shows which one was copied.
		for (String name : new String[] {"Casa", "Parque", "Trabajo"}) {
			addProfile(screen, name);
			own(name);
		}
		row(screen, position(screen, "Parque")).findViewById(R.id.checkBoxprofile1).performClick();
		// Casa was added before Parque, so its row lies above the ticked one. Deleting it moves
		// Parque up a row, and both this panel and a new one must still show Parque ticked and
		// active. For example, if Parque sat at 2 and Casa at 1, Parque is at 1 afterwards and the
		// stored position must follow.
		row(screen, position(screen, "Casa")).findViewById(R.id.buttonprofile2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertActive(screen, "Parque");
		assertActive(open(), "Parque");

		// Deleting the ticked profile itself falls back to General, whose content becomes the
		// active file.
		row(screen, position(screen, "Parque")).findViewById(R.id.buttonprofile2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertActive(screen, "General");
	}

	@Test
	public void afterAnAddYesSelectsTheEditedProfile() throws Exception {
		// The controller is kept so the lifecycle can be replayed as if the user came back from
		// the editor.
		ActivityController<PCPActivity> controller = Robolectric.buildActivity(PCPActivity.class).setup().visible();
		PCPActivity screen = controller.get();
		addProfile(screen, "Casa");
		own("Casa");
		row(screen, position(screen, "Casa")).findViewById(R.id.buttonprofile1).performClick();
		// Coming back from the editor raises a dialog, and its positive button makes the edited
		// profile, here Casa, the ticked and active one.
		controller.pause().stop().restart().start().resume();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertActive(screen, "Casa");
	}

	@Test
	public void aNewProfileLeavesItsEditorWithBackAndKeepsTheEdit() throws Exception {
		PCPActivity screen = open();
		addProfile(screen, "Casa");
		row(screen, position(screen, "Casa")).findViewById(R.id.buttonprofile1).performClick();
		// The editor is built from the intent the panel started, so it gets the same profile
		// extra.
		ActivityController<EditProfileActivity> editor =
				Robolectric.buildActivity(EditProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
		// After one edit, Back finishes at once, and the edit reaches the file on pause, expected
		// as specialKeyBoardWhatsapp 0.
		editor.get().findViewById(R.id.checkHermesKeyboard).performClick();
		editor.get().onBackPressed();
		assertTrue(editor.get().isFinishing());
		editor.pause();
		assertEquals("0", EditProfileActivityTest.saved("Casa", "global", "specialKeyBoardWhatsapp"));
	}
}
