/*
 * Sends contact events to the user preferences service and checks its replies against contacts
 * held in the content provider that Phone registers. Each test starts from the state setUp builds:
 * empty storage, one contact, Ana, with number 600111222, and a preferences file from
 * profile06.xml in which every <value>null</value> becomes <value>Ana</value>, so Ana is the
 * default contact. Requests go in through Phone.send, and replies are read back with
 * Phone.lastSent by the action they were broadcast to. Only the newest matching broadcast is seen,
 * so a later send hides an earlier reply.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's contact events, answered from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// prepare has to come first. It empties storage, creates the Download folder that profile
		// writes into, and clears the service's cached preferences so that the new file is read.
		Phone.prepare();
		Phone.contacts();
		// Ana is added through the app's own RequestContactData, so the lookups read a contact
		// stored the way the app stores them.
		new RequestContactData().addContact(app, "Ana", "600111222");
		Phone.profile("profile06.xml", "<value>null</value>", "<value>Ana</value>");
	}

	@Test
	public void selectContactAnswersTheDefaultContactOrOpensThePicker() throws Exception {
		// With a default contact in the preferences, event 1580 is answered straight away to
		// Orchestrator.
		Phone.send(Phone.request(1580));
		assertEquals("Ana", Phone.lastSent("Orchestrator").getValue("contact"));

		// prepare again deletes the preferences file and the cache. The service falls back to
		// profile06 as shipped, which has no default contact, so it opens the picker with the
		// event, the action id 77 and the profile's grid settings.
		Phone.prepare();
		Phone.send(Phone.request(1580));
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(1580, picker.getIntExtra("idEvent", 0));
		assertEquals(77, picker.getIntExtra("idAction", 0));
		assertEquals("newgrid", picker.getStringExtra("contacttype"));
		// The float extra is compared within a small tolerance rather than exactly.
		assertEquals(0.3f, picker.getFloatExtra("contactsize", 0), 0.0001);
		assertEquals(5, picker.getIntExtra("rowsgrid", 0));
		assertEquals(3, picker.getIntExtra("columnsgrid", 0));
	}

	@Test
	public void selectContactNumberAnswersTheDefaultContactsNumber() throws Exception {
		Phone.send(Phone.request(1595));
		CommunicationIntent reply = Phone.lastSent("Orchestrator");
		assertEquals(1595, reply.getIdEvent());
		assertEquals("600111222", reply.getValue("number"));
	}

	@Test
	public void numberByNameOrAskForTheDefault() throws Exception {
		Phone.send(Phone.request(1585, "contact", "Ana"));
		assertEquals("600111222", Phone.lastSent("Orchestrator").getValue("number"));

		// An unknown name is not answered. The service asks itself for the default contact's
		// number with event 1595 and keeps the request's action id.
		Phone.send(Phone.request(1585, "contact", "Nadie"));
		CommunicationIntent ask = Phone.lastSent("userpreferences");
		assertEquals(1595, ask.getIdEvent());
		assertEquals(77, ask.getIdAction());
	}

	@Test
	public void mailByNameOrSayItAndAskForTheDefault() throws Exception {
		// The account type is null. The email row is attached to raw contact 2, the id the test
		// expects Bea to get after Ana.
		Phone.accountContact("Bea", "600333444", null);
		Phone.data(2, Email.CONTENT_ITEM_TYPE, "bea@example.org");
		Phone.send(Phone.request(1587, "contact", "Bea"));
		assertEquals("bea@example.org", Phone.lastSent("Orchestrator").getValue("email"));

		Phone.send(Phone.request(1587, "contact", "Nadie"));
		// An unknown name is spoken through ttsservice, and the default is then requested with
		// 1595.
		assertTrue(Phone.lastSent("ttsservice").getValue("text").contains("Nadie"));
		assertEquals(1595, Phone.lastSent("userpreferences").getIdEvent());
	}

	@Test
	public void addContactNeedsNameAndNumber() throws Exception {
		// Event 1570 with only a name adds nothing, so the number lookup returns an empty string.
		Phone.send(Phone.request(1570, "name", "Carlos"));
		assertEquals("", new RequestContactData().getNumberByName("Carlos", app));

		Phone.send(Phone.request(1570, "name", "Carlos", "number", "699000111"));
		// The added contact is checked through the service's own lookup, event 1585.
		Phone.send(Phone.request(1585, "contact", "Carlos"));
		assertEquals("699000111", Phone.lastSent("Orchestrator").getValue("number"));
	}
}
