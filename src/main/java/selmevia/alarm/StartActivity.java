/*
 * Loads preferences and, on the first launch only, shows one intro slide and a consent check;
 * other launches go straight to MainActivity. Pressing Done on the intro also opens MainActivity,
 * and launchMainActivity finishes this activity so that Back does not return to it.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

public class StartActivity extends GdprIntroActivity {
    private void launchMainActivity() {
        Intent intent = new Intent();
        intent.setClass(StartActivity.this, MainActivity.class);
        startActivityWithLog(StartActivity.this, intent);
        StartActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must load before firstLaunch is read, both here and after super.onCreate.
        AppPrefs.getInstance(this).loadPreferences();
        if (AppPrefs.firstLaunch) {
            AlarmUtils.isFeatureEnabled();

            // The intro theme is set before super.onCreate so that it takes effect, and only when
            // some of MainActivity's permissions are still missing.
            if (!AppUtils.hasPermissions(this, MainActivity.permissions)) {
                this.setTheme(R.style.AppTheme_AppIntro);
            }
        }
        super.onCreate(savedInstanceState);

        if (AppPrefs.firstLaunch) {
            AlarmUtils.isFeatureEnabled();

            boolean isScopedStorage = AlarmUtils.isScopedStorage(this);
            // Just set a custom Fragment as a slide
            Fragment fragment = new IntroSlideFragment();
            Bundle args = new Bundle();
            // The slide gets its layout id and the scoped-storage flag through its argument
            // bundle.
            args.putInt("app_intro_slide", R.layout.app_intro_slide);
            args.putBoolean("bScoped", isScopedStorage);
            fragment.setArguments(args);
            this.addSlide(fragment);

            showSkipButton(true);
            showPagerIndicator(false);

            setSlideOverAnimation();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.checkConsent(this, null, null, true, true);
        } else {
            this.launchMainActivity();
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        this.launchMainActivity();
    }
    /**
     * Logs a fixed line and then starts the intent from the given activity; a null intent is
     * dropped after the log.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

}
