/*
 * Background download of a forecast XML feed for AlertActivity. doInBackground runs on a worker
 * thread and, when the network is available, reads the whole response into forecastXml.
 * onPostExecute, which AsyncTask runs on the main thread after doInBackground returns, logs the
 * elapsed time and hands the text to showMoWeather only on success. The language code chosen by
 * AlarmUtils selects the Chinese or the English feed.
 */
package selmevia.alarm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

public class ForecastFetchTask extends AsyncTask<Void, Void, Boolean> {

    private AlertActivity alertActivity = null;
    private Context context = null;
    private String forecastXml = "";
    /**
     * Set in the constructor, so the logged duration includes any wait before the task starts as
     * well as the download itself.
     */
    private long startTime = 0;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ForecastFetchTask(Context context, AlertActivity activity) {
        this.context = context;
        this.alertActivity = activity;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        boolean isNetworkAvailable = AlarmUtils.isNetworkAvailable(context);
        String lang = AlarmUtils.getLanguageCode(context);
        // Without a network connection the task returns false and forecastXml keeps its empty
        // default.
        if (isNetworkAvailable) {
            String url = "https://xml.smg.gov.mo/c_7daysforecast.xml";

            // The codes sc and tc keep the Chinese feed. If lang is null, equals throws and the
            // catch leaves the Chinese URL in place.
            try {
                if (!lang.equals("sc") && !lang.equals("tc")) {
                    url = url.replace(".mo/c_", ".mo/e_"); // 若不是 zh的话 那就切换为英文api
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BufferedReader reader = null;
            try {
                // The URL is passed through AlarmUtils.weatherUrl before it is opened; any
                // exception while opening or reading makes the result false.
                URL weatherRequest = new URL(AlarmUtils.weatherUrl(url));
                URLConnection connection = weatherRequest.openConnection();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuffer sb = new StringBuffer();

                String line;
                // readLine drops line terminators, so forecastXml ends up as the whole document
                // joined into one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                forecastXml = sb.toString();
                result = true;
            } catch (Exception e) {
                result = false;
            } finally {
                //关闭资源
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (startTime != 0) {
            // Example: a task constructed at 1000 ms and finishing at 1350 ms logs 350ms.
            long duration = System.currentTimeMillis() - startTime;
            Log.d("alarm", "*** API Time taken (MO):" + duration + "ms" );
        }

        // The result is unboxed here, and showMoWeather is called only when the download succeeded
        // and an activity was supplied.
        if (isSuccess && alertActivity != null) {
            alertActivity.showMoWeather(forecastXml);
        }
    }
}
