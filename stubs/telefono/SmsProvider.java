/*
 * Stand-in for the phone's SMS store (authority sms), for the app run under Robolectric: one
 * in-memory SQLite table of messages; type 1 is a received message, as on the phone.
 */
package telefono;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends ContentProvider {

    public static final Uri SMS = Uri.parse("content://sms");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, "
                + "type INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://sms/inbox: the received messages only, newest first unless told otherwise.
        if ("inbox".equals(uri.getLastPathSegment())) {
            selection = "type = 1" + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("sms", projection, selection, selectionArgs, null, null,
                sortOrder == null ? "date DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(SMS, db.insert("sms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // content://sms/<id>: that message.
        return db.delete("sms", "_id = ?", new String[] { uri.getLastPathSegment() });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
