/*
 * Shows a banner ad inside a settings row. The first onBindViewHolder builds and loads one
 * MaxAdView, and every bind then moves that banner into the current row view. resumeAd and pauseAd
 * switch auto-refresh on and off, and destroyAd releases the banner. All three do nothing while no
 * banner exists.
 */
package selmevia.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Settings row ("ad_preference") holding a banner. The banner is created and loaded when the row
 * is first bound and is added into the row's layout; resume, pause and destroy go to it and do
 * nothing before it exists.
 */
public class AdPreference extends Preference {

    /**
     * Null until the first bind and again after destroyAd, so a bind after destroyAd builds and
     * loads a new banner.
     */
    private MaxAdView bannerAdView = null;

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (bannerAdView == null) {
            bannerAdView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", getContext());
            // The banner fills the width at 50 dp high, as AdActivity's banner.
            bannerAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppLovinSdkUtils.dpToPx(getContext(), 50)));
            bannerAdView.loadAd();
        }

        // A rebound row may be a new view: the banner moves to it.
        View row = holder.itemView;
        // A view can have only one parent, so the banner is detached from the old row first.
        // Without that, addView would throw IllegalStateException.
        if (row instanceof ViewGroup && bannerAdView.getParent() != row) {
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            ((ViewGroup) row).addView(bannerAdView);
        }
    }

    public void resumeAd() {
        if (bannerAdView != null) {
            bannerAdView.startAutoRefresh();
        }
    }

    public void pauseAd() {
        if (bannerAdView != null) {
            bannerAdView.stopAutoRefresh();
        }
    }

    public void destroyAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }
}
