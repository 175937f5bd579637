/*
 * Handles the alarm row popup menu for the row position captured at creation: edit calls
 * editAlarm, and remove asks for confirmation through confirmRemoveAlarm. It returns true for
 * those two items and false for any other, leaving that item unhandled.
 */
package selmevia.alarm;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final AlarmListFragment fragment;
    final int itemPosition;

    PopupMenuItemClickListener(final AlarmListFragment fragment, final int itemPosition) {
        this.fragment = fragment;
        this.itemPosition = itemPosition;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                AlarmListFragment.editAlarm(this.fragment, itemPosition);
                break;
            case R.id.action_remove:
                AlarmListFragment.confirmRemoveAlarm(this.fragment, itemPosition);
                break;
            default:
                return false;
        }//end of switch-case

        return true;
    }
}
