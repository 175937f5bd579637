package selmevia.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar used as a swipe slider. Drags start only on the thumb, and a release past 85 counts as
 * a completed swipe.
 */
public class SwipeButtonController_custom extends AppCompatSeekBar {

    private SwipeButtonView_custom swipeView;
    private SwipeListener listener;
    /**
     * Has no initializer, so a thumb set through setThumb during the superclass constructor is
     * kept. onTouchEvent needs it to be non-null.
     */
    private Drawable thumb;

    public SwipeButtonController_custom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setSwipeListener(SwipeListener listener, SwipeButtonView_custom swipeView) {
        this.listener = listener;
        this.swipeView = swipeView;
    }

    @Override
    public Drawable getThumb() {
        return super.getThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches off the thumb return false, so tapping the track cannot jump progress.
            // Blocking parent interception stops a scrolling container from taking over the drag.
            if (this.thumb.getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                this.getParent().requestDisallowInterceptTouchEvent(true); super.onTouchEvent(motionEvent);
            } else {
                return false;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (this.getProgress() > 85) {
                // Reversed mode toggles. The first completion flips the thumb and reports
                // onActivate, and the next resets it and reports onDeactivate.
                if (this.swipeView.reversed) {
                    if (this.listener != null) {
                        if (!this.swipeView.toggled) {
                            this.swipeView.toggled = true; this.swipeView.flipThumb(); this.listener.onActivate(this.swipeView);
                        } else {
                            this.swipeView.resetThumb(); this.swipeView.toggled = false; this.listener.onDeactivate(this.swipeView);
                        }
                    }
                } else if (this.listener != null) {
                    // Here toggled is only read, and each check reads it again. A listener that
                    // sets toggled in onActivate therefore also gets onDeactivate.
                    if (!this.swipeView.toggled) {
                        this.listener.onActivate(this.swipeView);
                    }
                    if (this.swipeView.toggled) {
                        this.listener.onDeactivate(this.swipeView);
                    }
                }
            }
            // onRelease follows every release, completed or not, before progress resets to 0.
            if (this.listener != null) {
                this.listener.onRelease(this.swipeView);
            }
            this.getParent().requestDisallowInterceptTouchEvent(false); this.setProgress(0);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // onMove fires on each move, before the seek bar updates.
            if (this.listener != null) {
                this.listener.onMove(this.swipeView);
            }
            super.onTouchEvent(motionEvent);
        } else {
            super.onTouchEvent(motionEvent);
            // A cancelled drag resets as a release does, without a swipe callback.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                this.getParent().requestDisallowInterceptTouchEvent(false); this.setProgress(0);
            }
        }

        return true;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

}
