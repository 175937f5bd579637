/*
 * Checkbox listener that stores the checked state in the shared current alarm's enableNum as 1 or
 * 0, then refreshes the activity's summaries. It does nothing when no alarm is current.
 */
package selmevia.alarm;

import android.widget.CompoundButton;

class AlarmEnabledListener implements CompoundButton.OnCheckedChangeListener
{
	final AlarmConfigActivity activity;


	AlarmEnabledListener(AlarmConfigActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			if (AlarmConfigActivity.currentAlarm != null)
			{
				if (isChecked)
				{
					AlarmConfigActivity.currentAlarm.enableNum = 1L;
				}
				else
				{
					AlarmConfigActivity.currentAlarm.enableNum = 0L;
				}

				activity.refreshSummaries();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
