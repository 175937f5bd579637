/*
 * Settings screen: the activity hosts a SettingsFragment that inflates the preference XML, trims
 * or extends it (ad row, related-app row, holiday list, hidden categories) and wires click and
 * change listeners. The activity stores itself in the static appContext during onCreate, before
 * the fragment is committed, and the fragment reads that field throughout; if it is null, the
 * fragment finishes the host and stops. computeWeekEnd finds the last day of the current week from
 * EightDayFragment's first day of week, and both the alternate-week dialog and the week
 * preference's title and summary are built from it. On leaving, finish reports RESULT_OK only when
 * resultOk is true, and onPause reloads AppPrefs from storage.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.Calendar;

public class AppPreferenceActivity extends AppCompatActivity {

    /**
     * Kept in a field so it stays reachable while registered and so onDestroy can unregister the
     * same instance; SharedPreferences does not hold a strong reference to its listeners.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    SettingsFragment settingsFragment;

    /**
     * Read only by finish to choose between RESULT_OK and RESULT_CANCELED.
     */
    boolean resultOk = false;

    private SharedPreferences preferences;

    /**
     * Holds the activity itself, not the application context; the static helpers and the nested
     * fragment all read it instead of a passed-in context.
     */
    static Context appContext;

    /**
     * Formats the computed week end as an abbreviated date with no time, based on today's date.
     */
    static String formatWeekEnd(Context context) {
        Calendar weekEnd = computeWeekEnd(Calendar.getInstance());
        return DateUtils.formatDateTime(context, weekEnd.getTimeInMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * The week end is computed twice, once for the week label strDate and once for the short date
     * shown in the question text; both results are based on the same current day.
     */
    static void showAlternateSaturdayDialog(AppPreferenceActivity activity) {
        Calendar saturday = activity.computeWeekEnd(Calendar.getInstance());
        String strDate = AlarmUtils.getWeekLabel(appContext, saturday);

        String saturdayShortLabel = DateUtils.formatDateTime(appContext, computeWeekEnd(Calendar.getInstance()).getTimeInMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
        String saturdayLabel = appContext.getString(R.string.this_week_long_question, saturdayShortLabel);
        String longWeekLabel = appContext.getString(R.string.long_week_shortform);
        String shortWeekLabel = appContext.getString(R.string.short_week_shortform);

        // Long-week and short-week buttons each get their own listener, and both listeners receive
        // the same week label.
        WeekDayClickListener longListener = new WeekDayClickListener(activity, strDate);
        PrefClickListener shortListener = new PrefClickListener(activity, strDate);

        AlarmUtils.showAlertDialog(appContext, appContext.getString(R.string.alternate_saturday), saturdayLabel, longWeekLabel, shortWeekLabel, longListener, shortListener);
    }

    /**
     * Mutates the Calendar it is given: the hour is set to noon and seconds and milliseconds to
     * zero, while minutes are left as they were. Example with Sunday as the first day: on a
     * Wednesday it steps back three days to Sunday, then adds six to return Saturday at noon.
     */
    private static Calendar computeWeekEnd(Calendar now) {
        now.set(Calendar.HOUR_OF_DAY, 12);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // step back to the start day of the week, at most about a week
        int firstDayOfWeek = EightDayFragment.getFirstDayOfWeek();
        // Guard for a first-day value that never matches: the break comes after the eighth step
        // back, so the result is then two days before today.
        int loopCount = 0;
        while(now.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){
            now.add(Calendar.DATE, -1);
            if(++loopCount > 7){
                break;
            }
        }

        // The result is a separate Calendar object built from the same instant, but the argument
        // has still been changed by the steps above.
        Calendar weekEnd = Calendar.getInstance();
        weekEnd.setTimeInMillis(now.getTimeInMillis());
        weekEnd.add(Calendar.DATE, 6);

        return weekEnd;
    }

    @Override
    public void finish() {
        // The result code has to be set before super.finish so that the calling activity receives
        // it.
        if (resultOk) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before the fragment is created below, because SettingsFragment.onCreate
        // finishes the activity when this field is null.
        appContext = this;
        // Called before setContentView so that the layout is inflated under whatever theme it
        // applies.
        AlarmUtils.applyThemeToActivity(this, this, true);
        setContentView(R.layout.activity_pref);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy; this is separate from the fragment's own
        // listener.
        preferenceListener = new PreferenceChangeListener(this);

        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            this.setTitle(getString(R.string.action_settings));
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // parentActivity is assigned before commit so that the fragment can open the
        // alternate-week dialog; replace drops any fragment already in R.id.content.
        settingsFragment = new SettingsFragment();
        settingsFragment.parentActivity = this;
        fragmentTransaction.replace(R.id.content, settingsFragment);

        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Goes through the overridden finish, so the Up button reports the same result
                // code as the back button.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloads AppPrefs every time the screen is paused, so values changed here are read back
        // from storage.
        AppPrefs.getInstance(appContext).loadPreferences();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, using the same instance that was registered in
        // onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        public AppPreferenceActivity parentActivity = null;

        private AdPreference adPreference;
        private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

        private SharedPreferences sharedPrefs = null;

        /**
         * Left empty; the preferences are inflated in onCreate through addPreferencesFromResource
         * instead.
         */
        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Every step below uses appContext, so without it the host is finished and setup
            // stops.
            try {
                if(appContext == null) {
                    if (this.getActivity() != null) {
                        this.getActivity().finish();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With readAgain set to false, the XML defaults are written only if they have never
            // been applied before; user values are not overwritten.
            PreferenceManager.setDefaultValues(this.getActivity(), R.xml.pref_main, false);
            this.addPreferencesFromResource(R.xml.pref_main);

            // The ad row is removed when ad removal has been bought or the network is down at
            // creation time; this check is not repeated later.
            adPreference = getPreferenceScreen().findPreference("ad_preference");
            if (adPreference != null) {

                boolean showAd = !AppPrefs.buyRemoveAd;
                boolean hasInet = AlarmUtils.isNetworkAvailable(appContext);

                if (!hasInet || !showAd) {
                    getPreferenceScreen().removePreference(adPreference);
                }
            }

            // AppPrefs is reloaded before buyRemoveAd is read a second time below, so the two
            // reads can differ.
            if (appContext != null) {
                AppPrefs.getInstance(appContext).loadPreferences();
            }

            boolean  showAd =  !(AppPrefs.buyRemoveAd);
            int daysSinceInstall = AlarmUtils.daysSinceInstall(appContext);

            // The promotion block appears from the fifth day after install onward and only while
            // ads are shown; for example, on day 4 nothing is added. When this block is skipped,
            // chineseCategory stays in place whatever the locale.
            if (daysSinceInstall >= 5 && showAd) {
                Resources resources = appContext.getResources();

                String[] descArray = resources.getStringArray(R.array.otherFunctionDescArray);
                String[] nameArray = resources.getStringArray(R.array.otherFunctionNameArray);
                String[] packageArray = resources.getStringArray(R.array.otherFunctionPackageArray);
                String[] iconArray = resources.getStringArray(R.array.otherFunctionIconArray);

                // Each array is indexed with the same i, so the name, description and icon arrays
                // must be at least as long as packageArray.
                int count = packageArray.length;

                PreferenceCategory pc = new PreferenceCategory(appContext);

                pc.setTitle(appContext.getString(R.string.related_function_ad));
                pc.setIconSpaceReserved(false);
                getPreferenceScreen().addPreference(pc);

                String currentPackage = appContext.getPackageName();

                // i is declared outside the loop because its final value is tested after the loop.
                int i = 0;
                for (; i < count; i++) {
                    String packageName = packageArray[i];
                    String packageLabel = nameArray[i];
                    String packageIcon = iconArray[i];

                    // At most one app is added: the first entry whose package is not this app's
                    // own, after which the loop breaks. For example, if entry 0 is this app, entry
                    // 1 is shown and i stays at 1.
                    if (!packageName.equals(currentPackage)) {
                        Preference pref = new Preference(appContext);
                        pref.setIconSpaceReserved(false);
                        pref.setKey(packageName);
                        pref.setTitle(nameArray[i]);
                        pref.setSummary(descArray[i]);
                        GooglePlayOpenListener listener = new GooglePlayOpenListener(this, packageName, packageLabel, packageIcon);
                        pref.setOnPreferenceClickListener(listener);
                        pc.addPreference(pref);
                        break;
                    }
                }

                // only reached when no related app was added above
                if (i == count && !AppPrefs.zhLocale) { // 移除 "中文区推荐" 的部分
                    try {
                        PreferenceCategory chineseCategory = getPreferenceScreen().findPreference("chineseCategory");
                        if (chineseCategory != null) {
                            getPreferenceScreen().removePreference(chineseCategory);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Locks this fragment only, while the list is filled from HolidayData.holidays.
            synchronized (this) {
                Context context = appContext;
                ListPreference lp = findPreference("sp_public_holiday_index");
                if(lp != null) {
                    // When holidays is null, the list keeps the entries defined in the XML.
                    if (HolidayData.holidays != null) {
                        boolean isHK = false;
                        boolean isCN = false;
                        boolean isJP = false;
                        // If reading the lang resource throws, all three flags stay false and the
                        // English names are used. A zh-cn or zh-hk resource takes precedence over
                        // jaLocale.
                        try {
                            if (context.getString(R.string.lang).equals("zh-cn")) {
                                isCN = true;
                            } else if (context.getString(R.string.lang).equals("zh-hk")) {
                                isHK = true;
                            } else if (AppPrefs.jaLocale) {
                                isJP = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // HolidayData.holidays must keep its size during this loop, or the arrays and
                        // indexes fall out of step.
                        String entries[] = new String[HolidayData.holidays.size()];
                        String entryValues[] = new String[HolidayData.holidays.size()];

                        for (int i = 0 ; i != HolidayData.holidays.size() ; i++) {
                            HolidayRegion data = HolidayData.holidays.get(i);
                            // Entry text is picked per language: zh-cn nameSimplifiedChinese,
                            // zh-hk nameTraditionalChinese, Japanese nameJapanese, otherwise name.
                            // setLocalizedTitle makes the same choice.
                            if (isCN) {
                                entries[i] = data.nameSimplifiedChinese;
                            } else if (isHK) {
                                entries[i] = data.nameTraditionalChinese;
                            } else if (isJP) {
                                entries[i] = data.nameJapanese;
                            } else {
                                entries[i] = data.name;
                            }

                            // The stored value is the region's id as text, not its position in the
                            // list.
                            entryValues[i] = String.valueOf(data.id);
                        }

                        lp.setEntries(entries);
                        lp.setEntryValues(entryValues);
                    }

                    // In the Japanese locale the summary from the XML is left unchanged.
                    if (!AppPrefs.jaLocale) {
                        lp.setSummary(context.getString(R.string.regional_holiday) + "   " + context.getString(R.string.to_be_confirmed));
                    }
                }
            }

            final Context context = appContext;
            final Preference pref = findPreference("sp_public_holiday_index");
            // Reloaded so that the saved publicHolidayIndex read by setLocalizedTitle below is
            // current.
            AppPrefs.getInstance(context).loadPreferences();
            if (pref != null) {
                // IntPreferenceChangeListener is given the fragment, the context and the
                // preference so that it can react to a newly chosen value.
                Preference.OnPreferenceChangeListener listener = new IntPreferenceChangeListener(this, context, pref);
                pref.setOnPreferenceChangeListener(listener);
                // -999 makes setLocalizedTitle use the saved index.
                setLocalizedTitle(context, pref, -999);
            }

            // Registered only when appContext is set, which is also what makes sharedPrefs
            // non-null for the unregister in onDestroy.
            if (appContext != null) {
                sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                changeListener = new PrefsChangeListener(this);
                sharedPrefs.registerOnSharedPreferenceChangeListener(changeListener);
            }

            // Both categories are removed on every create; if the first removal throws, the second
            // category is left in place.
            try {
                PreferenceCategory alternateCat = getPreferenceScreen().findPreference("alternate_saturday_cat");
                getPreferenceScreen().removePreference(alternateCat);

                PreferenceCategory lunarCat = getPreferenceScreen().findPreference("lunar_calendar_cat");
                getPreferenceScreen().removePreference(lunarCat);
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateWeekPreference();
        }

        /**
         * Runs only in the Chinese locale. The title shows the abbreviated week-end date and the
         * summary shows AlarmUtils' label for that same day. It is called at the end of onCreate
         * and after each tap on the week preference.
         */
        final void updateWeekPreference() {
            try {
                if (AppPrefs.zhLocale && appContext != null) {

                    Preference weekPref = getPreferenceScreen().findPreference("sp_alternate_week_config");

                    if (weekPref != null) {
                        String endOfWeek = formatWeekEnd(appContext);
                        weekPref.setTitle(appContext.getString(R.string.this_week_long_pref, endOfWeek));

                        Calendar weekEnd = computeWeekEnd(Calendar.getInstance());
                        weekPref.setSummary(AlarmUtils.getWeekLabel(appContext, weekEnd));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onPreferenceTreeClick(@NonNull Preference preference) {
            String key = preference.getKey();
            if (key != null) {
                if (key.equals("sp_set_alarm_volume")) {
                    // The volume dialog opens, but the click still falls through to super below
                    // instead of returning true.
                    VolumeDialogFragment newFragment = new VolumeDialogFragment();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    newFragment.show(fm, "timePicker");
                } else if (key.equals("sp_alternate_week_config")) {
                    // The dialog is skipped when parentActivity was never set, but the preference
                    // text is refreshed and the click is consumed either way.
                    if (parentActivity != null) {
                        showAlternateSaturdayDialog(parentActivity);
                    }

                    updateWeekPreference();

                    return true;
                }
            }

            return super.onPreferenceTreeClick( preference );
        }

        // an index of -999 stands for the saved public holiday index
        final void setLocalizedTitle(Context context, Preference pref,  int preferenceIndex) {
            // Nothing changes when holidayMap is null or has no entry for the index. For example,
            // -999 with a saved index of 3 looks up key 3, and the title then follows the same
            // language choice as the holiday list.
            try {
                if (HolidayData.holidayMap != null) {

                    int savedIndex = AppPrefs.publicHolidayIndex;
                    if (preferenceIndex == -999) {
                        preferenceIndex = savedIndex;
                    }

                    if (HolidayData.holidayMap.containsKey(Integer.valueOf(preferenceIndex))) {

                        HolidayRegion data = HolidayData.holidayMap.get(Integer.valueOf(preferenceIndex));

                        if (context.getString(R.string.lang).equals("zh-cn")) {
                            pref.setTitle(data.nameSimplifiedChinese);
                        } else if (context.getString(R.string.lang).equals("zh-hk")) {
                            pref.setTitle(data.nameTraditionalChinese);
                        } else if (AppPrefs.jaLocale) {
                            pref.setTitle(data.nameJapanese);
                        } else {
                            pref.setTitle(data.name);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during lookup or resource reading leaves the preference with an
                // empty title.
                pref.setTitle("");
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The ad follows the fragment's lifecycle: it resumes here, pauses in onPause and is
            // destroyed in onDestroy.
            if(adPreference != null) {
                adPreference.resumeAd();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(adPreference != null) {
                adPreference.pauseAd();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if(adPreference != null) {
                adPreference.destroyAd();
            }
            // Unregisters only when onCreate registered the listener, which happens only when
            // appContext was available.
            if(sharedPrefs != null) {
                sharedPrefs.unregisterOnSharedPreferenceChangeListener(changeListener);
            }
        }
    }
}
