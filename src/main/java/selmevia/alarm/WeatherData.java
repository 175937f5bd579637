package selmevia.alarm;

/**
 * Plain holder. The text fields start empty rather than null, and count starts at 0.
 */
public class WeatherData
{
    String label = "";
    String summary = "";
    String detail = "";
    String dateText = "";
    String timeText = "";

    int count = 0;
}
