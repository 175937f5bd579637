/*
 * Runnable that shows the loading text while UpgradeActivity has no products yet, then notifies
 * the adapter; each step is skipped when its view is null.
 */
package selmevia.alarm;

final class UpgradeRefreshRunnable implements Runnable {

    final UpgradeActivity activity;

    UpgradeRefreshRunnable(final UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int productCount = this.activity.products.size();
        if (productCount == 0 && this.activity.emptyView != null) {
            this.activity.emptyView.setText(R.string.loading);
        }

        if (this.activity.adapter != null) {
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
