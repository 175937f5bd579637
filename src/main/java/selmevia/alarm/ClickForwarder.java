/*
 * Click listener that opens the time picker of the AlarmListFragment it is given.
 */
package selmevia.alarm;

import android.view.View;

class ClickForwarder implements View.OnClickListener
{
    final AlarmListFragment owner;

    ClickForwarder(AlarmListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AlarmListFragment.showTimePicker(this.owner);
    }
}
