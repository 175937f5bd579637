/*
 * Touch handler for a mini month view that highlights the touched view in the event colour on
 * press and clears it on cancel, on any unlisted action, or on a lift more than 20 pixels from the
 * press. highlightOnTouch gates each highlight change, and touchDisabled blocks the press
 * highlight and the lift check only.
 */
package selmevia.alarm;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class MiniMonthTouchListener implements View.OnTouchListener {
    final MiniMonthView miniMonthView;
    /**
     * Press position, kept from ACTION_DOWN to ACTION_UP to measure how far the finger moved.
     */
    private float downX;
    private float downY;

    MiniMonthTouchListener(MiniMonthView miniMonthView) {
        this.miniMonthView = miniMonthView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                if (!miniMonthView.touchDisabled && miniMonthView.highlightOnTouch) view.setBackgroundColor(MiniMonthView.eventColor);
                break;
            case MotionEvent.ACTION_UP:
                if (!miniMonthView.touchDisabled) {
                    float upX = motionEvent.getX();
                    float upY = motionEvent.getY();
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;
                    // Clear the highlight when the finger moved away from the touch point
                    if ((Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) && miniMonthView.highlightOnTouch) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // ACTION_MOVE also lands here, so any movement clears the highlight.
            default:
                if (miniMonthView.highlightOnTouch) view.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Every event is consumed, so the view's own touch handling is not reached.
        return true;
    }
}
