/*
 * Self-rescheduling tick: each run reposts itself on the activity's handler one second later, then
 * refreshes the debug view.
 */
package selmevia.alarm;

class AlertClockTask implements Runnable {

    final AlertActivity activity;

    AlertClockTask(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.postDelayed(this, 1000); // Run again after 1s (1000ms)
        AlertActivity.initDebugView(activity);
    }
}
