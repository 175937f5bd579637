/*
 * Click handler that opens an alert dialog with the stored title and message and a single OK
 * button whose handler does nothing, then applies the stored message text size.
 */
package selmevia.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

class MessageDialogClickListener implements View.OnClickListener {

    final Context context;
    final String title;
    final String message;
    final int textSize;

    MessageDialogClickListener(Context context, String title, String message, int textSize) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.textSize = textSize;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        };
        final String okTxt = this.context.getString(R.string.ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        builder.setPositiveButton(okTxt, dialogClickListener);
        // show() comes first because the message TextView exists only once the dialog is shown.
        // setTextSize takes scaled pixels here. If the view is missing, the exception is printed
        // and the dialog keeps its default size.
        AlertDialog dialog = builder.show();
        try {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTextSize(this.textSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
