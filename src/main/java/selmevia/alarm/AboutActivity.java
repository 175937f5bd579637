/*
 * Shows the about screen. onCreate applies the theme before inflating the layout, turns on the Up
 * arrow, and fills two text views with the app name and the installed package's version name.
 * onOptionsItemSelected closes the screen when Up is pressed.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen (menu about): shows the app's name and its version name. Up closes it.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so the theme helper below gets it both as a context and as the
     * activity.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the inflated views take the chosen theme.
        AlarmUtils.applyThemeToActivity(context, this, true);

        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.lb_about));

        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setText(getString(R.string.app_name));

        // A failed lookup leaves the version line empty.
        String versionName = "";
        try {
            // Flags 0 ask only for the basic package fields, and versionName is one of them.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.about_version, versionName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
