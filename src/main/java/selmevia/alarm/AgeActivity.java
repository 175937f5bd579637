/*
 * An entry screen that decides how to reach StartActivity. If consent is required but missing, it
 * marks interstitials as skipped, initializes ads and opens StartActivity at once. Otherwise it
 * sets up a layout with a hidden exit button and starts the ad flow. That flow uses either an
 * AdLoader or an interstitial, depending on AdConfig. The success callback only initializes ads,
 * while the error callback opens StartActivity. Any exception is handled like the consent skip.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import ads.AdConfig;
import ads.AdLoader;
import ads.AdLoaderFactory;
import ads.ConsentChecker;
import ads.InterstitialAds;
import adinit.AdsInitializer;

/**
 * Entry screen that runs the ad flow before opening StartActivity.
 */
public class AgeActivity extends AppCompatActivity
{
    public Button exitButton;
    /**
     * Held in a field so the loader created by AdLoaderFactory stays referenced after startAdFlow
     * returns.
     */
    public AdLoader adLoader;

    /**
     * Static entry point used by the onError runnable to reach launchStartActivity.
     */
    public static void openStart(AgeActivity activity)
    {
        activity.launchStartActivity();
    }

    private void setupAgeGate()
    {
        setContentView(R.layout.activity_main_age);

        exitButton = findViewById(R.id.btn_age);
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                System.exit(-1);
            }
        });
        // The exit handler is wired but the button starts hidden, so it only fires if something
        // makes it visible.
        exitButton.setVisibility(View.GONE);
    }

    public final void launchStartActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, StartActivity.class);
        // The flag and both overridePendingTransition(0, 0) calls suppress the open and close
        // animations. finish() drops this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        safeStartActivity(this, intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    public final void startAdFlow()
    {
        Runnable onSuccess = new Runnable()
        {
            @Override
            public void run()
            {
                AdsInitializer.initialize(getApplicationContext());
            }
        };

        // Opens StartActivity once the ad flow is over
        Runnable onError = new Runnable()
        {
            @Override
            public void run()
            {
                openStart(AgeActivity.this);
            }
        };

        // Refreshed before useAdLoader is read so the branch uses current settings.
        AdConfig.refresh();
        try
        {
            if (AdConfig.useAdLoader)
                adLoader = AdLoaderFactory.create(this, onSuccess, onError);
            else
                InterstitialAds.show(this, onSuccess, onError);
        }
        catch (Exception e)
        {
            // Puts the app in the same state as the consent-skip path in onCreate before falling
            // back to StartActivity.
            InterstitialAds.skipped = true;
            AdsInitializer.initialize(getApplicationContext());
            onError.run();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Consent required but not given: skip the ad flow and go straight on
        boolean consentGiven = ConsentChecker.hasConsent(this);
        if (AdConfig.consentRequired && !consentGiven) {
            InterstitialAds.skipped = true;
            AdsInitializer.initialize(getApplicationContext());
            launchStartActivity();
            return;
        }

        setupAgeGate();
        startAdFlow();
    }

    public static void safeStartActivity(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently rather than passed to startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
