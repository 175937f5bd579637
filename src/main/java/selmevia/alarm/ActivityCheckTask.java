/*
 * Runnable that toggles the soft keyboard for its context, but only when that context is an
 * Activity that is not finishing; any exception is printed and swallowed.
 */
package selmevia.alarm;

import android.app.Activity;
import android.content.Context;

class ActivityCheckTask implements Runnable {
    final Context context;

    ActivityCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    AlarmUtils.toggleSoftKeyboard(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
