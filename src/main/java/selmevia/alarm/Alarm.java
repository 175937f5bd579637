/*
 * Holds one alarm record as plain public fields that other code reads from and writes to the
 * database. The empty constructor gives a new alarm with the defaults below. The full constructor
 * sets every field in the table's column order.
 */
package selmevia.alarm;

/**
 * One row of AlarmDbHelper's "alarm" table. The fields carry the column names and stand in
 * column order. String fields default to "" (never null) and the id to -1 (not yet saved).
 */
public class Alarm {

    public int idpk = -1;
    public String name = "";
    public long hourNum = 0;
    public long minNum = 0;
    /** 0 = regular (repeats by repeatDetail), 1 = one time; see AlarmConfigActivity.ALARM_TYPE_*. */
    public long repeatModeNum = 0;
    /** Day codes "1".."7" = Mon..Sun, "p"/"n" = with/without public holidays, "l"/"s" = long/short week; "" = every day. */
    public String repeatDetail = "";
    public long volNum = 0;
    public String soundUri = "";
    public String radioUri = "";
    public long stopRadioTimeNum = 0;
    public long snoozeTimeNum = 0;
    public long increaseVolNum = 0;
    public long stopTimeNum = 0;
    public long stopAlarmModeNum = 0;
    /** 1 = vibrate. */
    public long vibrateNum = 0;
    /** 1 = enabled. */
    public long enableNum = 0;
    public long stoppedNum = 0;
    public long lastRingTsNum = 0;
    public String message = "";
    public long fulscreenNum = 0;
    public String tag = "";
    public String other = "";
    public String xml = "";
    public String createDate = "";
    public String modifyDate = "";

    /**
     * Leaves every field at its default, the starting state of an alarm that has not been stored
     * yet.
     */
    public Alarm() {
    }

    /**
     * Takes the values in the table's column order, so a cursor read can pass them by position.
     * Arguments are stored as given, so a null String passed here replaces the "" default and the
     * field is no longer guaranteed non-null.
     */
    public Alarm(int idpk, String name, long hourNum, long minNum, long repeatModeNum, String repeatDetail,
                 long volNum, String soundUri, String radioUri, long stopRadioTimeNum, long snoozeTimeNum,
                 long increaseVolNum, long stopTimeNum, long stopAlarmModeNum, long vibrateNum, long enableNum,
                 long stoppedNum, long lastRingTsNum, String message, long fulscreenNum, String tag,
                 String other, String xml, String createDate, String modifyDate) {
        this.idpk = idpk;
        this.name = name;
        this.hourNum = hourNum;
        this.minNum = minNum;
        this.repeatModeNum = repeatModeNum;
        this.repeatDetail = repeatDetail;
        this.volNum = volNum;
        this.soundUri = soundUri;
        this.radioUri = radioUri;
        this.stopRadioTimeNum = stopRadioTimeNum;
        this.snoozeTimeNum = snoozeTimeNum;
        this.increaseVolNum = increaseVolNum;
        this.stopTimeNum = stopTimeNum;
        this.stopAlarmModeNum = stopAlarmModeNum;
        this.vibrateNum = vibrateNum;
        this.enableNum = enableNum;
        this.stoppedNum = stoppedNum;
        this.lastRingTsNum = lastRingTsNum;
        this.message = message;
        this.fulscreenNum = fulscreenNum;
        this.tag = tag;
        this.other = other;
        this.xml = xml;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
