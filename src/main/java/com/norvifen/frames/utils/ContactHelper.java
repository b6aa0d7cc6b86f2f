/*
 * Reads and writes phone contacts through the Android ContactsContract provider. getContact takes
 * the first row the given URI returns and reads its _ID. It then runs four more queries keyed on
 * that id, for email, structured name, phone and postal address, and copies only non-null values
 * from the first row of each into a Contact. setPhoto looks up an existing photo data row for a
 * raw contact and either updates it or inserts a new one. Each cursor is closed once its first row
 * has been read.
 */
package com.norvifen.frames.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.norvifen.frames.vo.Contact;

public class ContactHelper {

	public static Contact getContact(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		Contact contactVO = null;
		// With no row for the URI the method returns null and runs none of the other queries.
		if (cursor.moveToFirst()) {
			contactVO = new Contact();
			final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			contactVO.setContactId(contactId);
			
			// gen the email address if there is one
			Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = "+ contactId, null, null);
			// Only the first email row is used when the contact has several.
			if (emailCursor.moveToFirst()) {
				final String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				if (email != null) {
					contactVO.setEmail(email);
				}
			}
			emailCursor.close();
			// gen the first and last name
		    Uri dataContentUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)), "data");
		    Cursor contactCursor = context.getContentResolver().query(
		            dataContentUri, null,
		            ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "=?",
		            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
		    
		    if (contactCursor.moveToFirst()) {
		    	final String firstName = contactCursor.getString(contactCursor.getColumnIndex(StructuredName.GIVEN_NAME));
		    	final String lastName = contactCursor.getString(contactCursor.getColumnIndex(StructuredName.FAMILY_NAME));
				if (firstName != null) {
					contactVO.setFirstName(firstName);
				}
				if (lastName != null) {
					contactVO.setLastName(lastName);
				}
		    }
		    contactCursor.close();
			
 
		    // gen the phone number if there is one
		    Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		    
		    // As with email, a contact with several numbers yields only the first.
		    if (phoneCursor.moveToFirst())
		    {
		    	final String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    	if (phone != null) {
					contactVO.setTelephone(phone);
				}
		    }
		    phoneCursor.close();
		    
		    // gen the address if there is one
		    Cursor addressCursor = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null,
		            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		    
		    if (addressCursor.moveToFirst()) {
		    	final String address = addressCursor.getString(addressCursor.getColumnIndex(
                        StructuredPostal.FORMATTED_ADDRESS));
		    	if (address != null) {
					contactVO.setAddress(address);
				}
		    }
		    addressCursor.close();
		}
		cursor.close();
		return contactVO;
	}
	
	/**
	 * Upserts the photo for one raw contact: photoRow stays -1 unless a photo data row already
	 * exists, and that sentinel picks insert over update.
	 */
	public static void setPhoto(ContentResolver cr, byte[] byteArray, String rawContactId) {
		ContentValues values = new ContentValues();
		int photoRow = -1;
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = " +
		rawContactId + " AND " + ContactsContract.Data.MIMETYPE + "=='" +
		ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,null, where,null, null);
		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);
		}
		cursor.close();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		// A value of 1 marks this photo as the primary one across the aggregated contact.
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
		values.put(ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		// Example: an existing photo row with _id 42 is rewritten in place through the clause _id
		// = 42, so the raw contact keeps one photo row instead of gaining another.
		if (photoRow >= 0) {
			cr.update(ContactsContract.Data.CONTENT_URI, values,
			ContactsContract.Data._ID + " = " + photoRow, null);
		} else {
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		}
}
