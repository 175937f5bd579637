/*
 * Hosts the main screen: it places a clock fragment and an alarm-list fragment into two child
 * frames, and shows a warning banner only on ROMs that AppUtils flags. Tapping the banner builds a
 * non-cancelable dialog of per-vendor settings entries. PermissionAdapter renders those entries,
 * and PermissionItemClickListener routes taps using the same list and its brand and action
 * strings. While started, the fragment is registered on the default EventBus, so alarm-list
 * updates refresh the clock fragment.
 */
package selmevia.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends Fragment {
    /**
     * Set from getActivity() in onCreateView. The dialog and adapter read it, so they depend on
     * the view having been created first.
     */
    Context context;

    private AlarmListFragment bottomFragment;
    private View view;
    private ClockFragment clockFragment;
    private LinearLayout warningLayout;


    // method to show the special permission dialog
    static void showSpecialPermissionDialog(IndexFragment fragment) {
        // A null fragment raises NullPointerException through throw null instead of returning
        // quietly.
        if (fragment == null) {
            throw null;
        } else {
            // Failures anywhere in building or showing the dialog are caught and printed, so a tap
            // may simply show nothing.
            try {

                // One raw list is shared by the adapter and the click listener, so a row position
                // maps to the same AlarmText in both.
                ArrayList items = new ArrayList();

                String title = fragment.getString(R.string.special_permission);

                // The ROM checks are exclusive. The first matching branch adds three entries with
                // details, and the second adds two entries without one. Any other ROM leaves the
                // list empty, so the dialog shows only its empty view.
                if (AppUtils.isMiuiRom()) {
                    title = title + " (" + fragment.getString(R.string.brand_xiaomi) + ")";
                    {
                        AlarmText titleSummary = new AlarmText();
                        titleSummary.title = fragment.getString(R.string.special_autostart);
                        // PermissionItemClickListener matches the action and brand strings
                        // literally, so rename them only together.
                        titleSummary.action = "autostart";
                        titleSummary.brand = "xiaomi";
                        titleSummary.detail = fragment.getString(R.string.special_autostart_subtitle_xiaomi);
                        items.add(titleSummary);
                    }
                    {
                        AlarmText titleSummary = new AlarmText();
                        titleSummary.title = fragment.getString(R.string.special_protected_process);
                        titleSummary.action = "protected";
                        titleSummary.brand = "xiaomi";
                        titleSummary.detail = fragment.getString(R.string.special_protected_subtitle_xiaomi);
                        items.add(titleSummary);
                    }
                    {
                        AlarmText titleSummary = new AlarmText();
                        titleSummary.title = fragment.getString(R.string.special_protected_lockscreen);
                        titleSummary.action = "lockscreen";
                        titleSummary.brand = "xiaomi";
                        titleSummary.detail = fragment.getString(R.string.special_protected_lockscreen_xiaomi);
                        items.add(titleSummary);
                    }
                } else if (AppUtils.isEmuiRom()) {
                    title = title + " (" + fragment.getString(R.string.brand_huawei) + ")";
                    AlarmText titleSummary = new AlarmText();
                    titleSummary.title = fragment.getString(R.string.special_autostart);
                    titleSummary.action = "autostart";
                    titleSummary.brand = "huawei";
                    items.add(titleSummary);
                    titleSummary = new AlarmText();
                    titleSummary.title = fragment.getString(R.string.special_protected_process);
                    titleSummary.action = "protected";
                    titleSummary.brand = "huawei";
                    items.add(titleSummary);
                }

                LayoutInflater inflater = LayoutInflater.from(fragment.context);
                View promptView = inflater.inflate(R.layout.special_permission_dialog, null);
                ListView listView = (ListView) promptView.findViewById(R.id.lvPermission);
                TextView emptyText = (TextView) promptView.findViewById(R.id.emptyView);
                // With no items, the ListView hides itself and shows emptyText instead.
                listView.setEmptyView(emptyText);
                // PermissionAdapter is a non-static inner class, so it is created through the
                // fragment instance.
                listView.setAdapter(fragment.new PermissionAdapter(fragment.context, R.layout.special_permission_list_row, items));
                listView.setOnItemClickListener(new PermissionItemClickListener(fragment, items));
                String positiveLabel = fragment.context.getString(R.string.ok);
                String negativeLabel = fragment.context.getString(R.string.cancel);
                NoOpClickListener noOp = new NoOpClickListener(fragment);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.context);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setView(promptView);
                // Back presses and outside touches do not close the dialog. The only button is OK,
                // whose listener does nothing, so the dialog closes through the default button
                // dismissal.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(positiveLabel, noOp);

                AlertDialog dialog = alertDialogBuilder.show();
                // Enlarging the message text is optional. A missing view or any other error is
                // caught here, so the dialog already shown is not affected.
                try {
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    message.setTextSize(16);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        this.view = inflater.inflate(R.layout.fragment_index, container, false);
        // The child fragment manager ties the clock and list fragments to this fragment's
        // lifecycle.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        warningLayout = this.view.findViewById(R.id.alarmRunningWarningLayout);

        // warning
        boolean isMiui = AppUtils.isMiuiRom();
        boolean isEMUI = AppUtils.isEmuiRom();
        // The banner is visible only on the two flagged ROM types and gone elsewhere. Its click
        // listener is set either way.
        if (isMiui || isEMUI) {
            warningLayout.setVisibility(View.VISIBLE);
        }else{
            warningLayout.setVisibility(View.GONE);
        }
        warningLayout.setOnClickListener(new IndexWarningClickListener(this));

        // top frame
        clockFragment = new ClockFragment();
        clockFragment.setArguments(new Bundle());


        // bottom frame
        bottomFragment = new AlarmListFragment();
        Bundle bundle = new Bundle();
        bottomFragment.setArguments(bundle);

        // Both replacements go in one transaction, so the two frames are filled together.
        // commitAllowingStateLoss lets the commit proceed even after state is saved, at the cost
        // of the change possibly not being restored.
        ft.replace(R.id.topLeftFrame, clockFragment);

        ft.replace(R.id.bottomFrame, bottomFragment);

        ft.commitAllowingStateLoss();

        return view;
    }


    // bus message handler
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Only the update_alarm_list event is acted on; a null value or any other name is ignored.
        // clockFragment is null until onCreateView has run.
        String eventName = event.value;

        if(eventName!=null){
            if(eventName.equals("update_alarm_list")){
                if(clockFragment!=null)
                    clockFragment.updateClockAlarms();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The clock refreshes on every start because events posted while the fragment was stopped
        // are not received.
        if(clockFragment!=null)
            clockFragment.updateClockAlarms();

        EventBus.getDefault().register(this); // bus
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with registration in onStart, so each start registers once and each stop
        // unregisters.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps its own reference to the list, so getCount and getView read the same items the click
     * listener uses. A null list gives a count of zero.
     */
    class PermissionAdapter extends ArrayAdapter<AlarmText> {

        private ArrayList<AlarmText> items = new ArrayList<AlarmText>();
        int layoutRes;

        public PermissionAdapter(Context context, int textViewResourceId, ArrayList<AlarmText> objects) {
            super(context, textViewResourceId, objects);
            this.layoutRes = textViewResourceId;
            this.items = objects;
        }

        @Override
        public int getCount() {

            if(this.items==null)
                return 0;
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View-holder pattern: a new row stores its holder in the view tag, and a recycled row
            // reuses it without repeating the findViewById calls.
            PermissionViewHolder holder;

            // create a new view if necessary
            if (convertView == null) {
                convertView = View.inflate(
                        getContext(),
                        this.layoutRes,
                        null );

                holder = new PermissionViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                // fetch metadata associated with the view
                holder = (PermissionViewHolder) convertView.getTag();
            }

            AlarmText item = this.items.get(position);

            holder.nameView.setText(item.title);

            // The subtitle appears only when detail is non-empty. Otherwise it is cleared and
            // hidden, so a recycled row does not keep an earlier subtitle.
            if(!item.detail.equals("")){
                holder.subtitleView.setText(item.detail);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setText("");
                holder.subtitleView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    static class PermissionViewHolder {
        public TextView nameView = null;
        public TextView subtitleView = null;
        public ImageView iconView = null;

        public PermissionViewHolder(View view){
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
            this.iconView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
