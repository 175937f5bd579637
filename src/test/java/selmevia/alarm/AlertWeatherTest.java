/*
 * Rings an alarm through AlarmReceiver, with a holiday region and the WeatherStub server's base
 * URL stored in preferences. It opens AlertActivity from the ringing notification's full-screen
 * intent and checks the weather block the screen shows. The expected values come from fetching the
 * same feed and parsing it separately for each region, as JSON or XML. setUp starts the server and
 * makes fetch tasks run inline. tearDown closes the server and restores the default time zone,
 * which the tests change because "today" depends on it. Other tests pass altered feed text
 * straight to the showXxWeather methods to check the fallback and failure paths.
 */
package selmevia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weather.WeatherStub;

/**
 * J19: the alert screen of a ringing alarm shows the weather of the chosen holiday region, read
 * from the weather stand-in (stubs/weather) through the preference sp_weather_base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertWeatherTest {

    /**
     * Captured when the test instance is built, so tearDown can undo the TimeZone.setDefault
     * calls.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherStub server;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // Port 0 lets the server take any free port; base is built from the port it reports.
        server = WeatherStub.start(0);
        base = "http://127.0.0.1:" + server.port();
        // The fetch tasks run on the calling thread; their results still arrive through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.close();
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void hongKongShowsTodaysForecast() throws Exception {
        assertRingShows(1, "Asia/Hong_Kong", null, "HKO", () -> {
            JSONArray days = new JSONObject(get("/weatherAPI/opendata/weather.php?dataType=fnd&lang=en"))
                    .getJSONArray("weatherForecast");
            // Picks the day whose forecastDate equals today in the zone assertRingShows set; the
            // temperature reads "min - max°C", so 25 and 30 give "25 - 30°C".
            for (int i = 0; i != days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                if (day.getString("forecastDate").equals(today("yyyyMMdd"))) {
                    return new String[] {"pic" + day.getInt("ForecastIcon"),
                            day.getJSONObject("forecastMintemp").getInt("value") + " - "
                                    + day.getJSONObject("forecastMaxtemp").getInt("value") + "°C",
                            day.getString("forecastWeather")};
                }
            }
            // Reached only when no entry is dated today, which fails the test instead of returning
            // a wrong expectation.
            throw new AssertionError("no forecast for today");
        });
    }

    @Test
    public void macauShowsTodaysForecast() throws Exception {
        assertRingShows(4, "Asia/Macau", null, "SMG", () -> {
            String xml = get("/e_7daysforecast.xml");
            // Cutting the text at today's ValidFor makes the between calls below find the first
            // IconName, values and description after it, which belong to today.
            String day = xml.substring(xml.indexOf("<ValidFor>" + today("yyyy-MM-dd") + "</ValidFor>"));
            // The icon name is "mo_" plus the text between "<IconName>ww-c" and ".gif"; Type 1
            // supplies the first temperature and Type 2 the second.
            return new String[] {"mo_" + between(day, "<IconName>ww-c", ".gif"),
                    between(day, "<Type>1</Type><Value>", "<") + " - " + between(day, "<Type>2</Type><Value>", "<") + "°C",
                    between(day, "<WeatherDescription>", "<")};
        });
    }

    @Test
    public void singaporeShowsTheDaysForecast() throws Exception {
        assertRingShows(5, "Asia/Singapore", null, "NEA", () -> {
            JSONObject general = new JSONObject(get("/v1/environment/24-hour-weather-forecast"))
                    .getJSONArray("items").getJSONObject(0).getJSONObject("general");
            String forecast = general.getString("forecast");
            JSONObject temperature = general.getJSONObject("temperature");
            // the icon sg_<n>_<words> names the forecast, e.g. "Partly Cloudy (Day)" sg_17_partly_cloudy_day
            String words = forecast.toLowerCase(Locale.US).replaceAll("[^a-z]+", " ").trim().replace(' ', '_');
            // The icon entry is a regex, because assertWeather matches it; it accepts any number
            // and either the words as they are or the words with one trailing "s" dropped.
            return new String[] {"sg_\\d+_(" + words + "|" + words.replaceFirst("s$", "") + ")",
                    temperature.getInt("low") + " - " + temperature.getInt("high") + "°C", forecast};
        });
    }

    @Test
    public void taiwanShowsTheChosenCountysForecast() throws Exception {
        String county = "高雄市";
        assertRingShows(2, "Asia/Taipei", county, "CWA", () -> {
            JSONArray elements = new JSONObject(get("/api/v1/rest/datastore/F-C0032-001?locationName="
                    + URLEncoder.encode(county, "UTF-8"))).getJSONObject("records").getJSONArray("locations")
                    .getJSONObject(0).getJSONArray("location").getJSONObject(0).getJSONArray("weatherElement");
            // Keeps, for each element name, the values of its first time period only.
            Map<String, JSONArray> first = new HashMap<>();
            for (int i = 0; i != elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                first.put(element.getString("elementName"),
                        element.getJSONArray("time").getJSONObject(0).getJSONArray("elementValue"));
            }
            String description = first.get("WeatherDescription").getJSONObject(0).getString("value");
            // The rain text runs from "降雨機率 " up to the first "。" after it.
            String rain = description.substring(description.indexOf("降雨機率 ")).split("。")[0];
            // Wx value 1 gives the icon suffix and Wx value 0 the text; here the temperature is
            // written MaxT first, then MinT.
            return new String[] {"tw_day_" + first.get("Wx").getJSONObject(1).getString("value"),
                    first.get("MaxT").getJSONObject(0).getString("value") + " - "
                            + first.get("MinT").getJSONObject(0).getString("value") + "°C",
                    first.get("Wx").getJSONObject(0).getString("value") + "\n" + rain};
        });
    }

    /** Tapping the Taiwan location stops the ring as every stop path does: a one-time alarm is off. */
    @Test
    public void taiwanLocationTapTurnsAOneTimeAlarmOff() throws Exception {
        AlertActivity alert = (AlertActivity) ring(2, "Asia/Taipei", "高雄市");
        AlarmDbHelper db = new AlarmDbHelper(app);
        Alarm alarm = db.getAlarm(alert.alarmId);
        // Sets repeatModeNum to 1 before the tap; the test's doc comment calls this a one-time
        // alarm.
        alarm.repeatModeNum = 1;
        db.updateAlarm(alarm);

        alert.findViewById(R.id.tvLocation).performClick();
        TestSupport.idle();
        // After the tap the row must read as disabled, and AlarmManager must hold no scheduled
        // alarm.
        assertEquals(0, db.getAlarm(alert.alarmId).enableNum);
        db.close();
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /** A feed missing a key the parser needs shows no weather, and the alert screen stays up. */
    @Test
    public void feedMissingAKeyShowsNoWeather() throws Exception {
        AlertActivity alert = (AlertActivity) ring(0, "UTC", null);

        // Renaming forecastMaxtemp in the forecast and temperature in the current reading leaves
        // neither source with a temperature; the other feeds each lose a key or the dates their
        // parser needs.
        alert.showHkWeather(get("/weatherAPI/opendata/weather.php?dataType=fnd&lang=en").replace("\"forecastMaxtemp\"", "\"x\""),
                get("/weatherAPI/opendata/weather.php?dataType=rhrread&lang=en").replace("\"temperature\"", "\"x\""));
        assertNoWeather(alert);
        alert.showMoWeather(get("/e_7daysforecast.xml").replaceAll("<ValidFor>[^<]*", "<ValidFor>"));
        assertNoWeather(alert);
        alert.showSgWeather(get("/v1/environment/24-hour-weather-forecast").replace("\"api_info\"", "\"x\""));
        assertNoWeather(alert);
        alert.showTwWeather(get("/api/v1/rest/datastore/F-C0032-001?locationName=" + URLEncoder.encode("臺北市", "UTF-8"))
                .replace("\"records\"", "\"x\""));
        assertNoWeather(alert);
        // None of the bad feeds may close the alert screen.
        assertFalse(alert.isFinishing());
    }

    /** Without today's forecast temperatures, Hong Kong shows the current temperature and icon. */
    @Test
    public void hongKongWithoutTodaysTemperaturesShowsTheCurrentWeather() throws Exception {
        AlertActivity alert = (AlertActivity) ring(0, "Asia/Hong_Kong", null);

        JSONObject forecast = new JSONObject(get("/weatherAPI/opendata/weather.php?dataType=fnd&lang=en"));
        JSONObject current = new JSONObject(get("/weatherAPI/opendata/weather.php?dataType=rhrread&lang=en"));
        // Only the forecast's maximum is renamed, and the current reading stays whole, so the
        // fallback path must supply the icon and the temperature.
        alert.showHkWeather(forecast.toString().replace("\"forecastMaxtemp\"", "\"x\""), current.toString());

        // The expected icon is "pic" plus the first current icon, the temperature is the first
        // current reading plus "°C", and the text is the forecast's generalSituation.
        assertWeather(alert, "HKO", new String[] {"pic" + current.getJSONArray("icon").getInt(0),
                current.getJSONObject("temperature").getJSONArray("data").getJSONObject(0).getInt("value") + "°C",
                forecast.getString("generalSituation")});
    }

    /**
     * Rings with this region chosen and checks the weather shown against `expected`, worked out from
     * one fetch of the feed. The stand-in's answer can turn to a new day or forecast period between
     * the app's fetch and the test's, so the screen may show what a fetch just before or just after
     * the ring works out.
     */
    private void assertRingShows(int region, String zone, String county, String source, Callable<String[]> expected)
            throws Exception {
        // The zone must be set before the first expected.call, because today() formats in the
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone(zone)); // today() reads it
        String[] before = expected.call();
        Activity alert = ring(region, zone, county);
        // The screen may match either the expectation worked out before the ring or the one worked
        // out after it.
        assertWeather(alert, source, before, expected.call());
    }

    private Activity ring(int region, String zone, String county) throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        // commit writes synchronously, so the receiver and the activity read these values.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sp_public_holiday_index", String.valueOf(region))
                .putString("sp_weather_base_url", base);
        if (county != null) prefs.putString("sp_prefered_weather_tw_location_name", county);
        prefs.commit();

        int id = TestSupport.storedAlarm(0, "", 1);
        // The receiver posts the ringing notification; its full-screen intent carries the Intent
        // that starts AlertActivity.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("ALARM_ID", id));
        Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2234);
        Intent start = shadowOf(ringing.fullScreenIntent).getSavedIntent();

        Activity alert = Robolectric.buildActivity(AlertActivity.class, start).setup().get();
        // Lets the fetch results queued on the looper reach the views before the caller checks
        // them.
        TestSupport.idle();
        return alert;
    }

    /** The screen shows the weather from this source, as one of these (icon name pattern, temperature, text). */
    private void assertWeather(Activity alert, String source, String[]... either) {
        assertEquals(View.VISIBLE, alert.findViewById(R.id.weatherLayout).getVisibility());
        ImageView icon = alert.findViewById(R.id.weatherIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon is identified by the resource entry name of the drawable's source id, then
        // checked against each candidate's pattern.
        String[] shown = {app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()),
                text(alert, R.id.tvTemperature), text(alert, R.id.tvWeatherDescription)};
        boolean matches = false;
        for (String[] e : either) {
            // The check passes when any one candidate matches all three values.
            matches |= shown[0].matches(e[0]) && shown[1].equals(e[1]) && shown[2].equals(e[2]);
        }
        assertTrue(Arrays.toString(shown) + " is none of " + Arrays.deepToString(either), matches);
        assertEquals(source, text(alert, R.id.tvSource));
    }

    private static String text(Activity alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    private static void assertNoWeather(Activity alert) {
        assertEquals(View.GONE, alert.findViewById(R.id.weatherLayout).getVisibility());
        // Besides the block being gone, the temperature text must stay empty.
        assertEquals("", text(alert, R.id.tvTemperature));
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String between(String text, String start, String end) {
        // Returns the text after the first start marker, up to the next end marker.
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
