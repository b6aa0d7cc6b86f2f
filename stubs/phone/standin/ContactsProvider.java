// Stand-in for the phone's contacts provider (a device, not rebuilt): a small contacts store, one
// raw contact per contact, answering the contacts and data URIs the app queries from its own
// tables. The Phone application registers it for ContactsContract.AUTHORITY.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.List;

/**
 * Unlike the platform provider, no contacts permission is checked and data lives only in memory.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("create table contacts (_id integer primary key autoincrement, display_name text)");
		mDb.execSQL("create table data (_id integer primary key autoincrement, contact_id integer, "
				+ "raw_contact_id integer, mimetype text, data1 text, data2 text, data3 text, data15 blob, "
				+ "is_super_primary integer)");
		return true;
	}

	/**
	 * contacts, contacts/<id>, contacts/<id>/data, data, and data/emails, phones or postals.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(path.get(0));
		if (path.get(0).equals("contacts") && path.size() > 1) {
			builder.setTables(path.size() > 2 ? "data" : "contacts");
			builder.appendWhere((path.size() > 2 ? "contact_id = " : "_id = ") + Long.parseLong(path.get(1)));
		} else if (path.get(0).equals("data") && path.size() > 1) {
			builder.appendWhere("mimetype = ");
			builder.appendWhereEscapeString(path.get(1).equals("emails") ? Email.CONTENT_ITEM_TYPE
					: path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE);
		}
		return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("data") && !values.containsKey("contact_id")) {
			// The raw contact id doubles as contact id; the platform aggregates contacts itself.
			values.put("contact_id", values.getAsLong("raw_contact_id"));
		}
		return ContentUris.withAppendedId(uri, mDb.insert(table, "_id", values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update and delete ignore any id in the URI, unlike the platform provider.
		return mDb.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The platform returns each URI's MIME type.
		return null;
	}
}
