/*
 * Click handler that starts the week-view activity from the fragment's host activity and then
 * shows a short loading toast. While the fragment's hostActivity is null, a tap does nothing.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * The schedule icon of the clock: opens the week view, as the main menu's "adjust holiday" item
 * does.
 */
class ScheduleAlarmClickListener implements View.OnClickListener {
    final ClockFragment fragment;

    ScheduleAlarmClickListener(ClockFragment clockFragment) {
        fragment = clockFragment;
    }

    @Override
    public void onClick(View v) {
        // The host is read at click time. When it is null, neither the activity nor the toast is
        // started.
        Context context = fragment.hostActivity;
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, EightdayActivity.class);
            context.startActivity(intent);

            // The toast is shown after startActivity returns, while the new screen is still
            // opening.
            Toast.makeText(context, context.getString(R.string.loading), Toast.LENGTH_SHORT).show();
        }
    }
}
