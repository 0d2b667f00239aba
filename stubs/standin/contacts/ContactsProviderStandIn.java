// Stand-in for the phone's contacts database, which the host (Robolectric) does not have.
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the phone's contacts database (authority com.android.contacts), which the host
 * does not have. It keeps raw contacts and their data rows in an in-memory SQLite database and
 * answers the queries and inserts the app makes: contacts with display name, photo and has-phone
 * flag; phone numbers; e-mail addresses; raw contacts with their account. One raw contact is one
 * contact. Tests and the start register it with Robolectric.
 */
public class ContactsProviderStandIn extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final int EMAILS = 3;
	private static final int RAW_CONTACTS = 4;
	private static final int DATA = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
				// Every contact here has a null photo thumbnail, and each raw contact is its own
				// contact; the real provider gives photos and joins raw contacts into contacts.
				db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
						+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
						+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
						+ " NULL AS photo_thumb_uri,"
						+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
				db.execSQL("CREATE VIEW raw_contacts_view AS SELECT _id, _id AS contact_id, account_name,"
						+ " account_type FROM raw_contacts");
				db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
						+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
						+ " d.data2 AS data2, c.display_name AS display_name"
						+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case RAW_CONTACTS:
			return db.query("raw_contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return queryData(db, Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
		case EMAILS:
			return queryData(db, Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private Cursor queryData(SQLiteDatabase db, String mimetype, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = mimetype;
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return db.query("data_view", projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, values));
		case DATA:
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the real provider, which gives the MIME type of its
		// content URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, unlike the real provider, which updates the
		// matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero rows, unlike the real provider, which removes the
		// matching rows.
		return 0;
	}
}
