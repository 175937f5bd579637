package selmevia.alarm;

/**
 * One row of SubAlarmDbHelper's "subalarm" table (a pending snooze of an alarm). The one-letter
 * fields are the names SubAlarmDbHelper writes. String fields default to "" and the id to -1.
 */
public class AlarmRecord2 {

    /** idpk */
    public int a = -1;
    /** alarmIdfk: idpk of the owning Alarm */
    public long b = 0;
    /** count: the snooze index, as text */
    public String c = "";
    /** targetTimeNum */
    public long d = 0;
    /** enabledNum */
    public long e = 0;
    /** xml */
    public String f = "";
    /** tag */
    public String g = "";
    /** name */
    public String h = "";
    public String createDate = "";
    public String modifyDate = "";

    public AlarmRecord2() {
    }

    public AlarmRecord2(int a, long b, String c, long d, long e, String f, String g, String h,
                        String createDate, String modifyDate) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
