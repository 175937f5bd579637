/*
 * Turns the swipe button's four callbacks into one command. Only a completed swipe sends
 * STOP_ACTION through AlertCommandReceiver for the given alert activity.
 */
package selmevia.alarm;

/**
 * Stop swipe button of the alert screen. A completed swipe (onActivate) runs
 * AlertCommandReceiver's STOP_ACTION for the screen's alarm; the other callbacks do nothing.
 */
class StopSwipeListener implements SwipeListener {
    final AlertActivity activity;

    StopSwipeListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeactivate(SwipeButtonView_custom view) {
    }

    @Override
    public void onMove(SwipeButtonView_custom view) {
    }

    @Override
    public void onRelease(SwipeButtonView_custom view) {
    }

    @Override
    public void onActivate(SwipeButtonView_custom view) {
        AlertCommandReceiver.runFor(this.activity, "STOP_ACTION");
    }
}
