/*
 * Looks up one field of a contact by exact display name, and inserts new contacts through the
 * ContentResolver. Both lookups go through firstValue, which queries one column and returns the
 * first row's value or an empty string, so callers never get null. addContact inserts a raw
 * contact first, then two data rows that point to its id.
 */
package es.mitera.amialcance.downloadhandler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * Looks up and adds contacts in the phone's contacts provider.
 */
public class RequestContactData {

	/** The first phone number of the contact with that display name, or "" when there is none. */
	public String getNumberByName(String name, Context ctx) {
		return firstValue(ctx, Phone.CONTENT_URI, Phone.NUMBER, name);
	}

	/** The first e-mail address of the contact with that display name, or "" when there is none. */
	public String getMailByName(String name, Context ctx) {
		return firstValue(ctx, Email.CONTENT_URI, Email.ADDRESS, name);
	}

	private String firstValue(Context ctx, Uri uri, String column, String name) {
		String value = "";
		// The name is passed as a selection argument, so quotes in it match literally. When two
		// contacts share a display name, only the first row returned is used, and no sort order is
		// given.
		Cursor cur = ctx.getContentResolver().query(uri, new String[] {column}, Contacts.DISPLAY_NAME + " = ?",
				new String[] {name}, null);
		if (cur != null) {
			// A null cell counts as no row, so the result stays "".
			if (cur.moveToFirst() && cur.getString(0) != null) {
				value = cur.getString(0);
			}
			cur.close();
		}
		return value;
	}

	/** Inserts a phone contact, with no account, holding the name and the mobile number. */
	public void addContact(Context ctx, String name, String number) {
		ContentResolver cr = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		// A null account type and name make a raw contact kept only on the phone, not linked to
		// any sync account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		// parseId reads the new row id from the returned URI. Both data rows below need that id,
		// so this insert must come first.
		long rawContactId = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, values);

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
