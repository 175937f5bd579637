/*
 * Fetches current weather and then the forecast as JSON text from a public weather open-data
 * service in the background. The two strings are handed to AlertActivity.showHkWeather on the main
 * thread. doInBackground runs the two requests one after the other, each with the device language
 * code, and onPostExecute calls the activity only when the forecast request succeeded. The
 * constructor records a start time so that onPostExecute can log how long the whole task took.
 */
package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import common.strings.builder.concat.StringFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class WeatherFetchTask extends AsyncTask<Void, Void, Boolean>
{
    private SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context = null;
    private AlertActivity alertActivity = null;
    private long startTime = 0;
    /**
     * Each string stays empty when its request fails, and the other request still runs.
     */
    private String forecastJson = "";
    private String currentWeatherJson = "";

    public WeatherFetchTask(Context context, AlertActivity alertActivity)
    {
        startTime = System.currentTimeMillis();

        this.context = context;
        this.alertActivity = alertActivity;
    }

    @Override
    protected Boolean doInBackground(Void... arg0)
    {
        // Without a network connection neither request runs, and the task returns false.
        boolean hasConnection = AlarmUtils.isNetworkAvailable(context);
        String langCode = AlarmUtils.getLanguageCode(context);

        /**
         * Get current weather, then the forecast
         */
        boolean success = false;
        BufferedReader reader = null;
        String url = null;

        if(hasConnection) {

            try {

                // The language code is appended to the request URL, which then goes through
                // AlarmUtils.weatherUrl before the connection is opened.
                url = StringFormatter.concatStrings("https://data.weather.gov.hk/weatherAPI/opendata/weather.php?dataType=rhrread&lang=", langCode);
                URL urlObj = new URL(AlarmUtils.weatherUrl(url));
                URLConnection conn = urlObj.openConnection();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // Lines are joined with no separator, which keeps the JSON valid because line
                // breaks in JSON are only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                // Any exception, such as a failed connection or read, is swallowed, leaves
                // currentWeatherJson unchanged and does not affect the result.
                currentWeatherJson = sb.toString();

            } catch (Exception ex) {

            } finally {
                // reader is null when the connection or its stream could not be opened.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (java.io.IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }


        // The forecast is requested even when the current-weather request failed.
        if(hasConnection) {
            try {
                url = StringFormatter.concatStrings("https://data.weather.gov.hk/weatherAPI/opendata/weather.php?dataType=fnd&lang=", langCode);
                URL urlObj = new URL(AlarmUtils.weatherUrl(url));
                URLConnection conn = urlObj.openConnection();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                forecastJson = sb.toString();
                // Only the forecast decides success: if current weather fails and the forecast
                // succeeds, the task returns true with an empty current-weather string.
                success = true;

            } catch (Exception ex) {

            } finally {
                // If this request fails before reader is reassigned, reader still refers to the
                // first request's reader, and closing it again has no effect.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (java.io.IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // startTime is set in the constructor, so the logged time covers the wait before execution
        // as well as both requests.
        if(startTime != 0) {
            Log.d("alarm", StringFormatter.startBuilder("*** API Time taken:").append(System.currentTimeMillis()-startTime).append("ms").toString());
        }

        /**
         * Only show if there's data
         */
        if(result) {
            // Nothing is shown when the forecast failed or no activity was given to the task.
            if(alertActivity != null) {
                alertActivity.showHkWeather(forecastJson, currentWeatherJson);
            }
        }
    }
}
