/*
 * Fetches one fixed forecast URL in the background. doInBackground stores the response text in a
 * field. onPostExecute then runs on the main thread, logs the time elapsed since construction and
 * passes the text to the alert screen. No network, or any exception during the fetch, yields
 * false, and then the screen is never called.
 */
package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;


/**
 * Downloads the Singapore 24-hour forecast (data.gov.sg) on a background thread and hands the
 * JSON to AlertActivity.showSgWeather when it arrived.
 */
public class SgWeatherTask extends AsyncTask<Void, Void, Boolean> {

    private Context context = null;
    private AlertActivity alertActivity = null;
    private long startTime = 0;
    private String forecastJson = "";

    public SgWeatherTask(Context context, AlertActivity alertActivity) {
        startTime = System.currentTimeMillis();

        this.context = context;
        this.alertActivity = alertActivity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Checked first, so an offline device returns at once without trying the request.
        if (!AlarmUtils.isNetworkAvailable(context)) return false;
        try {
            forecastJson = AlarmUtils.fetchWeatherText("https://api.data.gov.sg/v1/environment/24-hour-weather-forecast");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // startTime is always set in the constructor, so this holds for every task. The logged
        // time runs from construction, not from execute.
        if (startTime != 0) {
            Log.d("alarm", "*** API Time taken (SG):" + (System.currentTimeMillis() - startTime) + "ms");
        }

        if (result && alertActivity != null) {
            alertActivity.showSgWeather(forecastJson);
        }
    }
}
