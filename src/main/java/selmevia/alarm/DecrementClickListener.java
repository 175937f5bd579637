package selmevia.alarm;

import android.view.View;

/**
 * Moves the shown day back by one and redraws; no lower bound is applied.
 */
class DecrementClickListener implements View.OnClickListener
{
	final DayInfoFragment f;



	DecrementClickListener(DayInfoFragment frag)
	{
		f = frag;
	}


	@Override
	public void onClick(View v)
	{
		f.offset--;
		f.refreshViews();
	}
}
