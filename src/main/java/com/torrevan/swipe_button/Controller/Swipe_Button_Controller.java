/*
 * A SeekBar that acts as a swipe-to-confirm button. A drag can only begin on the thumb drawable
 * stored by setThumb. When the finger lifts with progress above 85, the SwipeListener and
 * SwipeState given to setSwipeListeners are told of an activation or deactivation. Every release
 * or cancel snaps the bar back to 0 and lets the parent view intercept touches again.
 */
package com.torrevan.swipe_button.Controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import listener.SwipeListener;
import state.SwipeState;

public class Swipe_Button_Controller extends AppCompatSeekBar {

    /**
     * Null until setSwipeListeners is called; on release past the threshold the listener is
     * skipped while it is null.
     */
    public SwipeListener swipeListener;
    public SwipeState swipeState;
    /**
     * Only setThumb assigns this, and ACTION_DOWN reads its bounds, so a thumb must be set before
     * the first touch.
     */
    public Drawable thumbDrawable;

    public Swipe_Button_Controller(Context context) {
        super(context);
    }

    /**
     * Must run before a release past the threshold, because swipeState is read there without a
     * null check.
     */
    public void setSwipeListeners(SwipeListener swipeListener, SwipeState swipeState) {
        this.swipeListener = swipeListener;
        this.swipeState = swipeState;
    }

    @Override
    public Drawable getThumb() {
        return super.getThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Check if touch is on thumb
            if (thumbDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
                // Keeps a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                super.onTouchEvent(event);
            } else {
                // Returning false on DOWN means the view gets no further events from this gesture,
                // so a touch off the thumb never moves the bar.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With the default max of 100, a release at 86 counts as a full swipe and one at 85
            // does not.
            if (getProgress() > 85) {
                if (swipeState.toggleable) {
                    if (swipeListener != null) {
                        if (!swipeState.active) {
                            // Toggle mode sets active before activate() and clears it after
                            // deactivate(), so the listener always sees the new state.
                            swipeState.active = true;
                            swipeState.activate();
                            swipeListener.onActivate(swipeState);
                        } else {
                            swipeState.deactivate();
                            swipeState.active = false;
                            swipeListener.onDeactivate(swipeState);
                        }
                    }
                } else if (swipeListener != null) {
                    if (!swipeState.active) {
                        swipeListener.onActivate(swipeState);
                    }
                    if (swipeState.active) {
                        swipeListener.onDeactivate(swipeState);
                    }
                }
            }
            getParent().requestDisallowInterceptTouchEvent(false);
            // Resetting here makes the thumb spring back whether or not the swipe reached the
            // threshold.
            setProgress(0);
        } else {
            // MOVE and CANCEL take this path; a cancel resets progress and releases the parent
            // as UP does, without firing the listener.
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                setProgress(0);
            }
        }

        return true;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }

    public Swipe_Button_Controller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Swipe_Button_Controller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
