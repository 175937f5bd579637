/*
 * Plain data row for one snooze. The no-argument constructor keeps the defaults for a new row. The
 * ten-argument constructor copies every column, one per parameter, with no checks.
 */
package selmevia.alarm;

/**
 * One row of SubAlarmDbHelper's "subalarm" table (a pending snooze of an alarm). The fields carry
 * the column names. String fields default to "" and the id to -1.
 */
public class SubAlarm {

    /**
     * Stays -1 when the empty constructor is used. Tests read idpk back from SubAlarmDbHelper rows
     * to find the matching scheduled broadcast by its SUB_ALARM_ID extra.
     */
    public int idpk = -1;
    /** idpk of the owning Alarm */
    public long alarmIdfk = 0;
    /** the snooze index, as text */
    public String count = "";
    public long targetTimeNum = 0;
    public long enabledNum = 0;
    public String xml = "";
    public String tag = "";
    public String name = "";
    public String createDate = "";
    public String modifyDate = "";

    public SubAlarm() {
    }

    public SubAlarm(int idpk, long alarmIdfk, String count, long targetTimeNum, long enabledNum, String xml, String tag, String name,
                        String createDate, String modifyDate) {
        this.idpk = idpk;
        this.alarmIdfk = alarmIdfk;
        this.count = count;
        this.targetTimeNum = targetTimeNum;
        this.enabledNum = enabledNum;
        this.xml = xml;
        this.tag = tag;
        this.name = name;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
