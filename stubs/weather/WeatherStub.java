/*
 * Stand-in for the four weather services the alert screen reads (AlertActivity.startWeatherTasks),
 * for use on this machine only. It answers, in the formats the app's parsers read (AppUtils):
 *  - Hong Kong Observatory open data (data.weather.gov.hk):
 *      GET /weatherAPI/opendata/weather.php?dataType=rhrread&lang=en|tc|sc  current weather JSON
 *      GET /weatherAPI/opendata/weather.php?dataType=fnd&lang=en|tc|sc      9-day forecast JSON
 *  - Macao SMG (xml.smg.gov.mo): GET /c_7daysforecast.xml (Chinese), /e_7daysforecast.xml (English)
 *  - Singapore data.gov.sg (api.data.gov.sg): GET /v1/environment/24-hour-weather-forecast
 *  - Taiwan CWA open data (opendata.cwa.gov.tw): GET /api/v1/rest/datastore/F-C0032-001?locationName=
 *      36-hour county forecast, in the records.locations[].location[] shape parseHourlyForecast reads
 * Each answer is computed per request from the date it is asked on (in the service's time zone),
 * the language or county asked for, and the places and monthly temperatures in
 * stubs/weather/places.tsv. Nothing is stored; the weather it tells is made up, not real.
 *
 * Run:  java stubs/weather/WeatherStub.java <port> [path/to/places.tsv]   (from the project root;
 *       binds 127.0.0.1 only; Java 17 single-file launch). In tests: WeatherStub.start(0).port().
 * App:  set the preference sp_weather_base_url to http://127.0.0.1:<port> (from an emulator:
 *       http://10.0.2.2:<port>); it replaces the scheme, host and port of the services' URLs.
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherStub implements AutoCloseable {

    static final ZoneId HK_ZONE = ZoneId.of("Asia/Hong_Kong");
    static final ZoneId MO_ZONE = ZoneId.of("Asia/Macau");
    static final ZoneId SG_ZONE = ZoneId.of("Asia/Singapore");
    static final ZoneId TW_ZONE = ZoneId.of("Asia/Taipei");

    /**
     * The kinds of weather a day can get, one row each, as every service words and numbers it:
     * HK icon, HK text en / tc / sc, MO icon, MO text en / tc, SG forecast, TW Wx code, TW Wx text,
     * chance of rain (%).
     */
    static final String[][] KINDS = {
            {"50", "Sunny", "天晴", "天晴", "01", "Fine", "天晴", "Fair (Day)", "01", "晴天", "0"},
            {"51", "Sunny periods", "間中有陽光", "间中有阳光", "02", "Sunny periods", "間中有陽光", "Fair & Warm", "02", "晴時多雲", "10"},
            {"52", "Sunny intervals", "短暫時間有陽光", "短暂时间有阳光", "03", "Partly cloudy", "部分時間有陽光", "Partly Cloudy (Day)", "03", "多雲時晴", "10"},
            {"60", "Cloudy", "多雲", "多云", "04", "Cloudy", "多雲", "Cloudy", "04", "多雲", "20"},
            {"61", "Overcast", "密雲", "密云", "05", "Overcast", "密雲", "Overcast", "07", "陰天", "30"},
            {"62", "Light rain", "微雨", "微雨", "06", "Light rain", "微雨", "Light Showers", "08", "多雲短暫陣雨", "60"},
            {"63", "Rain", "有雨", "有雨", "07", "Rain", "有雨", "Showers", "11", "雨天", "80"},
            {"65", "Thunderstorms", "雷暴", "雷暴", "08", "Thunderstorms", "雷暴", "Thundery Showers", "15", "多雲短暫陣雨或雷雨", "70"},
    };

    static final String[][] WINDS = {
            {"East", "東", "东", "E"}, {"South", "南", "南", "S"}, {"West", "西", "西", "W"}, {"North", "北", "北", "N"},
    };

    /** One row of places.tsv. */
    static class Place {
        String region;
        String name;
        String nameEn;
        int[] min = new int[12];
        int[] max = new int[12];
    }

    /** The weather made up for one place on one day. */
    static class Day {
        LocalDate date;
        String[] kind;
        String[] wind;
        int windForce;
        int min;
        int max;
        int rhMin;
        int rhMax;

        Day(Place place, LocalDate date) {
            this.date = date;
            int hash = (place.name + date).hashCode() * 0x9E3779B9;
            hash ^= hash >>> 15;
            kind = KINDS[Math.floorMod(hash, KINDS.length)];
            wind = WINDS[Math.floorMod(hash / KINDS.length, WINDS.length)];
            windForce = 2 + Math.floorMod(hash / 32, 3);
            int offset = Math.floorMod(hash / 128, 3) - 1;
            min = place.min[date.getMonthValue() - 1] + offset;
            max = place.max[date.getMonthValue() - 1] + offset;
            int rain = Integer.parseInt(kind[10]);
            rhMin = 55 + rain / 4;
            rhMax = Math.min(98, rhMin + 25);
        }

        /** Temperature at an hour of the day: lowest at 03:00, highest at 15:00. */
        int temperatureAt(int hour) {
            double factor = (1 - Math.cos(2 * Math.PI * (hour - 3) / 24.0)) / 2;
            return (int) Math.round(min + (max - min) * factor);
        }
    }

    private final HttpServer server;
    private final List<Place> places;

    private WeatherStub(HttpServer server, List<Place> places) {
        this.server = server;
        this.places = places;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with stubs/weather/places.tsv. */
    public static WeatherStub start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(int), reading the table from placesFile (null: stubs/weather/places.tsv). */
    public static WeatherStub start(int port, Path placesFile) throws IOException {
        List<Place> places = loadPlaces(placesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeatherStub stub = new WeatherStub(server, places);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/weather/WeatherStub.java <port> [places.tsv]");
            System.exit(2);
        }
        WeatherStub stub = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + stub.port()
                + " (set sp_weather_base_url to this address)");
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        InputStream in;
        if (file != null) {
            in = Files.newInputStream(file);
        } else if (Files.isRegularFile(Paths.get("stubs/weather/places.tsv"))) {
            in = Files.newInputStream(Paths.get("stubs/weather/places.tsv"));
        } else {
            in = WeatherStub.class.getResourceAsStream("places.tsv");
            if (in == null) {
                throw new IOException("places.tsv not found: run from the project root or pass its path");
            }
        }
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] cols = line.split("\t");
                Place place = new Place();
                place.region = cols[0];
                place.name = cols[1];
                place.nameEn = cols[2];
                String[] mins = cols[3].split(",");
                String[] maxs = cols[4].split(",");
                for (int m = 0; m != 12; m++) {
                    place.min[m] = Integer.parseInt(mins[m].trim());
                    place.max[m] = Integer.parseInt(maxs[m].trim());
                }
                places.add(place);
            }
        }
        return places;
    }

    private List<Place> placesOf(String region) {
        List<Place> list = new ArrayList<>();
        for (Place place : places) {
            if (place.region.equals(region)) list.add(place);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body;
            String type = "application/json; charset=utf-8";
            if (path.equals("/weatherAPI/opendata/weather.php") && "rhrread".equals(query.get("dataType"))) {
                body = hkCurrent(language(query.get("lang")));
            } else if (path.equals("/weatherAPI/opendata/weather.php") && "fnd".equals(query.get("dataType"))) {
                body = hkForecast(language(query.get("lang")));
            } else if (path.equals("/c_7daysforecast.xml") || path.equals("/e_7daysforecast.xml")) {
                body = moForecast(path.startsWith("/e_"));
                type = "text/xml; charset=utf-8";
            } else if (path.equals("/v1/environment/24-hour-weather-forecast")) {
                body = sgForecast();
            } else if (path.equals("/api/v1/rest/datastore/F-C0032-001")) {
                body = twForecast(query.get("locationName"));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not served by the weather stand-in: " + path);
                return;
            }
            send(exchange, 200, type, body);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The HKO API's languages: en, tc, sc; it answers in English when lang is absent. */
    private static String language(String lang) {
        if ("tc".equals(lang) || "sc".equals(lang)) return lang;
        return "en";
    }

    // ---- Hong Kong Observatory ----

    private String hkCurrent(String lang) {
        ZonedDateTime now = ZonedDateTime.now(HK_ZONE).truncatedTo(ChronoUnit.HOURS);
        String time = now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        List<Place> stations = placesOf("HK");
        Place main = stations.get(0);
        Day today = new Day(main, now.toLocalDate());

        StringBuilder temps = new StringBuilder();
        for (Place station : stations) {
            Day day = station == main ? today : new Day(station, now.toLocalDate());
            if (temps.length() > 0) temps.append(',');
            temps.append("{\"place\":").append(quote(lang.equals("en") ? station.nameEn : station.name))
                    .append(",\"value\":").append(day.temperatureAt(now.getHour())).append(",\"unit\":\"C\"}");
        }
        int humidity = today.rhMax - (today.rhMax - today.rhMin) * (today.temperatureAt(now.getHour()) - today.min)
                / Math.max(1, today.max - today.min);
        // The Observatory's current-weather answer also carries rainfall and UV index blocks, but
        // this one has neither. Its warningMessage is always an empty string, so no warning is
        // ever reported as in force.
        return "{\"icon\":[" + today.kind[0] + "],\"iconUpdateTime\":" + quote(time)
                + ",\"temperature\":{\"data\":[" + temps + "],\"recordTime\":" + quote(time) + "}"
                + ",\"humidity\":{\"recordTime\":" + quote(time) + ",\"data\":[{\"unit\":\"percent\",\"value\":" + humidity
                + ",\"place\":" + quote(lang.equals("en") ? main.nameEn : main.name) + "}]}"
                + ",\"warningMessage\":\"\",\"updateTime\":" + quote(time) + "}";
    }

    private String hkForecast(String lang) {
        ZonedDateTime now = ZonedDateTime.now(HK_ZONE).truncatedTo(ChronoUnit.HOURS);
        Place station = placesOf("HK").get(0);
        int text = lang.equals("en") ? 1 : lang.equals("tc") ? 2 : 3;
        int windText = text - 1;
        Locale locale = lang.equals("en") ? Locale.ENGLISH : lang.equals("tc") ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;

        Day today = new Day(station, now.toLocalDate());
        String situation;
        if (lang.equals("en")) {
            situation = "Today: " + today.kind[text] + ", " + today.min + " to " + today.max + " degrees.";
        } else if (lang.equals("tc")) {
            situation = "今日天氣：" + today.kind[text] + "，氣溫" + today.min + "至" + today.max + "度。";
        } else {
            situation = "今日天气：" + today.kind[text] + "，气温" + today.min + "至" + today.max + "度。";
        }

        StringBuilder days = new StringBuilder();
        for (int i = 0; i != 9; i++) {
            Day day = new Day(station, now.toLocalDate().plusDays(i));
            String wind = lang.equals("en")
                    ? day.wind[0] + " force " + day.windForce + "."
                    : day.wind[windText] + (lang.equals("tc") ? "風" : "风") + day.windForce + (lang.equals("tc") ? "級。" : "级。");
            if (days.length() > 0) days.append(',');
            days.append("{\"forecastDate\":").append(quote(day.date.format(DateTimeFormatter.BASIC_ISO_DATE)))
                    .append(",\"week\":").append(quote(day.date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale)))
                    .append(",\"forecastWind\":").append(quote(wind))
                    .append(",\"forecastWeather\":").append(quote(day.kind[text] + (lang.equals("en") ? "." : "。")))
                    .append(",\"forecastMaxtemp\":{\"value\":").append(day.max).append(",\"unit\":\"C\"}")
                    .append(",\"forecastMintemp\":{\"value\":").append(day.min).append(",\"unit\":\"C\"}")
                    .append(",\"forecastMaxrh\":{\"value\":").append(day.rhMax).append(",\"unit\":\"percent\"}")
                    .append(",\"forecastMinrh\":{\"value\":").append(day.rhMin).append(",\"unit\":\"percent\"}")
                    .append(",\"ForecastIcon\":").append(day.kind[0]).append('}');
        }
        // The Observatory's 9-day forecast also carries sea and soil temperature blocks and a PSR
        // rain rating on each day. This answer has none of them, only the fields written above.
        return "{\"generalSituation\":" + quote(situation) + ",\"weatherForecast\":[" + days + "]"
                + ",\"updateTime\":" + quote(now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)) + "}";
    }

    // ---- Macao SMG ----

    private String moForecast(boolean english) {
        LocalDate today = LocalDate.now(MO_ZONE);
        Place place = placesOf("MO").get(0);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SevenDaysForecast>\n<Custom>\n");
        for (int i = 0; i != 7; i++) {
            Day day = new Day(place, today.plusDays(i));
            xml.append("<WeatherForecast>\n")
                    .append("<ValidFor>").append(day.date).append("</ValidFor>\n");
            if (!english) {
                xml.append("<c_DayOfWeek>").append(day.date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.TRADITIONAL_CHINESE))
                        .append("</c_DayOfWeek>\n");
            }
            xml.append("<Temperature><Type>1</Type><Value>").append(day.max).append("</Value><MeasureUnit>°C</MeasureUnit></Temperature>\n")
                    .append("<Temperature><Type>2</Type><Value>").append(day.min).append("</Value><MeasureUnit>°C</MeasureUnit></Temperature>\n")
                    .append("<Humidity><Type>1</Type><Value>").append(day.rhMax).append("</Value><MeasureUnit>%</MeasureUnit></Humidity>\n")
                    .append("<Humidity><Type>2</Type><Value>").append(day.rhMin).append("</Value><MeasureUnit>%</MeasureUnit></Humidity>\n")
                    .append("<WeatherDescription>").append(english ? day.kind[5] + "." : day.kind[6] + "。").append("</WeatherDescription>\n")
                    .append("<Icon><IconName>ww-c").append(day.kind[4]).append(".gif</IconName></Icon>\n")
                    .append("</WeatherForecast>\n");
        }
        return xml.append("</Custom>\n</SevenDaysForecast>\n").toString();
    }

    // ---- Singapore data.gov.sg ----

    private String sgForecast() {
        ZonedDateTime now = ZonedDateTime.now(SG_ZONE).truncatedTo(ChronoUnit.MINUTES);
        DateTimeFormatter iso = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        ZonedDateTime start = now.toLocalDate().atTime(6, 0).atZone(SG_ZONE);
        if (now.getHour() < 6) start = start.minusDays(1);
        Day day = new Day(placesOf("SG").get(0), start.toLocalDate());
        // The data.gov.sg answer also holds a periods list with forecasts for each region over
        // parts of the day. Here items[0] has only the general block, so code that reads regional
        // forecasts finds nothing.
        return "{\"items\":[{\"update_timestamp\":" + quote(now.format(iso)) + ",\"timestamp\":" + quote(now.format(iso))
                + ",\"valid_period\":{\"start\":" + quote(start.format(iso)) + ",\"end\":" + quote(start.plusDays(1).format(iso)) + "}"
                + ",\"general\":{\"forecast\":" + quote(day.kind[7])
                + ",\"relative_humidity\":{\"low\":" + day.rhMin + ",\"high\":" + day.rhMax + "}"
                + ",\"temperature\":{\"low\":" + day.min + ",\"high\":" + day.max + "}"
                + ",\"wind\":{\"speed\":{\"low\":" + (day.windForce * 5) + ",\"high\":" + (day.windForce * 5 + 10) + "}"
                + ",\"direction\":" + quote(day.wind[3]) + "}}}]"
                + ",\"api_info\":{\"status\":\"healthy\"}}";
    }

    // ---- Taiwan CWA ----

    private String twForecast(String locationName) {
        LocalDateTime now = LocalDateTime.now(TW_ZONE);
        // Three 12-hour periods, the first holding the current hour: 06:00-18:00 or 18:00-06:00.
        LocalDateTime first = now.toLocalDate().atTime(6, 0);
        if (now.getHour() >= 18) first = first.plusHours(12);
        else if (now.getHour() < 6) first = first.minusHours(12);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        StringBuilder locations = new StringBuilder();
        for (Place place : placesOf("TW")) {
            if (locationName != null && !place.name.equals(locationName)) continue;
            StringBuilder wx = new StringBuilder();
            StringBuilder desc = new StringBuilder();
            StringBuilder minT = new StringBuilder();
            StringBuilder maxT = new StringBuilder();
            for (int i = 0; i != 3; i++) {
                LocalDateTime start = first.plusHours(12L * i);
                Day day = new Day(place, start.toLocalDate());
                String time = "\"startTime\":" + quote(start.format(fmt)) + ",\"endTime\":" + quote(start.plusHours(12).format(fmt));
                String sep = i == 0 ? "" : ",";
                wx.append(sep).append(element(time, day.kind[9], "自定義 Wx 文字", day.kind[8], "自定義 Wx 單位"));
                String text = day.kind[9] + "。降雨機率 " + day.kind[10] + "%。溫度攝氏" + day.min + "至" + day.max + "度。"
                        + day.wind[1] + "風 風速" + day.windForce + "級。相對濕度" + day.rhMax + "%。";
                desc.append(sep).append(element(time, text, "NA"));
                minT.append(sep).append(element(time, String.valueOf(day.min), "攝氏度"));
                maxT.append(sep).append(element(time, String.valueOf(day.max), "攝氏度"));
            }
            if (locations.length() > 0) locations.append(',');
            locations.append("{\"locationName\":").append(quote(place.name)).append(",\"weatherElement\":[")
                    .append("{\"elementName\":\"Wx\",\"description\":\"天氣現象\",\"time\":[").append(wx).append("]},")
                    .append("{\"elementName\":\"WeatherDescription\",\"description\":\"天氣預報綜合描述\",\"time\":[").append(desc).append("]},")
                    .append("{\"elementName\":\"MinT\",\"description\":\"最低溫度\",\"time\":[").append(minT).append("]},")
                    .append("{\"elementName\":\"MaxT\",\"description\":\"最高溫度\",\"time\":[").append(maxT).append("]}]}");
        }
        return "{\"success\":\"true\",\"result\":{\"resource_id\":\"F-C0032-001\"},\"records\":{\"locations\":[{"
                + "\"datasetDescription\":\"三十六小時天氣預報\",\"locationsName\":\"臺灣\",\"location\":[" + locations + "]}]}}";
    }

    /** One period of a CWA weather element: its time and its value / measures pairs. */
    private static String element(String time, String... valueMeasures) {
        StringBuilder sb = new StringBuilder("{").append(time).append(",\"elementValue\":[");
        for (int v = 0; v < valueMeasures.length; v += 2) {
            if (v > 0) sb.append(',');
            sb.append("{\"value\":").append(quote(valueMeasures[v])).append(",\"measures\":").append(quote(valueMeasures[v + 1])).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
