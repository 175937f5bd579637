/*
 * Click handler that reads the fragment's next-alarm index when tapped, not when built. It looks
 * that alarm up in the shared list and starts the config screen in edit mode, passing the alarm's
 * idpk as "id".
 */
package selmevia.alarm;

import android.content.Intent;
import android.view.View;

import java.util.List;

/**
 * Next-alarm icon of the clock: opens the alarm that rings soonest (fragment.nextAlarmIndex into
 * the list refresh() loaded) in AlarmConfigActivity for editing, as a tap on its list row does.
 */
class NextAlarmClickListener implements View.OnClickListener {
    final ClockFragment fragment;
    final List<Alarm> alarmList;

    NextAlarmClickListener(ClockFragment fragment, List<Alarm> alarmList) {
        this.fragment = fragment;
        this.alarmList = alarmList;
    }

    @Override
    public void onClick(View v) {
        // The index is read on each click, so later changes to the fragment's field are seen. Any
        // value outside the list, negatives included, ends the click and nothing is started.
        int index = this.fragment.nextAlarmIndex;
        if (index < 0 || index >= this.alarmList.size()) {
            return;
        }
        Alarm alarm = this.alarmList.get(index);
        Intent intent = new Intent();
        intent.setClass(this.fragment.getActivity(), AlarmConfigActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("id", alarm.idpk);
        // Uses request code 0. The start goes through AlarmListFragment's helper rather than
        // through the fragment itself.
        AlarmListFragment.safeStartActivityForResult(this.fragment, intent, 0);
    }
}
