/*
 * Keeps per-day records in table "correct" inside a database of the same name, at version 1.
 * Records are looked up by the integer yyyymmddNum column rather than by row id. insertCorrect
 * adds a row with both timestamps set to the current local time, and getCorrect returns the first
 * row matching a given key. updateCorrect rewrites a row found by idpk and refreshes only
 * modifyDate. Each of these three methods opens the database, runs one statement, and closes it
 * before returning.
 */
package selmevia.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CorrectDbHelper extends SQLiteOpenHelper {
    private String logTag = CorrectDbHelper.class.getName();
    /**
     * Formats local time with a 24-hour clock, so stored strings sort chronologically. It is
     * shared by insertCorrect and updateCorrect.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CorrectDbHelper(Context context) {
        super(context, "correct", null, 1);
    }

    // 新增
    public long insertCorrect(CorrectItem in) {
        Date nowTime = new Date();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put("name", in.name);

        cValues.put("yearNum", in.yearNum);
        cValues.put("monthZeroNum", in.monthZeroNum);
        cValues.put("dayNum", in.dayNum);
        cValues.put("textDayText", in.textDayText);

        cValues.put("yyyymmddNum", in.yyyymmddNum);
        cValues.put("typeNum", in.typeNum);

        cValues.put("tag", in.tag);

        cValues.put("message", in.message);

        cValues.put("xml", in.xml);

        // Both columns are stamped from one Date, so a new row's createDate equals its modifyDate.
        cValues.put("modifyDate", dateFormat.format(nowTime));
        cValues.put("createDate", dateFormat.format(nowTime));

        //insert row
        long newRowId = db.insert("correct", null, cValues);
        db.close();

        return newRowId;
    }

    /**
     * The key is converted to its decimal string and bound to yyyymmddNum. The method returns null
     * when no row matches. When several rows match, it returns the first in cursor order, which is
     * unspecified because the query has no ORDER BY.
     */
    public CorrectItem getCorrect(long yyyymmdd) {
        //get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(
                        "correct",
                        new String[]{"idpk", "name", "yearNum", "monthZeroNum", "dayNum", "textDayText",
                                "yyyymmddNum", "typeNum", "tag", "message",
                             "xml",
                                "createDate", "modifyDate"},
                        "yyyymmddNum=?",
                        new String[]{String.valueOf(yyyymmdd)},
                        null, null, null, null);

        CorrectItem outItem = null;
        if (cursor != null) {
            // Not-found path: both cursor and database are closed before returning null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return outItem;
            }

            int idpk1 = cursor.getColumnIndex("idpk");
            int name1 = cursor.getColumnIndex("name");
            int yearNum1 = cursor.getColumnIndex("yearNum");
            int monthZeroNum1 = cursor.getColumnIndex("monthZeroNum");
            int dayNum1 = cursor.getColumnIndex("dayNum");
            int textDayText1 = cursor.getColumnIndex("textDayText");

            int yyyymmddNum1 = cursor.getColumnIndex("yyyymmddNum");
            int typeNum1 = cursor.getColumnIndex("typeNum");

            int tag1 = cursor.getColumnIndex("tag");

            int message1 = cursor.getColumnIndex("message");

            int xml1 = cursor.getColumnIndex("xml");

            int createDate1 = cursor.getColumnIndex("createDate");
            int modifyDate1 = cursor.getColumnIndex("modifyDate");

            // Numeric columns are parsed from their string form. A NULL in any of them throws
            // NumberFormatException, so rows must be written with every numeric field set.
            int idpk = Integer.parseInt(cursor.getString(idpk1));
            String name = cursor.getString(name1);
            long yearNum = Long.parseLong(cursor.getString(yearNum1));
            long monthZeroNum = Long.parseLong(cursor.getString(monthZeroNum1));
            long dayNum = Long.parseLong(cursor.getString(dayNum1));
            String textDayText = cursor.getString(textDayText1);

            long yyyymmddNum = Long.parseLong(cursor.getString(yyyymmddNum1));
            long typeNum = Long.parseLong(cursor.getString(typeNum1));

            String tag = cursor.getString(tag1);
            String message = cursor.getString(message1);

            String xml = cursor.getString(xml1);

            String createDate = cursor.getString(createDate1);
            String modifyDate = cursor.getString(modifyDate1);

            // The constructor receives the values positionally, so their order must match
            // CorrectItem's parameter list.
            outItem = new CorrectItem(idpk, name, yearNum, monthZeroNum,
                    dayNum, textDayText, yyyymmddNum, typeNum, tag, message, xml, createDate, modifyDate);
            cursor.close();
        }

        db.close();

        return outItem;
    }
    /**
     * The row is chosen by idpk, not by yyyymmddNum. Writing a new yyyymmddNum therefore moves the
     * record to another key. The method returns 0 when no row has that idpk.
     */
    public int updateCorrect(CorrectItem in) {
        Date nowTime = new Date();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put("name", in.name);

        cValues.put("yearNum", in.yearNum);

        cValues.put("monthZeroNum", in.monthZeroNum);
        cValues.put("dayNum", in.dayNum);
        cValues.put("textDayText", in.textDayText);

        cValues.put("yyyymmddNum", in.yyyymmddNum);
        cValues.put("typeNum", in.typeNum);

        cValues.put("tag", in.tag);

        cValues.put("message", in.message);

        cValues.put("xml", in.xml);

        cValues.put("modifyDate", dateFormat.format(nowTime));

        int rowsChanged = db.update(
                "correct",
                cValues,
                "idpk=?",
                new String[] { String.valueOf(in.idpk) });

        db.close();

        return rowsChanged;
    }

    /**
     * Runs only when the "correct" database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_ITEM_TABLE =
                "CREATE TABLE correct (" +
                        "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +

                        "yearNum INTEGER, " +
                        "monthZeroNum INTEGER, " +
                        "dayNum INTEGER, " +
                        "textDayText TEXT, " +

                        "yyyymmddNum INTEGER, " +
                        "typeNum INTEGER, " +

                        "tag TEXT, " +

                        "message TEXT, " +

                        "xml TEXT, " +

                        "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                        "modifyDate TIMESTAMP " +
                        ");";
        // execute SQL statement
        db.execSQL(CREATE_ITEM_TABLE);
        Log.d(logTag, "Creating DB..." );
    }

    /**
     * Only logs, so raising the version would not alter an existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion );
    }
}
