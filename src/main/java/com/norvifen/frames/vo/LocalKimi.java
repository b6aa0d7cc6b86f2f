/*
 * Extends the id and name value with a parent id, four files in the app's files directory and a
 * row in the local_kimis table. File names are derived from kimiId by setFileNames, so changing
 * the id redirects every file read, write and delete. The directory is a static field shared by
 * all instances, set by the Context constructor, setFilePaths, save or delete(Context). save
 * inserts or updates the row, getKimi and findAll read rows back, and delete(Context) removes the
 * row, the favorite and the files.
 */
package com.norvifen.frames.vo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.sqlite.NorvifenDatabaseHelper;
import com.norvifen.frames.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalKimi extends Kimi implements Parcelable {

	/**
	 * Sets the shared static directory, which affects every instance, then derives the file names
	 * from the id.
	 */
	public LocalKimi(Context context, String kimiId) {
		this.kimiId = kimiId;
		LocalKimi.localPath = context.getFilesDir().getPath();
		setFileNames();

	}

	private static final String TAG = "LocalKimi";
	private String kimiFileName;
	private String renderedFileName;
	private String thumbFileName;
	private String largeThumbFileName;
	private String parentId;

	/**
	 * Static and null until a Context-taking constructor or method sets it; getBytes and saveBytes
	 * only log when it is still null and carry on.
	 */
	private static String localPath;


	/**
	 * For example, id "abc" gives "abc.kimi", "rendered_abc.jpg", "thumb_abc.jpg" and
	 * "large_thumb_abc.jpg". This must run again whenever kimiId changes.
	 */
	private void setFileNames() {
		kimiFileName = kimiId + ".kimi";
		renderedFileName = "rendered_" + kimiId + ".jpg";
		thumbFileName = "thumb_" + kimiId + ".jpg";
		largeThumbFileName = "large_thumb_" + kimiId + ".jpg";

	}

	private String getFilePath(String fileName) {
		return	localPath + File.separator + fileName;
	}

	/**
	 * Sizes the array from the file length and returns null on any IOException, such as a missing
	 * file. getThumb and getLargeThumb check for that null.
	 */
	private byte[] getBytes(String fileName) {
		if(localPath == null) {
			Log.e(TAG, "local path not yet initialized. (getbytes)");
		}

		byte[] bytes;
		BufferedInputStream bis = null;
		try {
			File file = new File(getFilePath(fileName));
			bis = new BufferedInputStream( new FileInputStream(file));
			bytes = new byte[(int) file.length()];
			bis.read(bytes, 0, (int) file.length());
			bis.close();
		} catch(IOException e) {
			Log.e(TAG, e.getMessage());
			bytes = null;
		} finally {
			try {
				if (bis != null) bis.close();
			} catch (IOException e) {
			}
		}

		return bytes;
	}

	/**
	 * Creates or truncates the file and writes the whole array; failures are only logged, so
	 * callers get no error back.
	 */
	private void saveBytes(byte[] bytes, String fileName) {
		if(localPath == null) {
			Log.e(TAG, "local path not yet initialized.");
		}

		File file = new File(getFilePath(fileName));

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
		} catch (IOException e) {
				Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}

	}


	/**
	 * A failed delete, for example of a file that was never written, is only logged.
	 */
	private void deleteFile(String filename) {
		File file = new File(getFilePath(filename));
		boolean didWork = file.delete();
		if(!didWork) {
			Log.e(TAG, "Attempted to delete " + filename + " but failed.");
		}
	}

	public byte[] getKimiData() {
		return getBytes(kimiFileName);
	}

	/**
	 * Null when the file can't be read; BitmapFactory also returns null for bytes that are not a
	 * decodable image.
	 */
	public Bitmap getThumb() {

		byte[] bytes = getBytes(thumbFileName);
		Bitmap bitmap = null;
		if(bytes != null) {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			Log.e(TAG, "Thumb " + thumbFileName + " failed to op initialize");
		}
		return bitmap;
	}

	public byte[] getRendered() {
		return getBytes(renderedFileName);
	}


	@Override
	public String getKimiName() {
		return kimiName;
	}

	@Override
	public String getKimiId() {
		return kimiId;
	}

	public String getKimiParentId() {
		return parentId;
	}


	public Bitmap getLargeThumb() {

		byte[] bytes = getBytes(largeThumbFileName);
		Bitmap bitmap = null;
		if(bytes != null) {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			Log.e(TAG, "Large thumb " + largeThumbFileName + " failed to op initialize");
		}
		return bitmap;
	}

	public void setKimiData(byte[] data) {
		saveBytes(data, kimiFileName);
	}

	public void setKimiParentId(String id) {
		this.parentId = id;
	}


	public void setThumb(byte[] thumb) {
		saveBytes(thumb, thumbFileName);
	}

	public void setLargeThumb(byte[] largeThumb) {
		saveBytes(largeThumb, largeThumbFileName);
	}

	public void setRendered(byte[] render) {
		saveBytes(render, renderedFileName);
	}

	/**
	 * The override keeps file names in step with the id; code that assigns kimiId directly, as the
	 * constructors do, must call setFileNames itself.
	 */
	@Override
	public void setKimiId(String kimiId) {
		this.kimiId = kimiId;
		setFileNames();
	}

	@Override
	public void setKimiName(String kimiName) {
		this.kimiName = kimiName;
	}

	public void setFilePaths(Context context) {
		LocalKimi.localPath = context.getFilesDir().getPath();
	}

	/**
	 * Removes only the four files and leaves the database row and favorite in place;
	 * delete(Context) removes all three.
	 */
	public void delete() {

		deleteFile(kimiFileName);
		deleteFile(renderedFileName);
		deleteFile(thumbFileName);
		deleteFile(largeThumbFileName);

	}

	/**
	 * With willOverwrite false it inserts a row under a new suffixed id; with true it updates the
	 * row matching the current id, changing nothing if none matches. Exceptions are logged, not
	 * thrown, and no file contents are written here.
	 */
	public void save(Context context, boolean willOverwrite) {

		if(localPath == null) {
			localPath = context.getFilesDir().getPath();
		}

		SQLiteDatabase writeableDatabase = null;

           try {
               NorvifenDatabaseHelper dbHelper = new NorvifenDatabaseHelper(context, null);

               writeableDatabase = dbHelper.getWritableDatabase();

		if(!willOverwrite) {
			// find the first free "<kimiId>_<n>" id
			int counter = 0;
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor c = db.rawQuery(
					"select * from local_kimis where kimiId=?"
					, new String[]{kimiId + "_" + counter});

			// Example: for kimiId "k" with rows "k_0" and "k_1" present, the loop stops at counter
			// 2 and the new id is "k_2".
			while(c.getCount() > 0) {
				counter += 1;
				c.close();
				c = db.rawQuery(
						"select * from local_kimis where kimiId=?"
						, new String[]{kimiId + "_" + counter});
			}
			c.close();

			// setKimiId also renames the four files, so files saved before this call stay under
			// the old id's names.
			this.setKimiId(kimiId + "_" + counter);

	                ContentValues values = new ContentValues();
	                values.put("kimiId", kimiId);
	                values.put("kimiName", kimiName);
	                values.put("parentId", parentId);

	                writeableDatabase.insert(
	                		 "local_kimis",
	                         null,
	                         values);
	                db.close();
		} else {
		        ContentValues values = new ContentValues();
            values.put("kimiId", kimiId);
            values.put("kimiName", kimiName);
            values.put("parentId", parentId);

            String[] whereArgs = new String[]{kimiId};
            // The id itself is the match key, so an update never changes kimiId.
            writeableDatabase.update("local_kimis", values, "kimiId=?", whereArgs );
		}

           } catch (Exception e) {

               Log.e(TAG, e.getMessage());

           } finally {
           	if(writeableDatabase != null) {
           		writeableDatabase.close();
           	}
           }

	}

	/**
	 * Deletes the row first; a database exception is logged and does not stop the favorite and
	 * file removal below.
	 */
	public void delete(Context context) {
		if(localPath == null) {
			localPath = context.getFilesDir().getPath();
		}

		SQLiteDatabase writeableDatabase = null;

            try {
                NorvifenDatabaseHelper dbHelper = new NorvifenDatabaseHelper(context, null);

                // Gets the data repository in write mode
                writeableDatabase = dbHelper.getWritableDatabase();

  		        int deleted = writeableDatabase.delete(
  		             "local_kimis",
  		             "kimiId=?",
  		             new String[]{kimiId});

  		        // Zero when no row had this id.
  		        Log.d(TAG, "deleted " + deleted + " rows.");

            } catch (Exception e) {

                Log.e(TAG, e.getMessage());

            } finally {
            	if(writeableDatabase != null) {
            		writeableDatabase.close();
            	}
            }

		FavoritesService.getInstance(context).removeFavorite(kimiId);
		deleteFile(kimiFileName);
		deleteFile(renderedFileName);
		deleteFile(thumbFileName);
		deleteFile(largeThumbFileName);


	}

    /**
     * Reads the array in writeToParcel order and then derives file names, since the fields are
     * assigned directly. localPath is not set here, so it relies on an earlier Context-based call.
     */
    public LocalKimi(Parcel source) {

        String[] data = new String[3];

        source.readStringArray(data);

        // please don't change the order unless you really mean it :)
        kimiId = data[0];
        kimiName = data[1];
        parentId = data[2];
        setFileNames();

    }


    /**
     * Always returns an object; if no row matches, name and parent id stay null. Indices 1 and 2
     * follow queryColumns, with the id at 0. Query exceptions propagate, unlike in save.
     */
    public static LocalKimi getKimi(Context context, String kimiId) {

    	LocalKimi returnKimi = new LocalKimi(context, kimiId);
    	SQLiteDatabase db = null;
        try {
            NorvifenDatabaseHelper dbHelper = new NorvifenDatabaseHelper(context, null);

            String tableName = 	"local_kimis";
            String[] queryColumns = {
            			"kimiId",
            			"kimiName",
            			"parentId"
            		};
            String selection = 	"kimiId=?";
            String[] selectionArgs = {kimiId};
            String groupBy = null;			//None
            String having = null;			//None
            String orderBy = null;			//None

            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, queryColumns, selection, selectionArgs, groupBy, having, orderBy);

            boolean success = cursor.moveToFirst();

            if(success) {
            	returnKimi.setKimiName(cursor.getString(1));
            	returnKimi.setKimiParentId(cursor.getString(2));
            }
            cursor.close();

        } finally {
        	if(db != null) {
        		db.close();
        	}
        }

        return returnKimi;

    }

    /**
     * Because of "select *", the indices depend on the table's column order, with kimiId, kimiName
     * and parentId at positions 1 to 3. An empty table gives an empty list.
     */
    public static List<Kimi> findAll(Context context) {

    	List<Kimi> returnKimis = new ArrayList<Kimi>();
    	SQLiteDatabase db = null;
        try {
            NorvifenDatabaseHelper dbHelper = new NorvifenDatabaseHelper(context, null);

            db = dbHelper.getReadableDatabase();
            String sql = "select * from local_kimis";
            Cursor cursor = db.rawQuery(sql, null);

            while(cursor.moveToNext()) {
            	LocalKimi kimi = new LocalKimi(context, cursor.getString(1));
            	kimi.setKimiName(cursor.getString(2));
            	kimi.setKimiParentId(cursor.getString(3));
            	returnKimis.add(kimi);
            }
            cursor.close();

        } finally {
        	if(db != null) {
        		db.close();
        	}
        }

        return returnKimis;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor: id, name, parent id.
		dest.writeStringArray(new String[]{kimiId, kimiName, parentId});
	}

    /**
     * Hides Kimi's CREATOR, so a LocalKimi is rebuilt with all three fields and its file names.
     */
    public static final Parcelable.Creator<LocalKimi> CREATOR
            = new Parcelable.Creator<LocalKimi>() {

        @Override
        public LocalKimi createFromParcel(Parcel source) {
            return new LocalKimi(source);
        }

        @Override
        public LocalKimi[] newArray(int size) {
            return new LocalKimi[size];
        }
    };



}
