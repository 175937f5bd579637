/*
 * Shows a dialog for editing the message of AlarmConfigActivity.currentAlarm. The text box is
 * prefilled from that alarm. OK writes the edited text back and posts an "updated_object" event;
 * Cancel changes nothing.
 */
package selmevia.alarm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater =  LayoutInflater.from(getActivity());
        @SuppressLint ("InflateParams")
		final View view =  inflater.inflate(R.layout.message_dialog, null);
        final EditText messageInput = (EditText)view.findViewById(R.id.txtMessage);
        // With no current alarm the box starts with the layout's default text.
        if(AlarmConfigActivity.currentAlarm != null){
            messageInput.setText(AlarmConfigActivity.currentAlarm.message);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.message))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String message = messageInput.getText().toString();
                        // The event below is posted even when there is no current alarm to update.
                        if(AlarmConfigActivity.currentAlarm != null) {
                            AlarmConfigActivity.currentAlarm.message = message;
                        }
                        AlarmUtils.postMessageEvent("updated_object");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Left empty because the AlertDialog dismisses itself after any button click.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                ;
    }
}
