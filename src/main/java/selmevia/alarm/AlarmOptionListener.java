/*
 * Checkbox listener that stops any sound preview, stores the checked state in the current alarm's
 * vibrateNum as 1 or 0, then refreshes the activity's summaries.
 */
package selmevia.alarm;

import android.widget.CompoundButton;

class AlarmOptionListener implements CompoundButton.OnCheckedChangeListener
{
	final AlarmConfigActivity activity;


	AlarmOptionListener(AlarmConfigActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		activity.stopPreview();

		if (isChecked)
		{
			AlarmConfigActivity.currentAlarm.vibrateNum = 1L;
		}
		else
		{
			AlarmConfigActivity.currentAlarm.vibrateNum = 0L;
		}

		activity.refreshSummaries();
	}
}
