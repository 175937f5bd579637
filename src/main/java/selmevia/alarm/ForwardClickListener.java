/*
 * Click handler that shows the next day: it raises the fragment's dayOffset by one, then redraws
 * through refresh.
 */
package selmevia.alarm;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final ClockFragment fragment;

    ForwardClickListener(ClockFragment clockFragment) {
        fragment = clockFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dayOffset++;
        fragment.refresh();
    }
}
