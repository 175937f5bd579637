/*
 * Builds a checkbox dialog that turns the current alarm's repeat string into checked boxes and, on
 * OK, turns the boxes back into a new string. The holiday boxes are hidden when the region is not
 * supported, and the Saturday boxes when AppPrefs.alternateSaturday is false. The dialog reads and
 * writes the static AlarmConfigActivity.currentAlarm directly, so that alarm must be set before
 * the dialog opens for its state to show and to be saved. After saving, it posts an
 * "updated_repeat" message event.
 */
package selmevia.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog for the repeat choice. It is read from and written to AlarmConfigActivity.currentAlarm.repeatDetail
 * as a string of codes: 1 to 7 for chk1 to chk7, then p, n, l and s for the four extra boxes.
 */
public class RepeatDialogFragment extends DialogFragment {
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Queried once each time the dialog is built; the answer only decides whether the holiday
		// boxes are visible.
		final boolean holidayRegionSupported = AlarmUtils.isHolidayRegionSupported(getActivity());
		
		View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.repeat_week, null);

		final CheckBox chk1 = (CheckBox) v.findViewById(R.id.chk1);
		final CheckBox chk2 = (CheckBox) v.findViewById(R.id.chk2);
		final CheckBox chk3 = (CheckBox) v.findViewById(R.id.chk3);
		final CheckBox chk4 = (CheckBox) v.findViewById(R.id.chk4);
		final CheckBox chk5 = (CheckBox) v.findViewById(R.id.chk5);
		final CheckBox chk6 = (CheckBox) v.findViewById(R.id.chk6);
		final CheckBox chk7 = (CheckBox) v.findViewById(R.id.chk7);
		final CheckBox chkIncludePublicHoliday = (CheckBox) v.findViewById(R.id.chkIncludePublicHoliday);
		final CheckBox chkExcludePublicHoliday = (CheckBox) v.findViewById(R.id.chkExcludePublicHoliday);
		final CheckBox chkIncludeSatLong = (CheckBox) v.findViewById(R.id.chkIncludeSatLong);
		final CheckBox chkIncludeSatShort = (CheckBox) v.findViewById(R.id.chkIncludeSatShort);
		
		// Hiding only changes visibility: hidden boxes are still checked from the stored string
		// and still add their codes on OK, so a stored code for a hidden box is written back
		// unchanged.
		if(holidayRegionSupported == false) {
			LinearLayout holidayTitleLayout = (LinearLayout) v.findViewById(R.id.holidayTitleLayout);
			chkIncludePublicHoliday.setVisibility(View.GONE);
			chkExcludePublicHoliday.setVisibility(View.GONE);
			holidayTitleLayout.setVisibility(View.GONE);
		}
		if(AppPrefs.alternateSaturday == false) {
			chkIncludeSatLong.setVisibility(View.GONE);
			chkIncludeSatShort.setVisibility(View.GONE);
		}
		
		// Each code is tested with contains, so order and other characters don't matter; for
		// example "135n" checks chk1, chk3, chk5 and chkExcludePublicHoliday and leaves the rest
		// unchecked. A null alarm or a null string leaves every box unchecked.
		if(AlarmConfigActivity.currentAlarm != null) {
			if(AlarmConfigActivity.currentAlarm.repeatDetail != null) {
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("1"))
					chk1.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("2"))
					chk2.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("3"))
					chk3.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("4"))
					chk4.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("5"))
					chk5.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("6"))
					chk6.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("7"))
					chk7.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("p"))
					chkIncludePublicHoliday.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("n"))
					chkExcludePublicHoliday.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("l"))
					chkIncludeSatLong.setChecked(true);
				if (AlarmConfigActivity.currentAlarm.repeatDetail.contains("s"))
					chkIncludeSatShort.setChecked(true);
			}
		}

		// The listeners are attached after the boxes are loaded, so a stored string holding both p
		// and n shows both boxes checked; the exclusion only applies to changes made afterwards.
		chkIncludePublicHoliday.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking a box clears the other one; unchecking leaves it alone, so both
				// may end up unchecked. Clearing the other box fires its listener with false,
				// which does nothing, so the two listeners don't loop.
				if (isChecked)
					chkExcludePublicHoliday.setChecked(!isChecked);
			}
		});
		chkExcludePublicHoliday
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							chkIncludePublicHoliday.setChecked(!isChecked);
					}
				});
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(R.string.repeat))
				.setView(v)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Codes are appended in a fixed order, days first, then p, n, l
								// and s; for example chk2, chk4 and chkIncludeSatLong checked give
								// "24l", and no boxes checked give an empty string.
								String weeks = "";
								if (chk1.isChecked())
									weeks = "1";
								if (chk2.isChecked())
									weeks += "2";
								if (chk3.isChecked())
									weeks += "3";
								if (chk4.isChecked())
									weeks += "4";
								if (chk5.isChecked())
									weeks += "5";
								if (chk6.isChecked())
									weeks += "6";
								if (chk7.isChecked())
									weeks += "7";
								if (chkIncludePublicHoliday.isChecked())
									weeks += "p";
								if (chkExcludePublicHoliday.isChecked())
									weeks += "n";
								if (chkIncludeSatLong.isChecked())
									weeks += "l";
								if (chkIncludeSatShort.isChecked())
									weeks += "s";

								// Every OK sets the mode to ALARM_TYPE_REGULAR, even when the new
								// string is empty. With no current alarm nothing is stored, but
								// the event below is still posted.
								if(AlarmConfigActivity.currentAlarm != null) {
									AlarmConfigActivity.currentAlarm.repeatModeNum = AlarmConfigActivity.ALARM_TYPE_REGULAR;
									AlarmConfigActivity.currentAlarm.repeatDetail = weeks;
								}

								AlarmUtils.postMessageEvent("updated_repeat");
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel leaves currentAlarm unchanged and posts no event.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.create();
	}
}
