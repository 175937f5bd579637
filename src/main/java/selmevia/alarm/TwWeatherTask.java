/*
 * Same flow as the Singapore task, but for one named county. The constructor stores the county and
 * the start time. doInBackground builds the URL and fetches it. onPostExecute logs the elapsed
 * time and passes the text to the alert screen only when the fetch returned true.
 */
package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

/**
 * Downloads the Taiwan 36-hour county forecast (Central Weather Administration open data) for
 * one county on a background thread and hands the JSON to AlertActivity.showTwWeather when it
 * arrived. No API key is sent.
 */
public class TwWeatherTask extends AsyncTask<Void, Void, Boolean> {

    private Context context = null;
    private AlertActivity alertActivity = null;
    private String locationName = "";
    private long startTime = 0;
    private String forecastJson = "";

    public TwWeatherTask(Context context, AlertActivity alertActivity, String locationName) {
        startTime = System.currentTimeMillis();

        this.context = context;
        this.alertActivity = alertActivity;
        this.locationName = locationName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Offline returns false before any encoding or request is done.
        if (!AlarmUtils.isNetworkAvailable(context)) return false;
        try {
            // Only the chosen county is asked for: showTwWeather shows the first entry.
            forecastJson = AlarmUtils.fetchWeatherText(
                    "https://opendata.cwa.gov.tw/api/v1/rest/datastore/F-C0032-001?locationName="
                            + URLEncoder.encode(locationName, "UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (startTime != 0) {
            Log.d("alarm", "*** API Time taken (TW):" + (System.currentTimeMillis() - startTime) + "ms");
        }

        if (result && alertActivity != null) {
            alertActivity.showTwWeather(forecastJson);
        }
    }
}
