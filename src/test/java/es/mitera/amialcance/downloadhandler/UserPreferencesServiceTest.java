/*
 * Checks how UserPreferencesService handles preference events: the receiver passing a message on
 * unchanged, switching to a profile asset, replying with one section's keys, sending all
 * preferences to Orchestrator from a cached copy that only a reload refreshes, keeping
 * notification names in shared preferences, and falling back to profile06 when no file exists.
 * Each test starts from prepare's empty storage. prefs is the file the service reads in the
 * Download folder that prepare returns.
 */
package es.mitera.amialcance.downloadhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesServiceTest {

	private Application app;
	private File prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = new File(Phone.prepare(), "userPreferences.xml");
	}

	@Test
	public void receiverStartsTheServiceWithTheSameMessage() throws Exception {
		// send returns the intent the receiver started the service with. Decoding it shows the
		// event, the action and the params arrive exactly as they were sent.
		Intent started = Phone.send(Phone.request(1590, "k", "v"));
		CommunicationIntent got = CommunicationIntent.intentToCommunicationIntent(app, started);
		assertEquals(UserPreferencesService.class.getName(), started.getComponent().getClassName());
		assertEquals(1590, got.getIdEvent());
		assertEquals(77, got.getIdAction());
		assertEquals("v", got.getValue("k"));
	}

	@Test
	public void configureSwitchesToTheAssetProfileThenAsksForGlobal() throws Exception {
		// Event 1520 copies the named asset over the preferences file byte for byte.
		Phone.send(Phone.request(1520, "userpreferences", "profile03"));
		String expected = new String(app.getAssets().open("profile03.xml").readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(expected, new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8));
		// After switching, the service asks itself for the global section. The reply is routed to
		// AccessibilityDispatcherService with response event 7200.
		CommunicationIntent followUp = Phone.lastSent("userpreferences");
		assertEquals(UserPreferencesService.GET_APP_PREFERENCES, followUp.getIdEvent());
		assertEquals("global", followUp.getValue("appname"));
		assertEquals("7200", followUp.getValue("idEventResponse"));
		assertEquals("AccessibilityDispatcherService", followUp.getValue("idActionName"));
	}

	@Test
	public void appPreferencesGoToTheNamedActionWithEveryKey() throws Exception {
		Phone.profile("profile03.xml", "<value>grid</value>", "<value>bigImage</value>");
		// The reply goes to the action named by idActionName, with idEventResponse turned into the
		// event id: "4321" becomes 4321.
		Phone.send(Phone.request(1550, "appname", "global", "idActionName", "Caller", "idEventResponse", "4321"));
		CommunicationIntent reply = Phone.lastSent("Caller");
		assertEquals(4321, reply.getIdEvent());
		assertEquals(77, reply.getIdAction());
		assertEquals("bigImage", reply.getValue("contacttype"));
		assertEquals("1", reply.getValue("touchoverlay"));
		// Only the presence of these keys is checked, not their values.
		for (String key : new String[] {"contactdefault", "contactsize", "rowsgrid", "columnsgrid", "defaultpackage",
				"scanbar", "scancomp", "peripheral", "specialKeyBoardWhatsapp", "ttsactive"}) {
			assertTrue(key, reply.getValue(key) != null);
		}

		// A section missing from the file still gets a reply, which echoes appname and carries
		// none of the keys.
		Phone.send(Phone.request(1550, "appname", "nosection", "idActionName", "Caller", "idEventResponse", "4321"));
		reply = Phone.lastSent("Caller");
		assertEquals("nosection", reply.getValue("appname"));
		assertNull(reply.getValue("contacttype"));
	}

	@Test
	public void allPreferencesGoToOrchestratorAndReloadReadsTheFileAgain() throws Exception {
		Phone.profile("profile06.xml", "<value>com.whatsapp</value>", "<value>first.app</value>");
		Phone.send(Phone.request(1500));
		assertEquals("first.app", Phone.lastSent("Orchestrator").getValue("defaultpackage"));
		assertEquals(1500, Phone.lastSent("Orchestrator").getIdEvent());

		// The file changes, but 1500 still answers first.app, because the service serves the
		// preferences it cached. Only after 1505 does the next 1500 read second.app from disk.
		Phone.profile("profile06.xml", "<value>com.whatsapp</value>", "<value>second.app</value>");
		Phone.send(Phone.request(1500));
		assertEquals("first.app", Phone.lastSent("Orchestrator").getValue("defaultpackage"));
		Phone.send(Phone.request(1505));
		Phone.send(Phone.request(1500));
		assertEquals("second.app", Phone.lastSent("Orchestrator").getValue("defaultpackage"));
	}

	@Test
	public void selectPackageAnswersTheDefaultPackage() throws Exception {
		Phone.profile("profile06.xml", "<value>com.whatsapp</value>", "<value>org.example.chat</value>");
		Phone.send(Phone.request(1590));
		CommunicationIntent reply = Phone.lastSent("Orchestrator");
		assertEquals(1590, reply.getIdEvent());
		assertEquals("org.example.chat", reply.getValue("package"));
	}

	@Test
	public void whatsappNotificationsAreRememberedThenForgottenInThePreferencesFile() throws Exception {
		// 1560 adds a name to the notification set and 1565 removes it. Ana is added and removed,
		// and Bea stays.
		Phone.send(Phone.request(1560, "ContactNotification", "Ana"));
		Phone.send(Phone.request(1560, "ContactNotification", "Bea"));
		Phone.send(Phone.request(1565, "ContactNotification", "Ana"));
		// What a new process reads: the file, not this process's cached set.
		String file = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/es.amialcance.userpreferences.xml").toPath()));
		assertTrue(file, file.contains("<string>Bea</string>"));
		assertTrue(file, !file.contains("<string>Ana</string>"));
	}

	@Test
	public void withoutAPreferencesFileProfile06IsCopiedAndServed() throws Exception {
		// With no file, the first event copies profile06 into place and answers with that
		// profile's default package.
		assertTrue(!prefs.exists());
		Phone.send(Phone.request(1590));
		assertTrue(prefs.exists());
		assertEquals("com.whatsapp", Phone.lastSent("Orchestrator").getValue("package"));
	}
}
