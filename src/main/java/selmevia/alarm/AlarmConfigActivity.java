/*
 * Edits one alarm on a settings-style screen. onCreate either loads the alarm from the database,
 * when the intent has the edit flag and an id, or builds a new unsaved one with idpk -1. It then
 * builds checkbox and text rows and gives their listeners this activity. refreshSummaries rewrites
 * each row's summary from the static currentAlarm after creation and after every MessageEvent.
 * Edits reach the database through saveCurrentAlarm, which runs in onPause and on the update_time
 * event that TimePickerFragment posts; each save cancels the alarm's sub-alarms and has BGService
 * reset every alarm. A static MediaPlayer previews the chosen sound, and stopPreview releases it
 * on pause, on destroy and when playback ends.
 */
package selmevia.alarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmConfigActivity extends AdActivity {

    /** Values of Alarm.repeatModeNum: repeats by its day codes, or rings once. */
    public static final int ALARM_TYPE_REGULAR = 0;
    public static final int ALARM_TYPE_ONE_TIME = 1;

    /**
     * Static so that the static TimePickerFragment can reach the alarm being edited. It is shared
     * by every instance, which is why onCreate clears it before loading. deleteCurrentAlarm sets
     * it to null so that the later save skips it.
     */
    public static Alarm currentAlarm = new Alarm();
    /**
     * Static so the static TimePickerFragment can anchor its Snackbar on it; onCreate sets it
     * right after setContentView.
     */
    private static LinearLayout holderLayout = null;
    public static int defaultStreamType = 1;
    public static int instanceCounter = 0;
    Context activityContext = this;
    /**
     * Working copy of the alarm time. A new alarm keeps 7:00 when its intent has no hour or minute
     * extra, and refreshSummaries reloads both from currentAlarm.
     */
    int hour = 7, minute = 0;
    private LinearLayout enableRow, vibrationRow, timeRow, soundRow, repeatRow, messageRow, nextAlarmRow, oneTimeRow;
    private ImageView previewButton = null;
    /**
     * Static, so there is one preview player at a time across instances; playPreviewRingtone stops
     * and replaces any earlier one.
     */
    private static MediaPlayer previewPlayer = null;

    /**
     * Writes currentAlarm to the database. onPause and the update_time event can each save many
     * times, so only the first save inserts. It stores the new row id so that later saves update
     * that row instead. Any exception is printed and the save is dropped.
     */
    private void saveCurrentAlarm() {
        try {
            if (currentAlarm != null) {
                AlarmDbHelper db = new AlarmDbHelper(activityContext);

                if (currentAlarm.idpk == -1) {
                    long id = db.insertAlarm(currentAlarm);
                    // The row id is narrowed to int to fit Alarm.idpk.
                    currentAlarm.idpk = (int) id;

                    // The sub-alarms of the id are cancelled on both paths, before
                    // BGService.resetAllAlarms schedules again from the saved data.
                    AlarmUtils.cancelAllSubAlarms(activityContext, (int) id);
                } else {
                    db.updateAlarm(currentAlarm);

                    AlarmUtils.cancelAllSubAlarms(activityContext, currentAlarm.idpk);
                }

                db.close();
                BGService.resetAllAlarms(activityContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play icon is restored even when no player was active, so this also resets the button.
     * A player that played to its end is released too, and the audio focus is given back.
     */
    final void stopPreview() {
        try {
            if (previewPlayer != null && previewPlayer.isPlaying()) {
                previewPlayer.stop();
            }
            if (previewPlayer != null) {
                previewPlayer.release();
                previewPlayer = null;
                ((AudioManager) activityContext.getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
            }

            if (previewButton != null) {
                previewButton.setImageResource(R.drawable.ic_preview_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when no preview player exists and when asking the player throws.
     */
    boolean isPreviewPlaying() {
        try {
            if (previewPlayer != null) {
                return previewPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Captures the id before clearing currentAlarm, because BGService.resetAlarm still needs it.
     * Clearing it first makes the onPause that finish triggers skip saveCurrentAlarm, because that
     * method returns at once on null.
     */
    void deleteCurrentAlarm() {
        if (currentAlarm != null) {
            AlarmDbHelper db = new AlarmDbHelper(activityContext);

            int alarmId = currentAlarm.idpk;

            db.getAlarm(alarmId);
            db.deleteAlarm(currentAlarm);

            db.close();
            currentAlarm = null;
            BGService.resetAlarm(activityContext, alarmId);
            finish();
        }
    }

    /**
     * Returns "-" for a null alarm or context, and the disabled label when enableNum is not 1.
     * Otherwise it splits the time left until ClockFragment.nextTriggerTime into whole days, hours
     * and minutes, cutting off any seconds. Example: 25 h 1 min 30 s is 90,090,000 ms, which gives
     * minutes 1501 % 60 = 1, hours 25 % 24 = 1 and days 1.
     */
    public static String formatTimeUntil(Context context, Alarm alarm) {
        String timeStr = "-";

        if (alarm == null || context == null) {
            return "-";
        }

        if (alarm.enableNum != 1) {
            timeStr = context.getString(R.string.alarm_disabled);
        } else {
            long nextTriggerTime = ClockFragment.nextTriggerTime(alarm, context);
            long diff = nextTriggerTime - System.currentTimeMillis();
            long minutes = diff / 60000;
            long hours = diff / 3600000;

            long days = hours / 24;

            hours = hours % 24;

            minutes = minutes % 60;

            String day_str = "";
            String min_str = "";
            String hour_str = "";

            int result = 0;

            // Each zero part becomes an empty string. The singular labels take no number, while
            // the plural labels get the count as a format argument.
            if (days == 0) {
                day_str = "";
            } else if (days == 1) {
                day_str = context.getString(R.string.day);
            } else {
                day_str = context.getString(R.string.days, Long.toString(days));
            }

            if (minutes == 0) {
                min_str = "";
            } else if (minutes == 1) {
                min_str = context.getString(R.string.minute);
            } else {
                min_str = context.getString(R.string.minutes, Long.toString(minutes));
            }

            if (hours == 0) {
                hour_str = "";
            } else if (hours == 1) {
                hour_str = context.getString(R.string.hour);
            } else {
                hour_str = context.getString(R.string.hours, Long.toString(hours));
            }

            boolean isHour = false;
            boolean isDay = false;
            boolean isMinute = false;

            if (hours > 0) {
                isHour = true;
            }
            if (days > 0) {
                isDay = true;
            }
            if (minutes > 0) {
                isMinute = true;
            }

            // bit 1: days, bit 2: hours, bit 4: minutes; selects the matching format
            if (isHour) {
                result |= 2;
            }
            if (isDay) {
                result |= 1;
            }
            if (isMinute) {
                result |= 4;
            }

            // The array needs at least eight entries, one for each flag value 0 to 7. Each entry
            // takes the day, hour and minute strings in that order. The example above gives 1|2|4
            // = 7, and less than one minute left gives 0.
            CharSequence[] alarm_set_shortArr = context.getResources().getStringArray(R.array.alarm_set_short);

            timeStr = String.format(alarm_set_shortArr[result].toString(), day_str, hour_str, min_str);
        }

        return timeStr;
    }

    /**
     * days is a set of characters: 1–7 for Monday to Sunday; l and s, shown only with
     * alternateSaturday; p and n to include or exclude public holidays, shown only when
     * isHolidayRegionSupported is true. Labels always come out Monday first whatever the order in the
     * string, and repeated characters change nothing. A one-time alarm ignores days, and null or
     * empty days means every day. alarm must not be null.
     */
    public static String formatRepeatDays(Context context, Alarm alarm) {
        if (alarm.repeatModeNum == ALARM_TYPE_ONE_TIME) {
            return context.getString(R.string.one_time_title);
        } else {
            // Looked up once, before the string checks, so the holiday labels and the 12345n
            // shortcut below see the same answer.
            boolean isHolidaySupported = AlarmUtils.isHolidayRegionSupported(context);

            if (alarm.repeatDetail == null || alarm.repeatDetail.equals("")) {
                return context.getString(R.string.everyday);
            }

            // Every label appends ", " after itself, so the text ends with a stray separator that
            // the cleanup at the end removes.
            StringBuffer sb = new StringBuffer();

            if (alarm.repeatDetail.contains("1")) {
                sb.append(context.getString(R.string.mon_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("2")) {
                sb.append(context.getString(R.string.tue_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("3")) {
                sb.append(context.getString(R.string.wed_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("4")) {
                sb.append(context.getString(R.string.thu_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("5")) {
                sb.append(context.getString(R.string.fri_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("6")) {
                sb.append(context.getString(R.string.sat_s));
                sb.append(", ");
            }

            if (alarm.repeatDetail.contains("7")) {
                sb.append(context.getString(R.string.sun_s));
                sb.append(", ");
            }

            // The l and s codes are ignored unless alternateSaturday is set, even when they are
            // present in the string.
            if (AppPrefs.alternateSaturday) {
                if (alarm.repeatDetail.contains("l")) {
                    sb.append(context.getString(R.string.long_week_dialog_checkbox));
                    sb.append(", ");
                }

                if (alarm.repeatDetail.contains("s")) {
                    sb.append(context.getString(R.string.short_week_dialog_checkbox));
                    sb.append(", ");
                }
            }

            if (isHolidaySupported) {
                if (alarm.repeatDetail.contains("p")) {
                    sb.append(context.getString(R.string.include_public_holiday));
                    sb.append(", ");
                }

                // Both branches put a leading space and parentheses around the exclude label.
                // After a day label the text therefore holds ",  (", which the cleanup below turns
                // into " (".
                if (AppPrefs.zhLocale) {
                    if (alarm.repeatDetail.contains("n")) {
                        sb.append(" ( ");
                        sb.append(context.getString(R.string.exclude_public_holiday));
                        sb.append(" ) ");
                    }
                } else {
                    if (alarm.repeatDetail.contains("n")) {
                        sb.append(" (");
                        sb.append(context.getString(R.string.exclude_public_holiday));
                        sb.append(") ");
                    }
                }

                // Only the exact string n is rewritten, so n together with any day code keeps the
                // list built above.
                if (alarm.repeatDetail.equals("n")) {
                    sb = new StringBuffer();
                    sb.append(context.getString(R.string.everyday));
                    sb.append(", ");
                    sb.append(context.getString(R.string.exclude_public_holiday));
                }
            }

            // These shortcuts need the exact strings 12345n and 12345, so the same days in another
            // order, such as 54321, keep the day-by-day list. When jaLocale is set they never
            // apply.
            if (!AppPrefs.jaLocale) {
                if (alarm.repeatDetail.equals("12345n")) {
                    sb = new StringBuffer();

                    if (isHolidaySupported) {
                        sb.append(context.getString(R.string.mon_fri_except_holiday));
                    } else {
                        sb.append(context.getString(R.string.mon_fri));
                    }
                } else if (alarm.repeatDetail.equals("12345")) {
                    sb = new StringBuffer();
                    sb.append(context.getString(R.string.mon_fri));
                }
            }


            // Trim removes the space after the last ", ". Example with holiday support and neither
            // locale flag: 13n builds mon_s, wed_s, then " (exclude) ". After the trim and the
            // replace it reads mon_s, wed_s (exclude). A list with no exclude part ends in ","
            // after the trim, and the last step cuts it.
            String result = sb.toString().trim();

            if (result.contains(",  (")) {
                result = result.replace(",  (", " (");
            }

            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }

            return result;
        }
    }

    /**
     * Builds today's date at hour:minute, with seconds cleared, only as input to DateUtils, which
     * prints just the time in 12-hour form. Callers use it when the device is not set to 24-hour
     * time.
     */
    private String formatSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR;
        return DateUtils.formatDateTime(activityContext,
                calendar.getTimeInMillis(), flags);
    }

    /**
     * Reloads hour and minute from currentAlarm and rewrites every row summary, so it must run
     * after onCreate has built the rows. Only nextAlarmRow and repeatRow are null-checked. Does
     * nothing when currentAlarm is null.
     */
    final void refreshSummaries() {
        if (currentAlarm != null) {
            hour = (int) currentAlarm.hourNum;
            minute = (int) currentAlarm.minNum;

            TextView tvTimeSummary = timeRow.findViewById(R.id.tvSummary);

            if (!DateFormat.is24HourFormat(activityContext)) {
                tvTimeSummary.setText(formatSelectedTime());
            } else {
                // The 24-hour text pads only the minutes, so hour 7 and minute 5 show as 7:05.
                tvTimeSummary.setText(currentAlarm.hourNum + ":" + AlarmUtils.formatTwoDigits((int) currentAlarm.minNum));
            }

            TextView tvSoundSummary = this.soundRow.findViewById(R.id.tvSummary);
            tvSoundSummary.setTextColor(Color.GRAY);

            // soundUri holds a MediaStore id under scoped storage and a ringtone URI otherwise. An
            // empty value and "-1" both mean no sound and are shown in red.
            if (TextUtils.isEmpty(currentAlarm.soundUri)) {
                tvSoundSummary.setText(activityContext.getString(R.string.no_sound));
                tvSoundSummary.setTextColor(Color.RED);
            } else if (currentAlarm.soundUri.equals("-1")) {
                tvSoundSummary.setText(activityContext.getString(R.string.no_sound));
                tvSoundSummary.setTextColor(Color.RED);
            } else if (AlarmUtils.isScopedStorage(activityContext)) {
                RingtoneInfo ringtone = RingtoneHelper.getRingtoneById(activityContext, currentAlarm.soundUri);

                if (ringtone != null) {
                    tvSoundSummary.setText(ringtone.name);
                } else {
                    tvSoundSummary.setText("-");
                    tvSoundSummary.setTextColor(Color.RED);
                }
            } else {
                // Without scoped storage the title comes from RingtoneManager. When it cannot open
                // the URI, the no_sound text is shown in the default grey rather than red.
                android.net.Uri oldUri = android.net.Uri.parse(currentAlarm.soundUri);
                android.media.Ringtone r = RingtoneManager.getRingtone(AlarmConfigActivity.this, oldUri);
                String summary = activityContext.getString(R.string.no_sound);

                if (r != null && oldUri != null) {
                    summary = r.getTitle(AlarmConfigActivity.this);
                }

                tvSoundSummary.setText(summary);
            }

            TextView tvRepeatSummary = this.repeatRow.findViewById(R.id.tvSummary);
            tvRepeatSummary.setText(formatRepeatDays(activityContext, currentAlarm));

            TextView tvMessageSummary = messageRow.findViewById(R.id.tvSummary);
            // A null or empty message shows "-", the same fallback onCreate uses.
            if (currentAlarm.message != null && !currentAlarm.message.equals("")) {
                tvMessageSummary.setText(currentAlarm.message);
            } else {
                tvMessageSummary.setText("-");
            }

            // 1001 is the view id onCreate gave the enable checkbox through addCheckBoxRow.
            if (currentAlarm.enableNum == 1) {
                ((CheckBox) enableRow.findViewById(1001)).setChecked(true);
            } else {
                ((CheckBox) enableRow.findViewById(1001)).setChecked(false);
            }

            if (nextAlarmRow != null) {
                String timeStr = formatTimeUntil(this, currentAlarm);
                ((TextView) nextAlarmRow.findViewById(R.id.tvSummary)).setText(timeStr);
            }

            // A one-time alarm greys out and disables the repeat row, since formatRepeatDays
            // ignores its days. repeatModeNum values other than 0 and 1 leave the row as it is.
            if (currentAlarm.repeatModeNum == ALARM_TYPE_REGULAR) {
                if (this.repeatRow != null) {
                    this.repeatRow.setEnabled(true);
                    PreferenceRowBuilder.setRowColors(this.repeatRow, Color.BLACK, Color.GRAY, Color.TRANSPARENT);
                }
            } else if (currentAlarm.repeatModeNum == ALARM_TYPE_ONE_TIME) {
                if (this.repeatRow != null) {
                    this.repeatRow.setEnabled(false);

                    int transColor = Color.parseColor("#EEEEEE");
                    int grayColor = Color.parseColor("#CCCCCC");
                    PreferenceRowBuilder.setRowColors(this.repeatRow, grayColor, grayColor, transColor);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the ringtone picker
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            try {
                android.net.Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                android.media.Ringtone r = RingtoneManager.getRingtone(AlarmConfigActivity.this, pickedUri);

                // A null picked URI, or one RingtoneManager cannot open, clears soundUri;
                // refreshSummaries then shows it as no sound in red.
                if (r == null || pickedUri == null) {
                    currentAlarm.soundUri = "";
                } else {
                    r.getTitle(AlarmConfigActivity.this);
                    currentAlarm.soundUri = pickedUri.toString();
                }

                refreshSummaries();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // currentAlarm is static and may still hold the alarm of an earlier screen, so it is
        // cleared before anything is loaded.
        currentAlarm = null;

        AlarmUtils.applyThemeToActivity(activityContext, AlarmConfigActivity.this, true);
        AlarmUtils.setNavigationBarBlack(AlarmConfigActivity.this);

        setContentView(R.layout.activity_alarm_config);
        holderLayout = findViewById(R.id.holderLayout);

        Intent intent = getIntent();

        if (intent != null) {
            boolean edit = intent.getBooleanExtra("edit", false);
            int alarmId = intent.getIntExtra("id", -1);

            // The edit path needs both the edit flag and an id other than -1. Anything else
            // creates a new alarm from the hour and minute extras.
            if (edit && alarmId != -1) {
                AlarmDbHelper db = new AlarmDbHelper(activityContext);
                currentAlarm = db.getAlarm(alarmId);
                hour = (int) currentAlarm.hourNum;
                minute = (int) currentAlarm.minNum;

                db.close();
            } else {
                hour = intent.getIntExtra("hour", hour);
                minute = intent.getIntExtra("minute", minute);
                currentAlarm = new Alarm();  // no need to insert into db for time being

                try {
                    // idpk -1 makes the first saveCurrentAlarm insert this alarm. It starts
                    // enabled, without vibration, and with the default alarm sound.
                    currentAlarm.idpk = -1;
                    currentAlarm.enableNum = 1;
                    currentAlarm.vibrateNum = 0;
                    currentAlarm.hourNum = hour;
                    currentAlarm.minNum = minute;

                    android.net.Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

                    currentAlarm.soundUri = uri.toString();
                    // Under scoped storage sounds are stored as MediaStore ids, as the seeded
                    // alarms and the sound picker store them.
                    if (AlarmUtils.isScopedStorage(activityContext)) {
                        RingtoneInfo defaultRt = RingtoneHelper.getDefaultRingtone(activityContext);
                        currentAlarm.soundUri = (defaultRt != null) ? String.valueOf(defaultRt.id) : "";
                    }

                    // The Snackbar says when the new alarm would ring. A failure anywhere in this
                    // block is printed and leaves the fields set before it.
                    long nextTriggerTime = ClockFragment.nextTriggerTime(currentAlarm, this);
                    String timeStr = AlarmUtils.formatCountdown(activityContext, nextTriggerTime);

                    Snackbar.make(holderLayout, getString(R.string.next_alarm_time, timeStr), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            currentAlarm.hourNum = hour;
            currentAlarm.minNum = minute;
        }

        PreferenceRowBuilder.init(activityContext, 10);

        boolean shownEnable = (currentAlarm.enableNum == 1);
        String title = activityContext.getString(R.string.enable_alarm);

        // The id 1001 given here is how the next line and refreshSummaries find this checkbox;
        // 1002 and 1007 work the same way for the other checkboxes.
        this.enableRow = PreferenceRowBuilder.addCheckBoxRow(activityContext, title, "", shownEnable, 1001, holderLayout, true);

        CheckBox enableCheckBox = this.enableRow.findViewById(1001);
        enableCheckBox.setOnCheckedChangeListener(new AlarmEnabledListener(AlarmConfigActivity.this));

        boolean shownVibration = (currentAlarm.vibrateNum == 1);
        title = activityContext.getString(R.string.vibration);

        this.vibrationRow = PreferenceRowBuilder.addCheckBoxRow(activityContext, title, "", shownVibration, 1002, holderLayout, true);

        CheckBox vibrationCheckBox = this.vibrationRow.findViewById(1002);
        vibrationCheckBox.setOnCheckedChangeListener(new AlarmOptionListener(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.time);
        String summary;

        // Unlike refreshSummaries, this path pads the hour too, so 7:05 first shows as 07:05 until
        // refreshSummaries replaces it at the end of onCreate.
        if (DateFormat.is24HourFormat(activityContext)) {
            summary = AlarmUtils.formatTwoDigits(hour) + ":" + AlarmUtils.formatTwoDigits(minute);
        } else {
            summary = formatSelectedTime();
        }

        timeRow = PreferenceRowBuilder.addTextRow(activityContext, title, summary, holderLayout, true);
        timeRow.setOnClickListener(new TimePickerClickListener(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.sound);
        summary = activityContext.getString(R.string.no_sound);

        android.net.Uri oldUri = android.net.Uri.parse(currentAlarm.soundUri);
        android.media.Ringtone r = RingtoneManager.getRingtone(AlarmConfigActivity.this, oldUri);

        // The summary stays no_sound unless RingtoneManager can open soundUri as a URI. Under
        // scoped storage the name then comes from RingtoneHelper, looked up by id, instead of from
        // the Ringtone title.
        if (r != null && oldUri != null && !currentAlarm.soundUri.equals("")) {
            if (AlarmUtils.isScopedStorage(activityContext)) {
                RingtoneInfo ringtone = RingtoneHelper.getRingtoneById(activityContext, currentAlarm.soundUri);

                if (ringtone != null) {
                    summary = ringtone.name;
                }
            } else {
                summary = r.getTitle(activityContext);
            }
        }

        RefreshRunnable refreshRunnable = new RefreshRunnable(AlarmConfigActivity.this);

        this.soundRow = PreferenceRowBuilder.addTextPreviewRow(activityContext, title, summary, holderLayout, true);
        this.soundRow.setOnClickListener(new SoundRowClickListener(AlarmConfigActivity.this, this.soundRow, refreshRunnable));

        this.previewButton = this.soundRow.findViewById(R.id.btnPreview);
        this.previewButton.setOnClickListener(new AlarmRingtoneClickListener(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.repeat);
        // Placeholder; refreshSummaries at the end replaces it with formatRepeatDays.
        summary = activityContext.getString(R.string.everyday);

        this.repeatRow = PreferenceRowBuilder.addTextRow(activityContext, title, summary, holderLayout, true);
        this.repeatRow.setOnClickListener(new ShowDialogClickListener(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.one_time_title);
        boolean shownOneTime = (currentAlarm.repeatModeNum == ALARM_TYPE_ONE_TIME);

        this.oneTimeRow = PreferenceRowBuilder.addCheckBoxRow(activityContext, title, "", shownOneTime, 1007, holderLayout, true);

        CheckBox oneTimeCheckBox = this.oneTimeRow.findViewById(1007);
        oneTimeCheckBox.setOnCheckedChangeListener(new AlarmCheckedListener(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.message);

        if (currentAlarm.message != null && !currentAlarm.message.equals("")) {
            summary = currentAlarm.message;
        } else {
            summary = "-";
        }

        messageRow = PreferenceRowBuilder.addTextRow(activityContext, title, summary, holderLayout, true);
        messageRow.setOnClickListener(new ShowDialogClickListener2(AlarmConfigActivity.this));

        title = activityContext.getString(R.string.next_alarm);
        summary = formatTimeUntil(activityContext, currentAlarm);

        // Guards only against null or empty; formatTimeUntil itself returns "-" or a formatted
        // string.
        if (summary == null || summary.equals("")) {
            summary = "-";
        }

        nextAlarmRow = PreferenceRowBuilder.addTextRow(activityContext, title, summary, holderLayout, true);
        nextAlarmRow.setOnClickListener(new ConfigClickListener(AlarmConfigActivity.this));

        // Fills every row from currentAlarm, sets the enable checkbox and greys out the repeat row
        // for a one-time alarm.
        refreshSummaries();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.alarm_config));
        }

        final int adRelativeLayoutId = R.id.adRelativeLayout;
        final boolean showMobileAd = true;
        final boolean networkAvailable = AlarmUtils.isNetworkAvailable(activityContext);
        final boolean buyRemoveAd = AppPrefs.buyRemoveAd;
        // With showMobileAd true this comes down to showing ads only when removal was not bought
        // and a network is available. A buyer gets !true, which is false.
        final boolean showAd = (!buyRemoveAd ? showMobileAd && networkAvailable : !showMobileAd);

        if (showAd) {
            checkConsent(AlarmConfigActivity.this, new ShowAdRunnable(AlarmConfigActivity.this, adRelativeLayoutId), new ActivityIndexRunnable(AlarmConfigActivity.this, adRelativeLayoutId), true, true);
        } else {
            hideBannerLayout(adRelativeLayoutId);
        }

        // Default result; onPause and the update_time event replace it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm_config_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // previewPlayer is static, so it is released here rather than left to the next instance.
        stopPreview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            if (event.value.equals("update_time")) {
                saveCurrentAlarm();

                if (activityContext != null) {
                    try {
                        if (currentAlarm != null) {
                            AlarmUtils.cancelAllSubAlarms(activityContext, currentAlarm.idpk);
                        }

                        BGService.scheduleMainAlarms(activityContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                refreshSummaries();
                // Marks the result as changed once the new time has been stored.
                setResult(RESULT_OK);
            } else if (event.value.equals("updated_repeat")) {
                refreshSummaries();
            } else if (event.value.equals("updated_object")) {
                refreshSummaries();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_remove:
                // Nothing is removed here; this only opens a confirmation dialog whose two buttons
                // get the listeners below.
                String title = activityContext.getString(R.string.remove);
                String message = activityContext.getString(R.string.remove_alarm_confirm_desc);
                String positiveText = activityContext.getString(R.string.ok);
                String negativeText = activityContext.getString(R.string.cancel);
                ConfirmClickListener positiveListener = new ConfirmClickListener(AlarmConfigActivity.this);
                NoopClickListener negativeListener = new NoopClickListener(AlarmConfigActivity.this);
                AlarmUtils.showAlertDialog(activityContext, title, message, positiveText, negativeText, positiveListener, negativeListener);
                break;
            case R.id.action_save:
                // Save only closes the screen. The alarm is written by saveCurrentAlarm in the
                // onPause that finish brings.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves on every pause, including the one finish brings, so leaving the screen by any
        // route stores the edits. RESULT_OK is set even when nothing changed.
        super.onPause();
        saveCurrentAlarm();
        setResult(RESULT_OK);

        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the screen is stopped
        // do not reach it.
        EventBus.getDefault().register(AlarmConfigActivity.this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, matching the registration after super.onStart.
        EventBus.getDefault().unregister(AlarmConfigActivity.this);
        super.onStop();
    }

    /**
     * A static nested class, so it reaches the edited alarm and the Snackbar anchor only through
     * the static currentAlarm and holderLayout.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        static AlarmConfigActivity.TimePickerFragment newInstance(int hour, int minute) {
            // The time goes into the arguments Bundle rather than fields, because the arguments
            // survive the fragment being recreated.
            AlarmConfigActivity.TimePickerFragment f = new AlarmConfigActivity.TimePickerFragment();

            Bundle args = new Bundle();
            args.putInt("hour", hour);
            args.putInt("minute", minute);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            return new TimePickerDialog(getActivity(), this, args.getInt("hour"), args.getInt("minute"), DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Choosing a time also re-enables the alarm. The save and rescheduling happen in the
            // activity's onEvent, after the update_time post below.
            currentAlarm.hourNum = hourOfDay;
            currentAlarm.minNum = minute;
            currentAlarm.enableNum = 1;

            long nextTriggerTime = ClockFragment.nextTriggerTime(currentAlarm, getActivity());
            String timeStr = AlarmUtils.formatCountdown(getActivity(), nextTriggerTime);

            Snackbar.make(holderLayout,  timeStr, Snackbar.LENGTH_LONG).show();
            AlarmUtils.postMessageEvent("update_time");
        }
    }

    public void playPreviewRingtone(Context context, Uri uri) {
        // A null context or uri does nothing. Any earlier preview is stopped first, which also
        // resets the button.
        if (context != null && uri != null) {
            try {
                try {
                    stopPreview();
                    previewPlayer = new MediaPlayer();
                    previewPlayer.setDataSource(context, uri);
                    previewPlayer.setLooping(false);
                    AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                    AlarmUtils.isOptionEnabled();

                    // Changes the device's alarm stream volume to AppPrefs.globalAlarmVolNum
                    // whenever it differs; the player itself then plays at half volume on that
                    // stream.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != AppPrefs.globalAlarmVolNum) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, AppPrefs.globalAlarmVolNum, 0);
                    }

                    previewPlayer.setVolume(0.5f, 0.5f);
                    // Transient focus on the alarm stream; stopPreview gives it back when it
                    // releases the player.
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    previewPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // prepare is synchronous, so a slow source blocks the caller until it is
                    // ready.
                    previewPlayer.prepare();
                    // When playback reaches its end, stopPreview releases the player and restores
                    // the play icon.
                    previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPreview();
                        }
                    });

                    if (!previewPlayer.isPlaying()) {
                        previewPlayer.start();
                        if (previewButton != null) {
                            previewButton.setImageResource(R.drawable.ic_preview_pause);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
