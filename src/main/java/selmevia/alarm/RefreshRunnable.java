/*
 * Runnable that re-runs the activity's refreshSummaries, for use as a deferred callback.
 */
package selmevia.alarm;

class RefreshRunnable implements Runnable
{
	final AlarmConfigActivity activity;


	RefreshRunnable(AlarmConfigActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		activity.refreshSummaries();
	}
}
