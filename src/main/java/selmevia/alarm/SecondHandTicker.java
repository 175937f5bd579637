/*
 * Runs on the UI thread once per second to turn the fragment's second hand one six-degree step,
 * from the current second's angle to the next; at 15 s it goes from 90 to 96 degrees. fillAfter
 * keeps the hand at the end angle, and setting it visible undoes the hiding in
 * onConfigurationChanged.
 */
package selmevia.alarm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.Date;

class SecondHandTicker implements Runnable {
    final ClockFragment fragment;

    SecondHandTicker(ClockFragment clockFragment) {
        this.fragment = clockFragment;
    }

    @Override
    public void run() {
        try {
            Date now = new Date();

            int second = now.getSeconds() + 1;

            RotateAnimation rotateAnimation = new RotateAnimation((second-1)*6, second*6,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);

            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);

            fragment.secondHand.setVisibility(View.VISIBLE);
            fragment.secondHand.startAnimation(rotateAnimation);
        } catch (Exception e) {
        }
    }
}
