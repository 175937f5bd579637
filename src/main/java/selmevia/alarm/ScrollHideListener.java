/*
 * Scroll listener for the alarm list that hides the floating add button once a scroll state change
 * finds a different first visible row, in either direction.
 */
package selmevia.alarm;

import android.util.Log;
import android.widget.AbsListView;

class ScrollHideListener implements AbsListView.OnScrollListener {

    final AlarmListFragment fragment;
    /**
     * First visible position seen at the previous state change; it starts at 0, the top of the
     * list.
     */
    private int lastFirstPosition = 0;

    ScrollHideListener(final AlarmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            Log.i("a", "scrolling stopped.");
        }
        // Events from other list views are ignored, so lastFirstPosition tracks only the alarm
        // list.
        if (view.getId() == this.fragment.alarmListView.getId()) {
            final int currentFirstVisibleItem = this.fragment.alarmListView.getFirstVisiblePosition();
            if (currentFirstVisibleItem > this.lastFirstPosition) {
                this.fragment.addButton.hide();
            } else if (currentFirstVisibleItem < this.lastFirstPosition) {
                this.fragment.addButton.hide();
            }

            this.lastFirstPosition = currentFirstVisibleItem;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
