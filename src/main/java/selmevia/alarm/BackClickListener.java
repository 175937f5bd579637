/*
 * Click handler that shows the previous day: it lowers the fragment's dayOffset by one, then
 * redraws through refresh.
 */
package selmevia.alarm;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ClockFragment fragment;

    BackClickListener(ClockFragment clockFragment) {
        fragment = clockFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dayOffset--;
        fragment.refresh();
    }
}
