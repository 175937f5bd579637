/*
 * Creates a database named "log" holding one "log" table the first time it is opened. The class
 * defines no row methods of its own, so callers work with the table through the SQLiteDatabase
 * returned by the inherited getReadableDatabase or getWritableDatabase.
 */
package selmevia.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;

public class LogDbHelper extends SQLiteOpenHelper {

    private String logTag = LogDbHelper.class.getName();

    public LogDbHelper(Context context) {
        super(context, "log", null, 1);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createDate defaults to SQLite's CURRENT_TIMESTAMP, which is UTC, whenever an insert
        // omits it. modifyDate has no default and stays NULL unless it is written.
        String CREATE_LOG_TABLE =
                "CREATE TABLE log (" +
                        "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +

                        "tag TEXT, " +
                        "desc TEXT, " +
                        "title TEXT, " +

                        "typeNum INTEGER, " +

                        "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                        "modifyDate TIMESTAMP " +
                        ");";
        // execute SQL statement
        db.execSQL(CREATE_LOG_TABLE);
        Log.d(logTag, "Creating DB..." );
    }

    /**
     * Only logs the version change and leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion );
    }
}
