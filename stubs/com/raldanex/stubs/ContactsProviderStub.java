package com.raldanex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Keeps contacts (_id, display_name, has_phone_number) and phone rows (contact_id, number)
 * in SQLite and answers a contact URI (its last segment is the id) and the phone rows filtered by
 * the caller's selection. Tests register it; the app's manifest does not declare it.
 */
public class ContactsProviderStub extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
				+ " has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
		return true;
	}

	private static boolean isContact(Uri uri) {
		return "contacts".equals(uri.getPathSegments().get(0));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(isContact(uri) ? "contacts" : "phones", null, values);
		if (!isContact(uri))
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?",
					new Object[] { values.getAsLong("contact_id") });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (isContact(uri))
			return db.query("contacts", projection, "_id = ?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
