/*
 * Shows the stored alarms in a list and lets the user add, edit, toggle or remove them. Each row
 * shows the alarm's time, its repeat-day text, a day or night icon and an on/off switch.
 * reloadAlarms reads the alarms from AlarmDbHelper into a field that AlarmAdapter reads directly,
 * so every reload must be followed by notifyDataSetChanged. String messages on the EventBus drive
 * reloads, rescheduling through BGService and the add button's visibility, and they are received
 * only between onStart and onStop. The static helpers take the fragment as an argument and use the
 * static appContext, so onCreateView must have run before any of them is called.
 */
package selmevia.alarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmListFragment extends Fragment
{
    private LinearLayout holderLayout;
    private AlarmAdapter adapter;

    /**
     * Formats only the AM/PM marker (pattern "a") in the device locale; getView uses it only for
     * the 12-hour display.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a", Locale.getDefault());
    /**
     * reloadAlarms replaces this list with a new one rather than changing it in place, and the
     * adapter reads the field on every call, so row positions always index into the list loaded
     * last.
     */
    private List<Alarm> alarms = new ArrayList<>();

    private View rootView;

    /**
     * This field is static so that the static helpers and AlarmRowHolder can reach resources and
     * show dialogs; it holds the activity from the latest onCreateView.
     */
    static Context appContext;
    ListView alarmListView;

    /**
     * Creation time in milliseconds; the switch listener compares it with the current time and
     * skips rescheduling for toggles within a second of creation.
     */
    private long fragmentCreatedTime = 0;
    private boolean showNextAlarm = false;  // Always false, so the "next alarm" text stays hidden.

    FloatingActionButton addButton;

    /**
     * Events
     */

    /**
     * Event callback.
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent message) {
        // Messages are matched by exact string value, and a value not listed below is ignored.
        if(message == null) return;

        if(message.value.equals("update_alarm_list")) {
            // Triggered when an alarm is changed or removed.
            reloadAlarms();
            /**********************************************
             *
             * Clear all previous alarms
             * Re-schedule after reloading
             *
             **********************************************
             */
            BGService.resetAllAlarms(appContext);
            BGService.scheduleMainAlarms(appContext);
        }

        else if(message.value.contentEquals("hide_fab")) {
            // addButton is null until onCreateView runs, so fab messages that arrive earlier are
            // dropped.
            if(addButton != null) {
                addButton.hide();
            }
        }
        else if(message.value.contentEquals("show_fab")) {
            if(addButton != null) {
                addButton.show();
            }
        }
        else if(message.value.contentEquals("add_alarm_click")) {
            // Opens the same picker as showTimePicker; the picker's onTimeSet then opens
            // AlarmConfigActivity for a new alarm.
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getFragmentManager(), "timePicker");
        }
        else if(message.value.equals("on_resume")) {
            // Resume, country and holiday messages only reload the list; unlike update_alarm_list,
            // they do not reset or reschedule alarms.
            reloadAlarms();
        }
        else if(message.value.equals("country_selected")) {
            reloadAlarms();
        }
        else if(message.value.equals("update_holiday")) {
            reloadAlarms();
        }
    }


    /**
     * Activity Events
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get current time
        fragmentCreatedTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This is set first because reloadAlarms below and every AlarmRowHolder read the static
        // appContext.
        appContext = getActivity();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_alarmlist, container, false);

        holderLayout = (LinearLayout)rootView.findViewById(R.id.alarmlistHolderLayout);


        /**
         * Add Alarm Button
         */
        addButton = (FloatingActionButton)rootView.findViewById(R.id.fabAdd);
        addButton.setOnClickListener(new ClickForwarder(this));
        // The button starts hidden, and only a show_fab message makes it visible.
        addButton.hide();


        /**
         * Getting the list of alarms.
         */
        reloadAlarms();


        /**
         * List of Alarms
         */
        alarmListView = (ListView)rootView.findViewById(R.id.lvAlarm);
        alarmListView.setOnScrollListener(new ScrollHideListener(this));

        // The adapter is built after reloadAlarms, so its first getCount already sees the loaded
        // list; on the first creation reloadAlarms found no adapter to refresh.
        adapter = new AlarmAdapter(appContext, R.layout.alarm_list_row);
        alarmListView.setAdapter(adapter);
        alarmListView.setOnItemClickListener(new FragmentItemClickListener(this));
        alarmListView.setOnItemLongClickListener(new FragmentItemLongClickListener(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before the superclass call means no event is delivered once the fragment
        // is stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * ============================================
     * Methods
     * ============================================
     */

    /**
     * Reload the entire alarm list, from database
     */
    private void reloadAlarms()
    {
        // A new helper is opened for each reload and closed right after reading, so no database
        // handle is held between reloads.
        AlarmDbHelper db = new AlarmDbHelper(appContext);
        alarms = db.getAllAlarms();
        db.close();

        /**
         * Refresh adapter
         */
        if(adapter != null) {
            // The adapter is null on the first call from onCreateView, which comes before the
            // adapter exists.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Display a popup menu for a list item.
     * @param context
     * @param v
     * @param position
     */
    static void showPopupMenu(AlarmListFragment listFragment, Context context, View v, final int position)
    {
        // The popup is anchored to the row's time text view, found inside v;
        // PopupMenuItemClickListener gets the row position to act on the chosen menu item.
        PopupMenu popup = new PopupMenu(appContext, v.findViewById(R.id.tvTime));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.alarm_list_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuItemClickListener(listFragment, position));
        popup.show();
    }


    /**
     * Show a confirmation dialog for user to confirm deleting the alarm.
     * @param position
     */
    static void confirmRemoveAlarm(AlarmListFragment listFragment, final int position)
    {
        // build alert dialog
        String title = appContext.getString(R.string.remove);
        String desc = appContext.getString(R.string.remove_alarm_confirm_desc);
        String ok = appContext.getString(R.string.ok);
        String cancel = appContext.getString(R.string.cancel);

        // Nothing is removed here: the alarm is deleted only when OK triggers
        // RemoveConfirmListener with this position.
        DialogInterface.OnClickListener okClickListener = new RemoveConfirmListener(listFragment, position);
        DialogInterface.OnClickListener cancelClickListener = new NoOpDialogListener2(listFragment);

        AlarmUtils.showAlertDialog(appContext, title, desc, ok, cancel, okClickListener, cancelClickListener);
    }


    /**
     * Actually remove the selected alarm from database.
     * Call BGService.resetAlarm()
     * @param index
     */
    static void removeAlarm(AlarmListFragment listFragment, int index)
    {
        // Disable alarm
        Alarm alarm = listFragment.alarms.get(index);

        // index must be a valid position in the list as currently loaded. The id is saved before
        // deletion so the scheduled alarm can still be reset after the list has been reloaded.
        int id = alarm.idpk;

        // The steps run in this order: delete from the database, reload the list, reset the system
        // alarm for the saved id, then post update_alarm_list, which reloads again and reschedules
        // all alarms.
        AlarmDbHelper db = new AlarmDbHelper(appContext);
        db.getAlarm(alarm.idpk);
        db.deleteAlarm(alarm);
        db.close();

        // Refresh
        listFragment.reloadAlarms();

        // Reset alarm
        BGService.resetAlarm(appContext, id);

        // Update display
        AlarmUtils.postMessageEvent("update_alarm_list");
    }


    /**
     * Show the time picker to add a new alarm.
     */
    static void showTimePicker(AlarmListFragment listFragment)
    {
        // Opens the same dialog as the add_alarm_click message.
        new TimePickerFragment().show(listFragment.getFragmentManager(), "timePicker");
    }


    /**
     * An ArrayAdapter to manage the operation of the list view of Alarms
     */
    class AlarmAdapter extends ArrayAdapter<Alarm> {

        // Set while the toggle is changed by code, so that the listener ignores it.
        private boolean suppressToggleEvents = false;

        Context context;
        int layoutResId;

        /**
         * The current alarms list is handed to ArrayAdapter, but getCount and getView read the
         * fragment's field, so a reload that replaces the list is still seen by the adapter.
         */
        public AlarmAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId, alarms);
            this.context = context;
            this.layoutResId = layoutResourceId;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            if(alarms == null) return 0;
            return alarms.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and does not reuse convertView, so no row keeps a
            // listener or switch state from an earlier position.
            View row = View.inflate(this.getContext(), layoutResId, null);

            // 1. Bind row
            AlarmRowHolder rowHolder = new AlarmRowHolder(row);
            // The holder is stored as the row's tag, but this method does not read it back.
            row.setTag(rowHolder);


            // 2. Get Alarm
            Alarm alarm = alarms.get(position);



            // 3. Bind time
            Calendar cal = Calendar.getInstance();
            // Today's date at the alarm's hour and minute, with zero seconds. It is only used for
            // the AM/PM marker: with hourNum = 14 the marker is "PM" in an English locale.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, (int)alarm.hourNum);
            cal.set(Calendar.MINUTE, (int)alarm.minNum);

            // bind ampm
            String ampmValue = timeFormat.format(cal.getTime());

            String timeValue = "";
            // With the device's 24-hour setting, 7:05 shows as "07:05" and the AM/PM view is
            // removed from the layout.
            if (DateFormat.is24HourFormat(getActivity())) {
                timeValue = AlarmUtils.formatTwoDigits((int)alarm.hourNum) + ":" + AlarmUtils.formatTwoDigits((int)alarm.minNum);
                rowHolder.ampmView.setText("");
                rowHolder.ampmView.setVisibility(View.GONE);    // Hides a view.
            }

            else {

                // 12-hour display subtracts 12 only above noon: 14:05 gives "2:05", 12:30
                // stays "12:30" and 0:30 shows "12:30". The hour is not padded.
                if(alarm.hourNum > 12) {
                    timeValue = ((int)alarm.hourNum - 12) + ":" + AlarmUtils.formatTwoDigits((int)alarm.minNum);
                }

                else {
                    timeValue = (alarm.hourNum == 0 ? 12 : (int)alarm.hourNum) + ":" + AlarmUtils.formatTwoDigits((int)alarm.minNum);
                }

                rowHolder.ampmView.setVisibility(View.VISIBLE);
                rowHolder.ampmView.setText(ampmValue);
            }



            // 4. Show day / night
            if(alarm.hourNum >= 5 && alarm.hourNum <= 18) {
                rowHolder.iconView.setImageResource(R.drawable.ic_day);
            }
            else {
                rowHolder.iconView.setImageResource(R.drawable.ic_night);
            }



            // 5. Set alarm name
            String alarmName = AlarmConfigActivity.formatRepeatDays(context, alarm);

            rowHolder.nameView.setText(alarmName);


            // 6. Set color
            if(alarm.enableNum == 1) {
                rowHolder.timeView.setTextColor(Color.BLACK);
                rowHolder.ampmView.setTextColor(Color.BLACK);
                rowHolder.nameView.setTextColor(Color.GRAY);
            }

            else {
                rowHolder.timeView.setTextColor(Color.LTGRAY);
                rowHolder.ampmView.setTextColor(Color.LTGRAY);
                rowHolder.nameView.setTextColor(Color.LTGRAY);
            }

            rowHolder.timeView.setText(timeValue);




            // 7. Set toggle, with listener
            suppressToggleEvents = true;
            rowHolder.enableSwitch.setChecked(alarm.enableNum == 1);
            suppressToggleEvents = false;

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Only allow events without code triggers
                    if(suppressToggleEvents == false) {

                        /**
                         * Toggle alarm
                         */
                        Alarm alarm = alarms.get(position);

                        if (isChecked) {
                            alarm.enableNum = 1;
                        } else {
                            alarm.enableNum = 0;
                        }

                        // Save it
                        AlarmDbHelper db = new AlarmDbHelper(context);
                        db.updateAlarm(alarm);
                        db.close();


                        /**
                         * Skip the rest when the fragment was created just now.
                         */
                        Calendar createdCal = Calendar.getInstance();
                        createdCal.setTimeInMillis(fragmentCreatedTime);
                        Calendar nowCal = Calendar.getInstance();

                        // A creation time of zero also skips the cancelling, countdown and
                        // refresh, though the state is still saved.
                        if(fragmentCreatedTime != 0) {

                            // A toggle within one second of creation, as judged by
                            // isDateWithinSeconds, is saved but cancels and posts nothing.
                            if (!AlarmUtils.isDateWithinSeconds(createdCal.getTime(), nowCal.getTime(), 1)) {
                                /**
                                 * Clear the sub alarms previously set for this alarm.
                                 */
                                int id = alarm.idpk;
                                // Sub alarms are cancelled whether the alarm was switched on or
                                // off; the update_alarm_list post below then reloads the list and
                                // reschedules through BGService.
                                AlarmUtils.cancelAllSubAlarms(context, id);

                                /**
                                 * Figure out countdown
                                 */
                                long nextTriggerTimeMs = ClockFragment.nextTriggerTime(alarm, context);
                                // The countdown shows only when switching on and nextTriggerTime
                                // did not return MAX_NUMBER.
                                if((isChecked) && (nextTriggerTimeMs != ClockFragment.MAX_NUMBER)) {
                                    // formatCountdown turns the trigger time into the snackbar
                                    // text, which is shown on holderLayout.
                                    String countdownText = AlarmUtils.formatCountdown(getActivity(), nextTriggerTimeMs);
                                    Snackbar.make(holderLayout, countdownText, Snackbar.LENGTH_LONG).show();
                                }

                                // Refresh list
                                AlarmUtils.postMessageEvent("update_alarm_list");
                            }
                        }
                    }
                }
            };

            // The listener is attached only after setChecked, so setting the switch's first state
            // does not save anything back to the database.
            rowHolder.enableSwitch.setOnCheckedChangeListener(listener);


            /**
             * Display the next alarm
             */
            if(showNextAlarm) {
                // Only enabled alarms show the time-until text, colored by whether the repeat mode
                // is regular.
                if (alarm.enableNum == 1) {
                    String nextStr = AlarmConfigActivity.formatTimeUntil(this.context, alarm);
                    rowHolder.nextView.setText(nextStr);
                    rowHolder.nextView.setVisibility(View.VISIBLE);

                    // Different color for different alarm types
                    if (alarm.repeatModeNum == AlarmConfigActivity.ALARM_TYPE_REGULAR) {
                        rowHolder.nextView.setTextColor(getResources().getColor(R.color.next_alarm_regular_color));
                    } else {
                        rowHolder.nextView.setTextColor(getResources().getColor(R.color.next_alarm_once_color));
                    }
                } else {
                    rowHolder.nextView.setText("");
                    rowHolder.nextView.setVisibility(View.GONE);
                }
            }
            else {
                rowHolder.nextView.setText("");
                rowHolder.nextView.setVisibility(View.GONE);
            }

            return row;
        }
    }

    /**
     * Holder for the views of an alarm row
     */
    static class AlarmRowHolder
    {
        public TextView nameView;
        public TextView timeView;
        public TextView ampmView;
        public TextView nextView;
        public SwitchCompat enableSwitch;

        public ImageView iconView;

        /**
         * Each row's views are looked up once here; the switch's on and off labels come from
         * appContext but are hidden by setShowText(false).
         */
        public AlarmRowHolder(View row)
        {
            nameView = (TextView)row.findViewById(R.id.tvName);
            timeView = (TextView)row.findViewById(R.id.tvTime);
            ampmView = (TextView)row.findViewById(R.id.tvAmpm);
            nextView = (TextView)row.findViewById(R.id.tvNext);
            enableSwitch = (SwitchCompat) row.findViewById(R.id.toggleEnable);
            iconView = (ImageView)row.findViewById(R.id.image);

            enableSwitch.setTextOn(appContext.getString(R.string.on));
            enableSwitch.setTextOff(appContext.getString(R.string.off));
            enableSwitch.setShowText(false);
        }
    }




    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        /**
         * Time of the last accepted onTimeSet; it is used to drop a repeated call within 2
         * seconds.
         */
        private Date lastSetTime = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The picker opens at the next whole hour: at 9:40 it shows 10:00, and at 23:40 the
            // add rolls over to 0:00.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.add(Calendar.HOUR_OF_DAY, 1);
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, 0, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Ignore a second set within 2 seconds of the previous one
            if(lastSetTime == null || (!AlarmUtils.isDateWithinSeconds(Calendar.getInstance().getTime(), lastSetTime, 2))) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), AlarmConfigActivity.class);
                intent.putExtra("hour", hourOfDay);
                intent.putExtra("minute", minute);
                // A new alarm is sent as edit false with id -1, unlike editAlarm, which sends edit
                // true and the alarm's idpk.
                intent.putExtra("edit", false);
                intent.putExtra("id", -1);
                safeStartActivityForResult(this, intent, 0);

                Log.d("alarm", "onTimeSet: " + hourOfDay + " :" + minute);

                // The time is stamped only when the activity was actually started, so an ignored
                // call does not extend the 2-second window.
                lastSetTime = Calendar.getInstance().getTime();
            }
        }

        // Logs the call through SafeDK, then starts the activity if there is an intent.
        public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode)
        {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            fragment.startActivityForResult(intent, requestCode);
        }
    }



    /**
     * ===============================================
     * Callback interfaces for list item events
     * ===============================================
     */
    static void editAlarm(AlarmListFragment listFragment, int index)
    {
        // index must be a valid current position in alarms; only the edit flag and the id are
        // sent, with no hour or minute.
        Alarm alarm = listFragment.alarms.get(index);
        Intent intent = new Intent();
        intent.setClass(listFragment.getActivity(), AlarmConfigActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("id", alarm.idpk);
        // Uses request code 0, as the new-alarm path does; onActivityResult here only calls the
        // superclass.
        safeStartActivityForResult(listFragment, intent, 0);
    }

    // Logs the call through SafeDK, then starts the activity if there is an intent.
    public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
