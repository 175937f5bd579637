/*
 * Manages a single SQLite table of sub-alarm rows, each tied to a parent alarm through alarmIdfk.
 * onCreate builds the table on first open. Each of the three readers runs a query, turns each row
 * into a SubAlarm, then closes both the cursor and the database before returning, so every call
 * opens its own connection. Deletion matches rows by idpk. The list readers fill fields one by
 * one, while getSubAlarm uses the full constructor, which also receives the two date columns.
 */
package selmevia.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubAlarmDbHelper extends SQLiteOpenHelper {

    private String tag = SubAlarmDbHelper.class.getName();
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SubAlarmDbHelper(Context context) {
        // The database is named "subalarm", is at version 1 and uses the default cursor factory;
        // raising the version calls onUpgrade, which only logs, so an existing table keeps its old
        // schema.
        super(context, "subalarm", null, 1);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns idpk on insert, and createDate defaults to the insert time; modifyDate
        // has no default, so it stays NULL unless a writer sets it. count is TEXT while the other
        // numeric fields are INTEGER.
        String CREATE_TABLES = "CREATE TABLE subalarm (idpk INTEGER PRIMARY KEY AUTOINCREMENT, alarmIdfk INTEGER, count TEXT, targetTimeNum INTEGER, " +
                        "enabledNum INTEGER, xml TEXT, tag TEXT, name TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );";

        // SQLiteOpenHelper calls onCreate only when the database file doesn't exist yet, so the
        // table is created once.
        db.execSQL(CREATE_TABLES);
        Log.d(tag, "Creating DB...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated or dropped here.
        Log.d(tag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }


    /**
     * Deleting single SubAlarm
     */
    public void deleteSubAlarm(SubAlarm subAlarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is matched by the record's idpk. An id with no matching row
        // deletes nothing.
        db.delete("subalarm", "idpk=?",
                new String[] { String.valueOf(subAlarm.idpk) });
        // The database is closed after each delete, so every call reopens it.
        db.close();
    }

    /**
     * Getting all Subalarm
     * */
    public List<SubAlarm> getAllSubAlarms() {
        List<SubAlarm> res = new ArrayList<SubAlarm>();
        // There is no WHERE or ORDER BY, so every row comes back in whatever order SQLite returns.
        String selectQuery = "SELECT * FROM subalarm";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if( cursor.moveToFirst() ) {
            do {
                // The indexes are looked up again on every row; they are the same each time
                // because the query's columns don't change.
                int idColIdx = cursor.getColumnIndex("idpk");
                int alarmIdfkColIdx = cursor.getColumnIndex("alarmIdfk");
                int countColIdx = cursor.getColumnIndex("count");
                int targetTimeNumColIdx = cursor.getColumnIndex("targetTimeNum");
                int enabledNumColIdx = cursor.getColumnIndex("enabledNum");
                int xmlColIdx = cursor.getColumnIndex("xml");
                int tagColIdx = cursor.getColumnIndex("tag");
                int nameColIdx = cursor.getColumnIndex("name");
                int createDateColIdx = cursor.getColumnIndex("createDate");
                int modifyDateColIdx = cursor.getColumnIndex("modifyDate");

                // Numbers are read as text and parsed, so idpk, alarmIdfk, targetTimeNum and
                // enabledNum must hold non-NULL numeric values; a NULL gives a null string, and
                // parsing it throws NumberFormatException.
                int idpk = Integer.parseInt(cursor.getString(idColIdx));
                long alarmIdfk = Long.parseLong(cursor.getString(alarmIdfkColIdx));
                String count = cursor.getString(countColIdx);
                long targetTimeNum = Long.parseLong(cursor.getString(targetTimeNumColIdx));
                long enabledNum = Long.parseLong(cursor.getString(enabledNumColIdx));
                String xml = cursor.getString(xmlColIdx);
                String tag = cursor.getString(tagColIdx);
                String name = cursor.getString(nameColIdx);
                String createDate = cursor.getString(createDateColIdx);
                String modifyDate = cursor.getString(modifyDateColIdx);

                SubAlarm item = new SubAlarm();
                item.idpk = idpk;
                item.alarmIdfk = alarmIdfk;
                item.count = count;
                item.targetTimeNum = targetTimeNum;
                item.enabledNum = enabledNum;
                item.xml = xml;
                item.tag = tag;
                item.name = name;

                res.add(item);
            } while ( cursor.moveToNext() );
        }

        // The list is complete before the cursor and database are closed, so the returned items
        // don't depend on either.
        cursor.close();
        db.close();
        return res;
    }

    /**
     * Getting SubAlarms with alarmIdfk
     * */
    public List<SubAlarm> getSubAlarmsByAlarmId(int alarmIdfk) {
        List<SubAlarm> res = new ArrayList<SubAlarm>();

        // The int is formatted into the SQL text with Locale.US so the digits are ASCII; for
        // example alarmIdfk 12 gives "SELECT * FROM subalarm WHERE alarmIdfk=12". An id with no
        // rows yields an empty list.
        String whereClause = "%s=%d";
        whereClause = String.format(Locale.US, whereClause, "alarmIdfk", alarmIdfk);
        String selectQuery = "SELECT * FROM subalarm WHERE " + whereClause;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if( cursor.moveToFirst() ) {
            do {
                int idColIdx = cursor.getColumnIndex("idpk");
                int alarmIdfkColIdx = cursor.getColumnIndex("alarmIdfk");
                int countColIdx = cursor.getColumnIndex("count");
                int targetTimeNumColIdx = cursor.getColumnIndex("targetTimeNum");
                int enabledNumColIdx = cursor.getColumnIndex("enabledNum");
                int xmlColIdx = cursor.getColumnIndex("xml");
                int tagColIdx = cursor.getColumnIndex("tag");
                int nameColIdx = cursor.getColumnIndex("name");
                int createDateColIdx = cursor.getColumnIndex("createDate");
                int modifyDateColIdx = cursor.getColumnIndex("modifyDate");

                int idpk = Integer.parseInt(cursor.getString(idColIdx));
                // Named alarmIdfk2 because the parameter already uses alarmIdfk; for every row
                // this query returns, the value equals the parameter.
                long alarmIdfk2 = Long.parseLong(cursor.getString(alarmIdfkColIdx));
                String count = cursor.getString(countColIdx);
                long targetTimeNum = Long.parseLong(cursor.getString(targetTimeNumColIdx));
                long enabledNum = Long.parseLong(cursor.getString(enabledNumColIdx));
                String xml = cursor.getString(xmlColIdx);
                String tag = cursor.getString(tagColIdx);
                String name = cursor.getString(nameColIdx);
                String createDate = cursor.getString(createDateColIdx);
                String modifyDate = cursor.getString(modifyDateColIdx);

                SubAlarm item = new SubAlarm();
                item.idpk = idpk;
                item.alarmIdfk = alarmIdfk2;
                item.count = count;
                item.targetTimeNum = targetTimeNum;
                item.enabledNum = enabledNum;
                item.xml = xml;
                item.tag = tag;
                item.name = name;

                res.add(item);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        db.close();

        return res;
    }

    /**
     * Get a single SubAlarm
     * */
    public SubAlarm getSubAlarm(int idpk) {
        SQLiteDatabase db = this.getReadableDatabase();
        String tableName = "subalarm";
        String[] columns = {"idpk", "alarmIdfk", "count", "targetTimeNum", "enabledNum",
                "xml", "tag", "name", "createDate", "modifyDate"};
        String where = "idpk=?";
        String[] whereArgs = new String[] { String.valueOf(idpk) };
        String order = null;
        // The id goes in as a bound argument; since idpk is the primary key, at most one row
        // matches.
        Cursor cursor = db.query(tableName, columns, where, whereArgs, null, null, order, null);
        // A null cursor still closes the database and returns null.
        if( cursor!=null ) {
            if( cursor.moveToFirst() ) {
                int idColIdx = cursor.getColumnIndex("idpk");
                int alarmIdfkColIdx = cursor.getColumnIndex("alarmIdfk");
                int countColIdx = cursor.getColumnIndex("count");
                int targetTimeNumColIdx = cursor.getColumnIndex("targetTimeNum");
                int enabledNumColIdx = cursor.getColumnIndex("enabledNum");
                int xmlColIdx = cursor.getColumnIndex("xml");
                int tagColIdx = cursor.getColumnIndex("tag");
                int nameColIdx = cursor.getColumnIndex("name");
                int createDateColIdx = cursor.getColumnIndex("createDate");
                int modifyDateColIdx = cursor.getColumnIndex("modifyDate");

                int idpk2 = Integer.parseInt(cursor.getString(idColIdx));
                long alarmIdfk = Long.parseLong(cursor.getString(alarmIdfkColIdx));
                String count = cursor.getString(countColIdx);
                long targetTimeNum = Long.parseLong(cursor.getString(targetTimeNumColIdx));
                long enabledNum = Long.parseLong(cursor.getString(enabledNumColIdx));
                String xml = cursor.getString(xmlColIdx);
                String tag = cursor.getString(tagColIdx);
                String name = cursor.getString(nameColIdx);
                String createDate = cursor.getString(createDateColIdx);
                String modifyDate = cursor.getString(modifyDateColIdx);

                // Unlike the list readers, this passes createDate and modifyDate to the
                // constructor as well.
                SubAlarm res = new SubAlarm(idpk2, alarmIdfk, count, targetTimeNum, enabledNum,
                        xml, tag, name, createDate, modifyDate);
                // The cursor and database are closed only after the row has been copied into the
                // new SubAlarm.
                cursor.close();
                db.close();
                return res;
            } else {
                cursor.close();
                db.close();
                return null;
            }
        } else {
            db.close();
            return null;
        }
    }
}
