/*
 * Click handler for the index warning banner: each tap opens the special-permission dialog for the
 * stored fragment.
 */
package selmevia.alarm;

import android.view.View;

class IndexWarningClickListener implements View.OnClickListener {

    final IndexFragment fragment;

    IndexWarningClickListener(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IndexFragment.showSpecialPermissionDialog(fragment);
    }
}
