/*
 * List item tap handler that opens the tapped alarm for editing by passing its adapter position to
 * AlarmListFragment.editAlarm; the row view and id are unused.
 */
package selmevia.alarm;

import android.view.View;
import android.widget.AdapterView;

class FragmentItemClickListener implements AdapterView.OnItemClickListener {

    final AlarmListFragment fragment;

    FragmentItemClickListener(final AlarmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmListFragment.editAlarm(this.fragment, position);
    }
}
