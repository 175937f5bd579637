package selmevia.alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Hong Kong current weather, as read by AppUtils.parseCurrentWeather: forecastCode is the
 * temperature, selectedIndex the icon code (-1 for none), items the warning messages.
 */
public class ForecastData {

    int forecastCode;
    int selectedIndex = -1;

    List<String> items = new ArrayList<>();
}
