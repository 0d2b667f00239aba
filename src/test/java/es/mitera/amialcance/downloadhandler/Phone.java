/*
 * Gives Robolectric the phone state the app expects: external storage under one fixed folder, the
 * suite's other packages installed, a contacts provider, preferences files written from assets,
 * and a UserPreferencesService that runs when its receiver starts it. Tests call prepare first,
 * because it wipes storage and forgets both the running service and the service's static cache.
 * request, send and lastSent then form the request and reply loop: request builds a message, send
 * broadcasts it and drives the started service until everything is idle, and lastSent decodes the
 * newest broadcast to an action. The remaining helpers start screens, read toasts and find views.
 */
package es.mitera.amialcance.downloadhandler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import standin.contacts.ContactsProviderStandIn;

/** Makes the host look like the phone the app runs on. */
public final class Phone {

	/**
	 * One service per simulated process. send creates it on the first message after prepare and
	 * reuses it afterwards, so its state carries across sends until prepare sets this back to
	 * null.
	 */
	private static ServiceController<UserPreferencesService> service;
	/**
	 * Start ids only grow over the whole run, so each start command gets a new one, as the system
	 * gives them.
	 */
	private static int startId;

	/** The phone's storage keeps one path for the whole run, as the app's static paths expect. */
	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	/**
	 * An empty external storage holding the public folders, as on a phone, with its Download
	 * folder, and the suite's orchestrator and buttonsinterface apps installed.
	 */
	public static File prepare() throws Exception {
		// Any files left by the previous test are removed before storage is pointed at the folder
		// again.
		delete(SDCARD);
		// Both the storage root and the public root point at SDCARD.
		// getExternalStoragePublicDirectory(DIRECTORY_PICTURES) therefore resolves to
		// SDCARD/Pictures, the same folder the camera and gallery tests build from the root.
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD.toPath());
		// A new process: no service running and nothing cached.
		service = null;
		// The service's static userpreferences field is cleared by reflection, so preferences read
		// in an earlier test are not served again.
		Field cache = UserPreferencesService.class.getDeclaredField("userpreferences");
		cache.setAccessible(true);
		cache.set(null, null);
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		// The shadow package manager records these package names, so lookups of them find an
		// installed package.
		install("es.mitera.amialcance.orchestrator");
		install("es.mitera.amialcance.buttonsinterface");
		return download;
	}

	/** Broadcasts to "userpreferences" and runs the service the receiver starts, as the system would. */
	public static Intent send(CommunicationIntent message) {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast only reaches the receiver once the main looper runs. The receiver must
		// start the service, because the next started-service intent is taken as the message's.
		message.sendEvent(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (service == null) {
			// The service is created only once. Later sends deliver further start commands to the
			// same instance.
			service = Robolectric.buildService(UserPreferencesService.class, started).create();
		}
		service.withIntent(started).startCommand(0, ++startId);
		// Work the service posted to other loopers is run first, then the main looper again, so
		// replies posted back to it are broadcast before send returns.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	public static CommunicationIntent request(int idEvent, String... params) throws Exception {
		// Every request goes to userpreferences with action id 77, which the tests expect to see
		// echoed in the replies.
		CommunicationIntent message = new CommunicationIntent(RuntimeEnvironment.getApplication(), "userpreferences", idEvent, 77);
		// params are read as key and value pairs. For example, request(1585, "contact", "Ana")
		// sets contact=Ana, and an odd count throws on the missing value.
		for (int i = 0; i < params.length; i += 2) {
			message.setParams(params[i], params[i + 1]);
		}
		return message;
	}

	/** The last message the app broadcast to that action. */
	public static CommunicationIntent lastSent(String action) throws Exception {
		// The shadow lists every broadcast of the test in the order it was sent. Scanning from the
		// end returns the newest one for the action, or null if there is none.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return CommunicationIntent.intentToCommunicationIntent(RuntimeEnvironment.getApplication(), sent.get(i));
			}
		}
		return null;
	}

	/** Writes the active preferences file from a profile asset with one value changed. */
	public static void profile(String asset, String from, String to) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The whole asset is read as UTF-8, and every occurrence of from is replaced. If from is
		// absent, the asset is written unchanged.
		String xml = new String(app.getAssets().open(asset).readAllBytes(), StandardCharsets.UTF_8);
		// This is the same Download folder that prepare creates and returns, so prepare must run
		// before this.
		File prefs = new File(Environment.getExternalStorageDirectory(), "Download/userPreferences.xml");
		Files.write(prefs.toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** The phone's contacts, held by the stand-in provider. */
	public static void contacts() {
		// ContactsProviderStandIn is registered under the contacts authority, so the app's
		// resolver queries on contacts URIs reach it.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
	}

	/** A contact kept on an account, such as the SIM card's. */
	public static void accountContact(String name, String number, String accountType) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_TYPE, accountType);
		// The id at the end of the returned URI is the new raw contact's id, and the name and
		// number rows hang from it.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));
		data(id, StructuredName.CONTENT_ITEM_TYPE, name);
		data(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
	}

	public static void data(long rawContactId, String mimetype, String value) {
		ContentValues values = new ContentValues();
		// Each call adds one Data row, with its value in DATA1, for the given raw contact and MIME
		// type.
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** Starts a screen as the app starts it, with string extras, and shows it. */
	public static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup runs the screen up to resumed, and visible attaches its window so clicks reach the
		// views. Idling then runs whatever the screen posted while starting.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The text of the app's latest toast, which shows it in a TextView of its own. */
	public static String toast() {
		// getLatestToast gives null when no toast has been shown. The cast holds only for toasts
		// whose view is a TextView.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The first view of that type under the view, or null. */
	public static View find(View view, Class<?> type) {
		// The search is depth first: the view itself, then each child's subtree in order. The
		// first match wins.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void install(String pkg) {
		// A PackageInfo with only the package name set is enough for the package to count as
		// installed.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
