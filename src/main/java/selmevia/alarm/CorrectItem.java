/*
 * Carries one holiday correction between the database and the calendar views as package-visible
 * fields. The empty constructor leaves the fields at Java defaults, that is null strings and zero
 * numbers. The full constructor takes them in column order.
 */
package selmevia.alarm;

/**
 * One row of CorrectDbHelper's "correct" table: the user's answer to "is this day my holiday?".
 * yyyymmddNum is the date key (AlarmUtils.dateToLongKey), monthZeroNum the zero-based month,
 * textDayText the date as "yyyy-MM-dd", typeNum 1 for "my holiday" and 0 for "not my holiday".
 */
public class CorrectItem {
    int idpk;
    String name;
    long yearNum;
    long monthZeroNum;
    long dayNum;
    String textDayText;
    long yyyymmddNum;
    long typeNum;
    String tag;
    String message;
    String xml;
    String createDate;
    String modifyDate;

    public CorrectItem() {
    }

    /**
     * Example: 5 March 2026 marked as the user's holiday has yearNum 2026, monthZeroNum 2, dayNum
     * 5, textDayText "2026-03-05" and typeNum 1.
     */
    public CorrectItem(int idpk, String name, long yearNum, long monthZeroNum, long dayNum, String textDayText,
                       long yyyymmddNum, long typeNum, String tag, String message, String xml,
                       String createDate, String modifyDate) {
        this.idpk = idpk;
        this.name = name;
        this.yearNum = yearNum;
        this.monthZeroNum = monthZeroNum;
        this.dayNum = dayNum;
        this.textDayText = textDayText;
        this.yyyymmddNum = yyyymmddNum;
        this.typeNum = typeNum;
        this.tag = tag;
        this.message = message;
        this.xml = xml;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
