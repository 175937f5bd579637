/*
 * Shows a toast after cancelling the previous one shown here, so toasts replace each other instead
 * of queueing.
 */
package selmevia.alarm;

import android.widget.Toast;

public class ToastHelper
{
	private static Toast currentToast;

	public static void showToast(Toast toast)
	{
        if (currentToast != null) currentToast.cancel();
        currentToast = toast;
        currentToast.show();
	}
}
