package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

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
        boolean success = false;

        if (AlarmUtils.isNetworkAvailable(context)) {
            String url = AlarmUtils.weatherUrl("https://api.data.gov.sg/v1/environment/24-hour-weather-forecast");

            BufferedReader reader = null;
            try {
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
            Log.d("alarm", "*** API Time taken (SG):" + (System.currentTimeMillis() - startTime) + "ms");
        }

        if (result && alertActivity != null) {
            alertActivity.showSgWeather(forecastJson);
        }
    }
}
