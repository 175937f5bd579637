package selmevia.alarm;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Routes a tap in the special-permission list to a settings screen, keyed by the id and summary
 * strings set in IndexFragment.showSpecialPermissionDialog; change both places together.
 */
class PermissionItemClickListener implements AdapterView.OnItemClickListener {
    final IndexFragment fragment;
    final ArrayList items;

    PermissionItemClickListener(IndexFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        try {

            // position indexes the same list given to the adapter. A bad cast or null field is
            // caught and only logged, so the tap does nothing.
            AlarmText titleSummary = (AlarmText) items.get(position);

            if (titleSummary.id.equals("xiaomi")) {

                if (titleSummary.summary.equals("autostart")) {
                    c.a.a.a.a.e(fragment.context);
                } else if (titleSummary.summary.equals("protected")) {
                    AppUtils.openAutoStartSettings(fragment.context);
                } else if (titleSummary.summary.equals("system")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                } else if (titleSummary.summary.equals("wifi")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                } else if (titleSummary.summary.equals("lockscreen")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                }
            } else if (titleSummary.id.equals("huawei")) {
                if (titleSummary.summary.equals("autostart")) {
                    c.a.a.a.a.e(fragment.context);
                } else if (titleSummary.summary.equals("protected")) {
                    AppUtils.openAutoStartSettings(fragment.context);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
