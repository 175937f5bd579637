// Stand-in for the AppLovin SDK (not served here): an empty View of its ad size; every load reports failedToReceiveAd.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;

public class AppLovinAdView extends View {
    /** Error code handed to failedToReceiveAd: no ad. */
    private static final int NO_AD = 204;

    private final AppLovinAdSize size;
    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    /** As large as the ad size (BANNER: 320 x 50 dp), within what the parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(AppLovinSdkUtils.dpToPx(getContext(), size.getWidth()), widthMeasureSpec),
                resolveSize(AppLovinSdkUtils.dpToPx(getContext(), size.getHeight()), heightMeasureSpec));
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadNextAd() {
        // The listener is copied before posting, so destroy() after a load still lets that failure
        // arrive.
        final AppLovinAdLoadListener loadListener = listener;
        if (loadListener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadListener.failedToReceiveAd(NO_AD);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
