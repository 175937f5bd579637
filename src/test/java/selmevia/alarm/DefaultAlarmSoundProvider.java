/*
 * Answers content queries with at most one row describing a single alarm sound, so code that
 * resolves sounds through a content resolver finds one under Robolectric. Tests register it with
 * Robolectric.setupContentProvider for authority "media" before the sound is looked up. The write
 * methods change nothing and report nothing done.
 */
package selmevia.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Test stand-in for the MediaStore's internal audio (authority "media"), which Robolectric leaves
 * empty: one alarm sound, id 42 "Beep". A query by id finds it only under that id.
 */
public class DefaultAlarmSoundProvider extends ContentProvider {
    static final long ID = 42;
    static final String TITLE = "Beep";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor's columns are exactly the caller's projection, so the projection must not be
        // null, since its length also sizes the row.
        MatrixCursor cursor = new MatrixCursor(projection);
        // With no selection arguments the row is always returned; otherwise only when the first
        // argument is "42". The selection text itself is never read.
        if (selectionArgs == null || String.valueOf(ID).equals(selectionArgs[0])) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns are matched by name: "_id" gets the id, "duration" gets 3000 as a long,
                // and every other column, such as a title, gets "Beep".
                switch (projection[i]) {
                    case "_id": row[i] = ID; break;
                    case "duration": row[i] = 3000L; break;
                    default: row[i] = TITLE; break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Returning true reports the provider as loaded, so the resolver can use it.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
