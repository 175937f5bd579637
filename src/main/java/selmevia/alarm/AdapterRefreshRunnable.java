/*
 * Runnable that tells the UpgradeActivity's list adapter its data changed, and does nothing while
 * that adapter is still null.
 */
package selmevia.alarm;

class AdapterRefreshRunnable implements Runnable {

    final UpgradeActivity activity;

    AdapterRefreshRunnable(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.adapter != null) {
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
