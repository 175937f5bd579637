/*
 * Writes a row straight into LogDbHelper's "log" table, opens the log screen from MainActivity's
 * menu and reads LogActivity's tvResult text. The clear-log menu item is then clicked, and
 * reopening the screen must show an empty text. openLog builds a new LogActivity from the menu's
 * started intent each time, so every check reads the table anew.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the log screen (menu log → LogActivity) and the menu's clear log. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void logScreenListsTheRowsAndClearLogEmptiesIt() {
        // The row is inserted directly with the columns name, typeNum and createDate, so the test
        // needs no alarm to ring.
        SQLiteDatabase db = new LogDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "alarm rang");
        row.put("typeNum", 1);
        row.put("createDate", "2024-03-05 07:00:00");
        db.insert("log", null, row);
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        // Each row is shown as its date, a space, its name, a space and a newline.
        assertEquals("2024-03-05 07:00:00 alarm rang \n", openLog(main));

        shadowOf(main).clickMenuItem(R.id.action_clear_log);
        // Clearing takes effect without an idle, as the reopened screen already shows nothing.
        assertEquals("", openLog(main));
    }

    private String openLog(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_log);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return ((TextView) log.findViewById(R.id.tvResult)).getText().toString();
    }
}
