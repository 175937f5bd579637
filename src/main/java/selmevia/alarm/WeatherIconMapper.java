/*
 * Holds one day's description and temperatures. computeIcon derives the icon number from the
 * position of the matching row in the table. Reordering or inserting rows therefore changes the
 * numbers that every existing text maps to.
 */
package selmevia.alarm;

/**
 * Singapore 24-hour forecast, as read by AppUtils.parseTemperatureForecast. computeIcon turns the
 * forecast text into the icon numbers of AlarmUtils.getWeatherIconId (1 to 32), or -1.
 */
public class WeatherIconMapper {

    // Forecast texts per icon number: row n - 1 holds the texts of icon n.
    private static final String[][] FORECASTS = {
            {"Cloudy"},
            {"Drizzle"},
            {"Fair (Day)", "Fair"},
            {"Fair (Night)"},
            {"Fair & Warm", "Fair and Warm"},
            {"Fog"},
            {"Hazy"},
            {"Heavy Rain"},
            {"Heavy Showers"},
            {"Heavy Thundery Showers with Gusty Winds"},
            {"Heavy Thundery Showers"},
            {"Light Rain"},
            {"Light Showers"},
            {"Mist"},
            {"Moderate Rain"},
            {"Overcast"},
            {"Partly Cloudy (Day)"},
            {"Partly Cloudy (Night)"},
            {"Partly Cloudy"},
            {"Passing Showers"},
            {"Rain"},
            {"Showers"},
            {"Slightly Hazy"},
            {"Snow Showers"},
            {"Snow"},
            {"Sunny"},
            {"Thundery Showers"},
            {"Windy, Cloudy"},
            {"Windy, Fair"},
            {"Windy, Rain"},
            {"Windy, Showers"},
            {"Windy"},
    };

    String description;

    int minTemp;
    int maxTemp;
    int iconCode = -1;

    void computeIcon() {
        // Reset first, so a second call with a changed or unknown description never keeps an
        // earlier icon. A null description also ends at -1.
        iconCode = -1;
        if (description == null) return;
        String text = description.trim();
        // Rows are scanned in order and the first exact match wins. Example: " partly cloudy "
        // trims to text equal, ignoring case, to the only entry in the row of icon 19, so iconCode
        // becomes 19. "Partly Cloudy, Windy" matches no entry and stays -1.
        for (int i = 0; i != FORECASTS.length; i++) {
            for (String forecast : FORECASTS[i]) {
                if (forecast.equalsIgnoreCase(text)) {
                    iconCode = i + 1;
                    return;
                }
            }
        }
    }
}
