package selmevia.alarm;

/**
 * Snooze swipe button of the alert screen. A completed swipe (onSwipeDown) runs
 * AlertCommandReceiver's SNOOZE_ACTION for the screen's alarm; the other directions do nothing.
 */
class SnoozeSwipeListener implements SwipeListener {
    final AlertActivity activity;

    SnoozeSwipeListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft(SwipeButtonView_custom view) {
    }

    @Override
    public void onSwipeRight(SwipeButtonView_custom view) {
    }

    @Override
    public void onSwipeUp(SwipeButtonView_custom view) {
    }

    @Override
    public void onSwipeDown(SwipeButtonView_custom view) {
        AlertCommandReceiver.runFor(this.activity, "SNOOZE_ACTION");
    }
}
