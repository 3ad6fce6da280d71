/*
 * Stand-in for the phone's contacts store (authority com.android.contacts), for the app run under
 * Robolectric: one in-memory SQLite table of data rows, answering the app's own queries.
 */
package telefono;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.util.List;

public class ContactosProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, display_name TEXT, "
                + "data1 TEXT, data2 INTEGER, photo_id INTEGER, data15 BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segmentos = uri.getPathSegments();
        if (segmentos.size() == 4) {
            // data/phones/filter/<number>: the phone rows with that number.
            selection = "mimetype = ? AND data1 = ?";
            // This matches the number exactly, while the real phone filter also matches display
            // names and numbers that are only alike.
            selectionArgs = new String[] { Phone.CONTENT_ITEM_TYPE, segmentos.get(3) };
        } else if (segmentos.size() == 2) {
            // data/<id>: one data row.
            selection = "_id = ?";
            selectionArgs = new String[] { segmentos.get(1) };
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null here, where the real store gives a MIME type for its URIs.
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
