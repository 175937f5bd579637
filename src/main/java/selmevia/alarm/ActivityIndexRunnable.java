package selmevia.alarm;

/**
 * Binds an index to the activity's hideBannerLayout call so the pair can be passed around as a
 * Runnable.
 */
class ActivityIndexRunnable implements Runnable
{
	final AlarmConfigActivity activity;
	final int index;


	ActivityIndexRunnable(AlarmConfigActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}


	@Override
	public void run()
	{
	    activity.hideBannerLayout(index);
	}
}
