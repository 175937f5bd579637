/*
 * Round-trips alarm rows through AlarmDbHelper and snooze rows through SubAlarmDbHelper, and
 * checks that every column reads back as it was written. The alarm test inserts a row, reads it by
 * id, updates it and lists all rows, comparing the public fields by reflection. The snooze test
 * lets BGService.snoozeAlarm write the row, then brackets its target time between clock readings
 * taken just before and just after that call. Each test first calls TestSupport.freshProcess.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4: an Alarm and an SubAlarm row go through their database helpers and come back whole. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRowsTest {
    /**
     * Matches text shaped as a four-digit year, two-digit month and day, then two-digit hour,
     * minute and second, joined by dashes, a space and colons.
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    /** Every column field but the id and the two stamps, which the helper fills itself. */
    private static void assertSameColumns(Alarm expected, Alarm actual) throws Exception {
        // getFields returns only public fields, inherited ones included; skipping idpk and every
        // name ending in "Date" leaves the columns the caller sets, and each field name becomes
        // the failure message.
        for (Field f : Alarm.class.getFields()) {
            String n = f.getName();
            if (!n.equals("idpk") && !n.endsWith("Date")) assertEquals(n, f.get(expected), f.get(actual));
        }
    }

    @Test
    public void alarmInsertedAndUpdatedReadsBackEveryField() throws Exception {
        AlarmDbHelper db = new AlarmDbHelper(context);
        Alarm in = new Alarm(-1, "Wake", 7, 30, 1, "12345n", 5, "content://media/internal/audio/media/12",
                "radio", 10, 11, 12, 13, 14, 1, 1, 15, 1700000000000L, "Get up", 1, "tg", "ot", "<x/>", "", "");
        // The returned row id is narrowed to int for the lookups and for the update below.
        int id = (int) db.insertAlarm(in);

        Alarm out = db.getAlarm(id);
        assertEquals(id, out.idpk);
        assertSameColumns(in, out);
        // A fresh insert stamps both dates with the same text, so modifyDate must equal
        // createDate.
        assertTrue(out.createDate, out.createDate.matches(STAMP));
        assertEquals(out.createDate, out.modifyDate);

        // Same id, but every other column gets a new value, so a column the update did not write
        // would still hold the insert's value and fail assertSameColumns.
        Alarm changed = new Alarm(id, "Nap", 13, 5, 0, "67p", 3, "-1", "", 20, 21, 22, 23, 24, 0, 0, 25, 0,
                "Later", 0, "t2", "o2", "", "", "");
        // Exactly one row must be changed, and the list must still hold one row, so the update did
        // not add a second row.
        assertEquals(1, db.updateAlarm(changed));
        List<Alarm> all = db.getAllAlarms();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).idpk);
        assertSameColumns(changed, all.get(0));
    }

    @Test
    public void snoozeRowReadsBackEveryFieldThroughSubAlarmDbHelper() {
        // The target time must fall in the window from before + snooze to after + snooze, because
        // the call read the clock somewhere between these two readings.
        long before = System.currentTimeMillis();
        BGService.snoozeAlarm(context, 42);
        long after = System.currentTimeMillis();
        // The snooze length in milliseconds is snoozeTimeIndex times 60000; for example, 5 gives
        // 300000.
        long snooze = AppPrefs.snoozeTimeIndex * 60000L;

        SubAlarmDbHelper db = new SubAlarmDbHelper(context);
        List<SubAlarm> rows = db.getSubAlarmsByAlarmId(42);
        assertEquals(1, rows.size());
        SubAlarm listed = rows.get(0);
        // Reading the same row through the list query and through the by-id query checks that both
        // map the columns the same way.
        SubAlarm single = db.getSubAlarm(listed.idpk);

        for (SubAlarm r : new SubAlarm[] {listed, single}) {
            assertEquals(listed.idpk, r.idpk);
            assertEquals(42L, r.alarmIdfk);
            assertEquals("2", r.count); // first snooze: count 1 + 1
            assertTrue(r.targetTimeNum >= before + snooze && r.targetTimeNum <= after + snooze); // the target time
            assertEquals(1L, r.enabledNum);
            assertNull(r.xml); // xml, tag and name are written as null
            assertNull(r.tag);
            assertNull(r.name);
        }
        assertTrue(single.createDate, single.createDate.matches(STAMP));
        assertEquals(single.createDate, single.modifyDate);
    }
}
