package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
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
        boolean success = false;

        if (AlarmUtils.isNetworkAvailable(context)) {
            BufferedReader reader = null;
            try {
                // Only the chosen county is asked for: showTwWeather shows the first entry.
                String url = AlarmUtils.weatherUrl(
                        "https://opendata.cwa.gov.tw/api/v1/rest/datastore/F-C0032-001?locationName="
                                + URLEncoder.encode(locationName, "UTF-8"));

                URLConnection conn = new URL(url).openConnection();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                forecastJson = sb.toString();
                success = true;
            } catch (Exception e) {
                success = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return success;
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
