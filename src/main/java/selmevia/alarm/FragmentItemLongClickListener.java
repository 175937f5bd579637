/*
 * Long-press handler for alarm rows that shows the fragment's popup menu, anchored on the pressed
 * row and using the static AlarmListFragment.appContext.
 */
package selmevia.alarm;

import android.view.View;
import android.widget.AdapterView;

class FragmentItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final AlarmListFragment fragment;

    FragmentItemLongClickListener(final AlarmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmListFragment.showPopupMenu(this.fragment, AlarmListFragment.appContext, view, position);
        // Returning true also stops a normal item click from firing after the long press.
        return true; //consumed the long click.
    }
}
