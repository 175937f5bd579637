package selmevia.alarm;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Routes a tap in the special-permission list to a settings screen, keyed by the brand and action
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

            if (titleSummary.brand.equals("xiaomi")) {

                if (titleSummary.action.equals("autostart")) {
                    c.a.a.a.a.e(fragment.context);
                } else if (titleSummary.action.equals("protected")) {
                    AppUtils.openAutoStartSettings(fragment.context);
                } else if (titleSummary.action.equals("system")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                } else if (titleSummary.action.equals("wifi")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                } else if (titleSummary.action.equals("lockscreen")) {
                    AlarmUtils.openPermissionSettings(fragment.context);
                }
            } else if (titleSummary.brand.equals("huawei")) {
                if (titleSummary.action.equals("autostart")) {
                    c.a.a.a.a.e(fragment.context);
                } else if (titleSummary.action.equals("protected")) {
                    AppUtils.openAutoStartSettings(fragment.context);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
