/*
 * Tests ContactPickerActivity in its newgrid, grid and bigImage modes. It covers which contacts
 * and WhatsApp groups are listed and in what order, paging, the message sent to Orchestrator on a
 * tap, the pending badge, loading off the main thread, and the group menu. setUp clears the
 * preferences that hold the WhatsAppGroup and notificationWhatsapp sets, so no test sees another's
 * groups. open sends ids 1580 and 31 and a size of 0.3 with the given grid shape.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerActivityTest {

	private Application app;
	private SharedPreferences shared;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.prepare();
		Phone.contacts();
		shared = app.getSharedPreferences("es.amialcance.userpreferences", 0);
		shared.edit().clear().commit();
	}

	private ContactPickerActivity open(String type, int rows, int columns) {
		Intent intent = new Intent(app, ContactPickerActivity.class);
		intent.putExtra("idEvent", 1580);
		intent.putExtra("idAction", 31);
		intent.putExtra("contacttype", type);
		intent.putExtra("contactsize", 0.3f);
		intent.putExtra("rowsgrid", rows);
		intent.putExtra("columnsgrid", columns);
		ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	/**
	 * Depth-first walk that collects Buttons in child order, so names() follows the layout order.
	 * A Button's insides are not visited.
	 */
	public static List<Button> buttons(View view) {
		List<Button> found = new ArrayList<Button>();
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/** Every text shown under the view. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// TextView is tested first, so Buttons and EditTexts, which extend it, are collected as
		// texts too.
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private static List<String> names(View view) {
		List<String> names = new ArrayList<String>();
		for (Button b : buttons(view)) {
			names.add(b.getText().toString());
		}
		return names;
	}

	/**
	 * First Button whose text matches exactly, or null; a click on a missing name then fails with
	 * NullPointerException.
	 */
	private static Button named(View view, String name) {
		for (Button b : buttons(view)) {
			if (b.getText().toString().equals(name)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The lowercase name listed first shows that sorting ignores case. The contact under the SIM
	 * account type is left out. A tap sends the name, the number and group "0" with the launch
	 * ids, then closes the picker.
	 */
	@Test
	public void newGridShowsPhoneContactsAndGroupsAndSendsTheTap() throws Exception {
		new RequestContactData().addContact(app, "Carlos", "699000111");
		new RequestContactData().addContact(app, "ana", "600111222");
		Phone.accountContact("Sim Contact", "600999999", "com.android.contacts.sim");
		shared.edit().putStringSet("WhatsAppGroup", new HashSet<String>(Arrays.asList("Familia"))).commit();

		ContactPickerActivity picker = open("newgrid", 5, 3);
		View grid = picker.findViewById(R.id.linearLayoutNewGrid);
		assertEquals(Arrays.asList("ana", "Carlos", "Familia"), names(grid));

		named(grid, "Carlos").performClick();
		CommunicationIntent sent = Phone.lastSent("Orchestrator");
		assertEquals(1580, sent.getIdEvent());
		assertEquals(31, sent.getIdAction());
		assertEquals("Carlos", sent.getValue("contact"));
		assertEquals("699000111", sent.getValue("number"));
		assertEquals("0", sent.getValue("group"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void gridPagesWithANextButtonAndGoesBackToTheStart() throws Exception {
		// Five contacts on a 2 × 2 page: three cells hold contacts and the fourth is the next-page
		// button, whose label ends in "s contactos". Page two holds the last two and a return
		// button.
		for (String name : new String[] {"A1", "A2", "A3", "A4", "A5"}) {
			new RequestContactData().addContact(app, name, "6" + name);
		}
		ContactPickerActivity picker = open("grid", 2, 2);
		View grid = picker.findViewById(R.id.linearLayoutGrid);
		List<String> page = names(grid);
		assertEquals(Arrays.asList("A1", "A2", "A3"), page.subList(0, 3));
		assertTrue(page.get(3).endsWith("s contactos"));

		named(grid, page.get(3)).performClick();
		grid = picker.findViewById(R.id.linearLayoutGrid);
		assertEquals(Arrays.asList("A4", "A5", "Volver al inicio"), names(grid));

		named(grid, "Volver al inicio").performClick();
		assertEquals(page, names(picker.findViewById(R.id.linearLayoutGrid)));

		// On page two, the back key returns to page one instead of closing the picker.
		named(picker.findViewById(R.id.linearLayoutGrid), page.get(3)).performClick();
		picker.onBackPressed();
		assertEquals(page, names(picker.findViewById(R.id.linearLayoutGrid)));
		assertFalse(picker.isFinishing());
	}

	/** The load is held on its thread: the new grid comes once it ends, or ends without a provider. */
	@Test
	public void newGridWaitsForTheLoadWithoutHoldingTheScreen() throws Exception {
		new RequestContactData().addContact(app, "Ana", "600111222");
		final List<Runnable> load = new ArrayList<Runnable>();
		// AsyncTask work is stored instead of run, and a separate thread runs it after 3 s. open
		// returning with no grid shows that the main thread was not blocked.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		Thread later = new Thread(() -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
			load.get(0).run();
		});
		later.start();
		ContactPickerActivity picker = open("newgrid", 5, 3);
		assertNull(picker.findViewById(R.id.linearLayoutNewGrid));
		later.join();
		// Advances the paused looper, so the posted result and any delayed UI work get processed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Arrays.asList("Ana"), names(picker.findViewById(R.id.linearLayoutNewGrid)));

		// With the executor back to normal and no contacts provider left, the load must still end:
		// the grid is empty and the next button shows.
		ShadowPausedAsyncTask.reset();
		ShadowContentResolver.reset();
		picker = open("newgrid", 5, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(names(picker.findViewById(R.id.linearLayoutNewGrid)).isEmpty());
		assertTrue(picker.findViewById(R.id.nextgrid).isShown());
	}

	/** Eight phone contacts and two groups, paged 2 x 2 on a portrait phone: every cell and page button shows whole. */
	@Test
	@Config(qualifiers = "port")
	public void everyCellOfAGridPageShowsOnAPortraitPhone() throws Exception {
		// Ten entries are more than one 2 × 2 page in both modes, so each mode shows four buttons.
		// Every button, including newgrid's separate next and back buttons, must fit fully on
		// screen.
		for (int i = 1; i <= 8; i++) {
			new RequestContactData().addContact(app, "C" + i, "60000000" + i);
		}
		shared.edit().putStringSet("WhatsAppGroup", new HashSet<String>(Arrays.asList("Familia", "Trabajo"))).commit();
		List<Button> shown = buttons(open("grid", 2, 2).findViewById(R.id.linearLayoutGrid));
		assertEquals(4, shown.size());
		ContactPickerActivity newGrid = open("newgrid", 2, 2);
		shown.addAll(buttons(newGrid.findViewById(R.id.linearLayoutNewGrid)));
		assertEquals(8, shown.size());
		shown.add((Button) newGrid.findViewById(R.id.nextgrid));
		shown.add((Button) newGrid.findViewById(R.id.backgrid));
		for (Button cell : shown) {
			Rect onScreen = new Rect();
			// The visible rectangle equals the view's own size only when nothing is clipped;
			// height above 0 rules out a collapsed view.
			assertTrue(cell.getText() + " " + onScreen, cell.getGlobalVisibleRect(onScreen)
					&& onScreen.width() == cell.getWidth() && onScreen.height() == cell.getHeight() && cell.getHeight() > 0);
		}
	}

	@Test
	public void aPendingWhatsappNameShowsTheBadgeUntilTapped() throws Exception {
		new RequestContactData().addContact(app, "Ana", "600111222");
		new RequestContactData().addContact(app, "Bea", "600333444");
		// A name in notificationWhatsapp gets a badge. Tapping it sends the message and removes
		// the name from the set.
		shared.edit().putStringSet("notificationWhatsapp", new HashSet<String>(Arrays.asList("Ana"))).commit();
		ContactPickerActivity picker = open("grid", 5, 3);
		View grid = picker.findViewById(R.id.linearLayoutGrid);
		assertTrue(badge(named(grid, "Ana")));
		assertTrue(!badge(named(grid, "Bea")));

		named(grid, "Ana").performClick();
		assertEquals("600111222", Phone.lastSent("Orchestrator").getValue("number"));
		assertTrue(!shared.getStringSet("notificationWhatsapp", null).contains("Ana"));
	}

	private static boolean badge(Button button) {
		// Index 2 is the right compound drawable and index 3 the bottom one; either one counts as
		// the badge.
		return button.getCompoundDrawables()[2] != null || button.getCompoundDrawables()[3] != null;
	}

	@Test
	public void bigImageListSendsTheTappedContactOrGroup() throws Exception {
		new RequestContactData().addContact(app, "Ana", "600111222");
		shared.edit().putStringSet("WhatsAppGroup", new HashSet<String>(Arrays.asList("Familia"))).commit();
		ContactPickerActivity picker = open("bigImage", 0, 0);
		ListView list = (ListView) picker.findViewById(R.id.listacontactos);
		// Row 0 is the phone contact, sent as group "0"; row 1 is the stored group, sent as group
		// "1".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CommunicationIntent sent = Phone.lastSent("Orchestrator");
		assertEquals("Ana", sent.getValue("contact"));
		assertEquals("600111222", sent.getValue("number"));
		assertEquals("0", sent.getValue("group"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Familia", Phone.lastSent("Orchestrator").getValue("contact"));
		assertEquals("1", Phone.lastSent("Orchestrator").getValue("group"));
	}

	@Test
	public void menuAddsAGroupIgnoringAnEmptyNameAndDeletesTheGroups() throws Exception {
		ContactPickerActivity picker = open("grid", 5, 3);
		// An empty name is ignored, so the set stays absent. After deletegroups, the set exists
		// but is empty, and the grid shows nothing.
		addGroup(picker, "");
		assertNull(shared.getStringSet("WhatsAppGroup", null));
		addGroup(picker, "Amigos");
		assertEquals(Arrays.asList("Amigos"), names(picker.findViewById(R.id.linearLayoutGrid)));

		picker.onOptionsItemSelected(new RoboMenuItem(R.id.deletegroups));
		assertTrue(shared.getStringSet("WhatsAppGroup", null).isEmpty());
		assertTrue(names(picker.findViewById(R.id.linearLayoutGrid)).isEmpty());
	}

	private static void addGroup(ContactPickerActivity picker, String name) {
		picker.onOptionsItemSelected(new RoboMenuItem(R.id.addgroup));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the dialog's handling and the grid rebuild finish before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
