/*
 * Click listener that moves the fragment's offset back by one and then redraws its views.
 */
package selmevia.alarm;

import android.view.View;

class DecrementClickListener implements View.OnClickListener
{
	final DayInfoFragment fragment;



	DecrementClickListener(DayInfoFragment frag)
	{
		fragment = frag;
	}


	@Override
	public void onClick(View v)
	{
		fragment.offset--;
		fragment.refreshViews();
	}
}
