/*
 * On click, stops any sound preview and then shows a time picker dialog, tagged "timePicker", that
 * starts at the activity's current hour and minute.
 */
package selmevia.alarm;

import android.view.View;

class TimePickerClickListener implements View.OnClickListener
{
	final AlarmConfigActivity activity;



	TimePickerClickListener(AlarmConfigActivity activity)
	{
		this.activity = activity;
	}



	@Override
	public void onClick(View view)
	{
		activity.stopPreview();

		AlarmConfigActivity.TimePickerFragment.newInstance(activity.hour, activity.minute)
				.show(activity.getSupportFragmentManager(), "timePicker");
	}
}
