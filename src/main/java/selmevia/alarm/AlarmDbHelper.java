/*
 * Keeps alarms as rows of one SQLite table, "alarm", in a database named "alarm" at schema version
 * 1. insertAlarm, deleteAlarm, getAlarm, getAllAlarms and updateAlarm each open the database
 * through the helper, run one statement, and close it before returning, so no connection is held
 * between calls. Writes copy every Alarm field into ContentValues under the column name. Reads
 * take every column as a string and parse the numeric ones back to int or long. Column names in
 * onCreate must match the strings used by the read and write methods, because all of them address
 * columns by name.
 */
package selmevia.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Passes a fixed file name and version to SQLiteOpenHelper. The database file is created lazily on
 * the first getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
public class AlarmDbHelper extends SQLiteOpenHelper {

    /**
     * Tag for the Log.d calls in onCreate and onUpgrade; it is the fully qualified class name.
     */
    private String logTag = AlarmDbHelper.class.getName();
    /**
     * Uses a 24-hour clock with zero-padded fields in the device's default time zone, so stored
     * timestamps sort chronologically as plain text. It is shared by insertAlarm and updateAlarm.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AlarmDbHelper(Context context) {
        // onCreate runs only when no "alarm" database file exists yet. A stored version lower than
        // 1 would route to onUpgrade instead.
        super(context, "alarm", null, 1);
    }

    // 新增闹钟
    public long insertAlarm(Alarm in) {
        Date nowTime = new Date();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put("name", in.name);
        cValues.put("hourNum", in.hourNum);
        cValues.put("minNum", in.minNum);
        cValues.put("repeatModeNum", in.repeatModeNum);
        cValues.put("repeatDetail", in.repeatDetail);
        cValues.put("volNum", in.volNum);
        cValues.put("soundUri", in.soundUri);
        cValues.put("radioUri", in.radioUri);
        cValues.put("stopRadioTimeNum", in.stopRadioTimeNum);
        cValues.put("snoozeTimeNum", in.snoozeTimeNum);

        cValues.put("increaseVolNum", in.increaseVolNum);
        cValues.put("stopTimeNum", in.stopTimeNum);
        cValues.put("stopAlarmModeNum", in.stopAlarmModeNum);
        cValues.put("vibrateNum", in.vibrateNum);
        cValues.put("enableNum", in.enableNum);
        cValues.put("stoppedNum", in.stoppedNum);
        cValues.put("lastRingTsNum", in.lastRingTsNum);
        cValues.put("message", in.message);
        cValues.put("fulscreenNum", in.fulscreenNum);
        cValues.put("tag", in.tag);

        cValues.put("other", in.other);
        cValues.put("xml", in.xml);

        // Both timestamps come from the same nowTime, so a fresh row has identical createDate and
        // modifyDate. Because createDate is given explicitly, the column's CURRENT_TIMESTAMP
        // default never applies to rows inserted here.
        cValues.put("modifyDate", dateFormat.format(nowTime));
        cValues.put("createDate", dateFormat.format(nowTime));

        //insert row
        long newRowId = db.insert("alarm", null, cValues);
        // Closing after every write means the next call reopens the database.
        db.close();

        return newRowId;
    }

    // 刪除闹钟
    public void deleteAlarm(Alarm in) {

        SQLiteDatabase db = this.getWritableDatabase();

        //delete row
        db.delete(
                "alarm",
                "idpk=?",
                new String[]{String.valueOf(in.idpk)});

        db.close();
    }

    /**
     * Returns null when no row has that idpk. Otherwise it returns an Alarm built with the full
     * constructor, including createDate and modifyDate.
     */
    public Alarm getAlarm(int alarmId) {
        //get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound as a string selection argument rather than concatenated into the SQL.
        // The projection lists every column, so each getColumnIndex below finds its column.
        Cursor cursor =
                db.query(
                        "alarm",
                        new String[]{"idpk", "name", "hourNum", "minNum", "repeatModeNum", "repeatDetail",
                        "volNum", "soundUri", "radioUri", "stopRadioTimeNum", "snoozeTimeNum",
                        "increaseVolNum", "stopTimeNum", "stopAlarmModeNum", "vibrateNum",
                        "enableNum", "stoppedNum", "lastRingTsNum", "message", "fulscreenNum",
                                "tag", "other", "xml", "createDate", "modifyDate"},
                        "idpk=?",
                        new String[]{String.valueOf(alarmId)},
                        null, null, null, null);

        Alarm outAlarm = null;
        if (cursor != null) {
            // An empty result closes both cursor and database before the early return, so nothing
            // is left open on the not-found path.
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return outAlarm;
            }
            // Indexes are looked up by name, so they stay correct if the projection order changes.
            // A name missing from the projection would yield -1 and fail at getString.
            int idpk1 = cursor.getColumnIndex("idpk");
            int name1 = cursor.getColumnIndex("name");
            int hourNum1 = cursor.getColumnIndex("hourNum");
            int minNum1 = cursor.getColumnIndex("minNum");
            int repeatModeNum1 = cursor.getColumnIndex("repeatModeNum");
            int repeatDetail1 = cursor.getColumnIndex("repeatDetail");
            int volNum1 = cursor.getColumnIndex("volNum");
            int soundUri1 = cursor.getColumnIndex("soundUri");
            int radioUri1 = cursor.getColumnIndex("radioUri");
            int stopRadioTimeNum1 = cursor.getColumnIndex("stopRadioTimeNum");
            int snoozeTimeNum1 = cursor.getColumnIndex("snoozeTimeNum");
            int increaseVolNum1 = cursor.getColumnIndex("increaseVolNum");
            int stopTimeNum1 = cursor.getColumnIndex("stopTimeNum");
            int stopAlarmModeNum1 = cursor.getColumnIndex("stopAlarmModeNum");
            int vibrateNum1 = cursor.getColumnIndex("vibrateNum");
            int enableNum1 = cursor.getColumnIndex("enableNum");
            int stoppedNum1 = cursor.getColumnIndex("stoppedNum");
            int lastRingTsNum1 = cursor.getColumnIndex("lastRingTsNum");
            int message1 = cursor.getColumnIndex("message");
            int fulscreenNum1 = cursor.getColumnIndex("fulscreenNum");
            int tag1 = cursor.getColumnIndex("tag");
            int other1 = cursor.getColumnIndex("other");
            int xml1 = cursor.getColumnIndex("xml");
            int createDate1 = cursor.getColumnIndex("createDate");
            int modifyDate1 = cursor.getColumnIndex("modifyDate");


            // Numbers are read as strings and parsed. A NULL in any numeric column makes getString
            // return null, and parsing then throws NumberFormatException, so every numeric column
            // must hold a value. As an example, a stored hourNum of 7 comes back as "7" and parses
            // to 7L.
            int idpk = Integer.parseInt(cursor.getString(idpk1));
            String name = cursor.getString(name1);
            long hourNum = Long.parseLong(cursor.getString(hourNum1));
            long minNum = Long.parseLong(cursor.getString(minNum1));
            long repeatModeNum = Long.parseLong(cursor.getString(repeatModeNum1));
            String repeatDetail = cursor.getString(repeatDetail1);

            long volNum = Long.parseLong(cursor.getString(volNum1));
            String soundUri = cursor.getString(soundUri1);
            String radioUri = cursor.getString(radioUri1);
            long stopRadioTimeNum = Long.parseLong(cursor.getString(stopRadioTimeNum1));
            long snoozeTimeNum = Long.parseLong(cursor.getString(snoozeTimeNum1));

            long increaseVolNum = Long.parseLong(cursor.getString(increaseVolNum1));
            long stopTimeNum = Long.parseLong(cursor.getString(stopTimeNum1));
            long stopAlarmModeNum = Long.parseLong(cursor.getString(stopAlarmModeNum1));
            long vibrateNum = Long.parseLong(cursor.getString(vibrateNum1));
            long enableNum = Long.parseLong(cursor.getString(enableNum1));

            long stoppedNum = Long.parseLong(cursor.getString(stoppedNum1));
            long lastRingTsNum = Long.parseLong(cursor.getString(lastRingTsNum1));
            String message = cursor.getString(message1);
            long fulscreenNum = Long.parseLong(cursor.getString(fulscreenNum1));
            String tag = cursor.getString(tag1);

            String other = cursor.getString(other1);
            String xml = cursor.getString(xml1);
            String createDate = cursor.getString(createDate1);
            String modifyDate = cursor.getString(modifyDate1);

            // Argument order here must match the Alarm constructor's parameter order, because
            // consecutive parameters share types and a swap would still compile.
            outAlarm = new Alarm(idpk, name, hourNum, minNum,
                    repeatModeNum, repeatDetail, volNum, soundUri, radioUri, stopRadioTimeNum, snoozeTimeNum,
                    increaseVolNum, stopTimeNum, stopAlarmModeNum, vibrateNum, enableNum,
                    stoppedNum, lastRingTsNum, message, fulscreenNum, tag,
                    other, xml, createDate, modifyDate);
            cursor.close();
        }

