package selmevia.alarm;

import android.view.View;

/**
 * Moves the shown day forward by one and redraws; no upper bound is applied.
 */
class IncrementClickListener implements View.OnClickListener
{
	final DayInfoFragment f;



	IncrementClickListener(DayInfoFragment frag)
	{
		f = frag;
	}



	@Override
	public void onClick(View v)
	{
		f.offset++;
		f.refreshViews();
	}
}
