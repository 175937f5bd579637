/*
 * Click listener that moves the fragment's offset forward by one and then redraws its views.
 */
package selmevia.alarm;

import android.view.View;

class IncrementClickListener implements View.OnClickListener
{
	final DayInfoFragment fragment;



	IncrementClickListener(DayInfoFragment frag)
	{
		fragment = frag;
	}



	@Override
	public void onClick(View v)
	{
		fragment.offset++;
		fragment.refreshViews();
	}
}