        db.close();

        return outAlarm;
    }

    // 全部闹钟
    public List<Alarm> getAllAlarms() {

        List<Alarm> items = new ArrayList<Alarm>();

        //get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        //build query
        Cursor cursor = db.rawQuery(
                "SELECT * FROM alarm",
                null);

        // moveToFirst is false for an empty table, which skips the loop. The do/while then visits
        // each row exactly once.
        if(cursor.moveToFirst()) {
            do {
                // Column indexes are recomputed on every row. With SELECT * they are the same each
                // time.
                int idpk1 = cursor.getColumnIndex("idpk");
                int name1 = cursor.getColumnIndex("name");
                int hourNum1 = cursor.getColumnIndex("hourNum");
                int minNum1 = cursor.getColumnIndex("minNum");
                int repeatModeNum1 = cursor.getColumnIndex("repeatModeNum");
                int repeatDetail1 = cursor.getColumnIndex("repeatDetail");
                int volNum1 = cursor.getColumnIndex("volNum");
                int soundUri1 = cursor.getColumnIndex("soundUri");
                int radioUri1 = cursor.getColumnIndex("radioUri");
                int stopRadioTimeNum1 = cursor.getColumnIndex("stopRadioTimeNum");
                int snoozeTimeNum1 = cursor.getColumnIndex("snoozeTimeNum");
                int increaseVolNum1 = cursor.getColumnIndex("increaseVolNum");
                int stopTimeNum1 = cursor.getColumnIndex("stopTimeNum");
                int stopAlarmModeNum1 = cursor.getColumnIndex("stopAlarmModeNum");
                int vibrateNum1 = cursor.getColumnIndex("vibrateNum");
                int enableNum1 = cursor.getColumnIndex("enableNum");
                int stoppedNum1 = cursor.getColumnIndex("stoppedNum");
                int lastRingTsNum1 = cursor.getColumnIndex("lastRingTsNum");
                int message1 = cursor.getColumnIndex("message");
                int fulscreenNum1 = cursor.getColumnIndex("fulscreenNum");
                int tag1 = cursor.getColumnIndex("tag");
                int other1 = cursor.getColumnIndex("other");
                int xml1 = cursor.getColumnIndex("xml");
                int createDate1 = cursor.getColumnIndex("createDate");
                int modifyDate1 = cursor.getColumnIndex("modifyDate");


                // The same parsing rule as in getAlarm applies: a NULL numeric column throws, and
                // the whole list call fails rather than skipping the row.
                int idpk = Integer.parseInt(cursor.getString(idpk1));
                String name = cursor.getString(name1);
                long hourNum = Long.parseLong(cursor.getString(hourNum1));
                long minNum = Long.parseLong(cursor.getString(minNum1));
                long repeatModeNum = Long.parseLong(cursor.getString(repeatModeNum1));
                String repeatDetail = cursor.getString(repeatDetail1);

                long volNum = Long.parseLong(cursor.getString(volNum1));
                String soundUri = cursor.getString(soundUri1);
                String radioUri = cursor.getString(radioUri1);
                long stopRadioTimeNum = Long.parseLong(cursor.getString(stopRadioTimeNum1));
                long snoozeTimeNum = Long.parseLong(cursor.getString(snoozeTimeNum1));

                long increaseVolNum = Long.parseLong(cursor.getString(increaseVolNum1));
                long stopTimeNum = Long.parseLong(cursor.getString(stopTimeNum1));
                long stopAlarmModeNum = Long.parseLong(cursor.getString(stopAlarmModeNum1));
                long vibrateNum = Long.parseLong(cursor.getString(vibrateNum1));
                long enableNum = Long.parseLong(cursor.getString(enableNum1));

                long stoppedNum = Long.parseLong(cursor.getString(stoppedNum1));
                long lastRingTsNum = Long.parseLong(cursor.getString(lastRingTsNum1));
                String message = cursor.getString(message1);
                long fulscreenNum = Long.parseLong(cursor.getString(fulscreenNum1));
                String tag = cursor.getString(tag1);

                String other = cursor.getString(other1);
                String xml = cursor.getString(xml1);
                cursor.getString(createDate1);
                cursor.getString(modifyDate1);

                // Fields are set one by one on a no-argument Alarm. createDate and modifyDate are
                // not copied in, so callers that need them must use getAlarm.
                Alarm outAlarm = new Alarm();
                outAlarm.idpk = idpk;
                outAlarm.name = name;
                outAlarm.hourNum = hourNum;
                outAlarm.minNum = minNum;
                outAlarm.repeatModeNum = repeatModeNum;
                outAlarm.repeatDetail = repeatDetail;
                outAlarm.volNum = volNum;
                outAlarm.soundUri = soundUri;
                outAlarm.radioUri = radioUri;
                outAlarm.stopRadioTimeNum = stopRadioTimeNum;
                outAlarm.snoozeTimeNum = snoozeTimeNum;
                outAlarm.increaseVolNum = increaseVolNum;
                outAlarm.stopTimeNum = stopTimeNum;
                outAlarm.stopAlarmModeNum = stopAlarmModeNum;
                outAlarm.vibrateNum = vibrateNum;
                outAlarm.enableNum = enableNum;
                outAlarm.stoppedNum = stoppedNum;
                outAlarm.lastRingTsNum = lastRingTsNum;
                outAlarm.message = message;
                outAlarm.fulscreenNum = fulscreenNum;
                outAlarm.tag = tag;
                outAlarm.other = other;
                outAlarm.xml = xml;

                items.add(outAlarm);
            } while(cursor.moveToNext());
        }
        // The cursor is closed only after the loop has finished, because the cursor is the loop's
        // iterator.
        cursor.close();
        db.close();

        return items;
    }

    // 更新闹钟
    public int updateAlarm(Alarm in) {
        Date nowTime = new Date();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cValues = new ContentValues();
        cValues.put("name", in.name);
        cValues.put("hourNum", in.hourNum);
        cValues.put("minNum", in.minNum);
        cValues.put("repeatModeNum", in.repeatModeNum);
        cValues.put("repeatDetail", in.repeatDetail);
        cValues.put("volNum", in.volNum);
        cValues.put("soundUri", in.soundUri);
        cValues.put("radioUri", in.radioUri);
        cValues.put("stopRadioTimeNum", in.stopRadioTimeNum);
        cValues.put("snoozeTimeNum", in.snoozeTimeNum);
        cValues.put("increaseVolNum", in.increaseVolNum);
        cValues.put("stopTimeNum", in.stopTimeNum);
        cValues.put("stopAlarmModeNum", in.stopAlarmModeNum);
        cValues.put("vibrateNum", in.vibrateNum);
        cValues.put("enableNum", in.enableNum);

        cValues.put("stoppedNum", in.stoppedNum);
        cValues.put("lastRingTsNum", in.lastRingTsNum);
        cValues.put("message", in.message);
        cValues.put("fulscreenNum", in.fulscreenNum);
        cValues.put("tag", in.tag);

        cValues.put("other", in.other);
        cValues.put("xml", in.xml);

        // Only modifyDate is refreshed, so after an update createDate remains the insertion time.
        cValues.put("modifyDate", dateFormat.format(nowTime));

        int rowsChanged = db.update(
                "alarm",
                cValues,
                "idpk=?",
                new String[] { String.valueOf(in.idpk) });

        db.close();

        return rowsChanged;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created. Changing the
     * schema here has no effect on installs that already have the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deleteAlarm. Numeric columns use INTEGER
        // affinity, which is why getString returns their digits for parsing.
        String CREATE_ITEM_TABLE =
                "CREATE TABLE alarm (" +
                        "idpk INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +
                        "hourNum INTEGER, " +
                        "minNum INTEGER, " +
                        "repeatModeNum INTEGER, " +
                        "repeatDetail TEXT, " +
                        "volNum INTEGER, " +
                        "soundUri TEXT, " +
                        "radioUri TEXT, " +
                        "stopRadioTimeNum INTEGER, " +
                        "snoozeTimeNum INTEGER, " +
                        "increaseVolNum INTEGER, " +
                        "stopTimeNum INTEGER, " +
                        "stopAlarmModeNum INTEGER, " +
                        "vibrateNum INTEGER, " +
                        "enableNum INTEGER, " +
                        "stoppedNum INTEGER, " +
                        "lastRingTsNum INTEGER, " +
                        "message TEXT, " +
                        "fulscreenNum INTEGER, " +
                        "tag TEXT, " +
                        "other TEXT, " +
                        "xml TEXT, " +

                        "createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                        "modifyDate TIMESTAMP " +
                        ");";
        // execute SQL statement
        db.execSQL(CREATE_ITEM_TABLE);
        Log.d(logTag, "Creating DB..." );
    }

    /**
     * Only logs. A higher version passed to super would leave the existing table unchanged, so any
     * schema change needs SQL here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag, "Upgrade DB from v" + oldVersion + " to v" + newVersion );
    }
}
