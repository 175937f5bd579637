/*
 * Static helpers for an age gate, ROM detection and parsing of several weather feeds. On the age
 * gate path, showAgeGateDialog's listeners call validateBirthdayInput, which calls isValidBirthday
 * and daysBetween. A successful entry stores the birthdate timestamp through AppPrefs, and
 * isOlderThanYears later reads it back. isRomNamed probes system properties through
 * getSystemProperty once, caches the result in static fields, and openAutoStartSettings relies on
 * it. The forecast parsers each turn one JSON or XML response body into a model object or list;
 * they catch their own exceptions and return null, partly filled or empty results.
 */
package selmevia.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.PermissionChecker;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppUtils {
	/**
	 * Cached ROM tag; null until the first isRomNamed call, after which every call compares
	 * against it without probing again.
	 */
	private static String romName;
	/**
	 * Raw value of the property that decided romName, or the fixed text "unknown" when the
	 * manufacturer fallback was used.
	 */
	private static String romPropertyValue;

	/**
	 * Returns true only for a real calendar date, not in the current year and not in the future,
	 * that lies at least 1095 and at most 70000 whole days before now; any empty part fails at
	 * once.
	 */
	private static boolean isValidBirthday(String strDay, String strMonth, String strYear) {
		if(TextUtils.isEmpty(strDay) || TextUtils.isEmpty(strMonth) || TextUtils.isEmpty(strYear))
			return false;

		// Non-lenient parsing rejects impossible dates such as month 13 or day 30 of February
		// instead of rolling them into the next month.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		format.setLenient(false);

		try
		{
			String input = AlarmUtils.padLeadingZero(strMonth) + "/" + AlarmUtils.padLeadingZero(strDay) + "/" + strYear;
			format.parse(input);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return false;
		}

		int day = Integer.parseInt(strDay);
		int month = Integer.parseInt(strMonth);
		int year = Integer.parseInt(strYear);


		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		int currentYear = today.get(Calendar.YEAR);
		int currentMonth = today.get(Calendar.MONTH);
		int currentDay = today.get(Calendar.DATE);


		// A birthdate in the current calendar year is rejected even before the day count is
		// checked.
		if(year == currentYear)
			return false;



		if(month > 12)
			return false;

		Calendar chosenDay = Calendar.getInstance();
		chosenDay.set(Calendar.YEAR, year);
		chosenDay.set(Calendar.MONTH, month - 1);
		chosenDay.set(Calendar.DATE, day);
		chosenDay.set(Calendar.HOUR_OF_DAY, 0);
		chosenDay.set(Calendar.MINUTE, 0);
		chosenDay.set(Calendar.SECOND, 0);
		chosenDay.set(Calendar.MILLISECOND, 0);

		if(chosenDay.after(today)) {
			return false;
		}

		// The end point is the current moment rather than midnight, so the fractional day is
		// truncated by daysBetween; for example, 1094 days and 20 hours counts as 1094 and is
		// rejected as under 1095.
		long days = daysBetween(chosenDay, Calendar.getInstance());
		// 365 * 3 = 1095 days, so leap days make the cut-off fall a day or so before the third
		// birthday.
		if(days < 365 * 3) // not younger than 3 years
		{
			return false;
		}

		// 70000 days is roughly 191 years, which rejects years typed far in the past.
		if(days > 70000)
		{
			return false;
		}

		return true;
	}


	/**
	 * Compares the stored birthdate with now in whole days; for age 13 the threshold is 13 * 365 =
	 * 4745, and the result is true only when more than 4745 days have passed. Long.MAX_VALUE in
	 * AppPrefs marks no stored birthdate and always gives false.
	 */
	public static boolean isOlderThanYears(int age)
	{
		if(AppPrefs.ageCheckBirthdate != Long.MAX_VALUE)
		{
			Calendar today = Calendar.getInstance();

			Calendar birthday = Calendar.getInstance();
			birthday.setTimeInMillis(AppPrefs.ageCheckBirthdate);

			long days = daysBetween(birthday, today);
			if(days > age * 365)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows or hides tvErrorMessage and returns true only when all three fields hold digits and
	 * isValidBirthday accepts them. Any null view makes it return false with no UI change, and any
	 * exception is logged and also yields false.
	 */
	static boolean validateBirthdayInput(final Context context, final TextView tvErrorMessage, final TextInputEditText txtMonth, final TextInputEditText txtDay, final TextInputEditText txtYear) {
		boolean isValid = false;
		if(tvErrorMessage != null && txtDay != null && txtMonth != null && txtYear != null) {
			try {
				// The error is hidden first so that each branch below only has to show it when
				// needed.
				tvErrorMessage.setVisibility(View.GONE);

				final String strYear = getTextOrEmpty(txtYear);
				final String strMonth = getTextOrEmpty(txtMonth);
				final String strDay = getTextOrEmpty(txtDay);

				// With every field empty, no error is shown; focus moves to the month and
				// ActivityCheckTask is posted to the main looper 300 ms later.
				if(strDay.length() == 0 && strMonth.length() == 0 && strYear.length() == 0) {
					txtMonth.requestFocus();
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new ActivityCheckTask(context), 300L);
				}
				else if (strDay.length() != 0 && strMonth.length() != 0) {
					// Years of fewer than four characters, such as "85", end up in the year_error
					// branch, which selects the year text so the next keystroke replaces it.
					if (strYear.length() >= 4) // YYYY
					{
						if(TextUtils.isDigitsOnly(strMonth) && TextUtils.isDigitsOnly(strDay) && TextUtils.isDigitsOnly(strYear)) {
							if (!isValidBirthday(strDay, strMonth, strYear)) {
								tvErrorMessage.setVisibility(View.VISIBLE);
								tvErrorMessage.setText(context.getString(R.string.please_enter_your_real_birthday));
							} else {
								tvErrorMessage.setVisibility(View.GONE);
								isValid = true; // good!
							}
						}
						else {
							if (strYear.length() < 4)
							{
								tvErrorMessage.setVisibility(View.VISIBLE);
								tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
							}
						}
					}
					else {
						txtYear.selectAll();
						tvErrorMessage.setVisibility(View.VISIBLE);
						tvErrorMessage.setText(context.getString(R.string.year_error));
					}
				}
				else {
					tvErrorMessage.setVisibility(View.VISIBLE);
					tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isValid;
	}


	/**
	 * Probes ROM properties in a fixed order and keeps the first non-empty one as the tag. The
	 * build display string and then the upper-cased manufacturer are the fallbacks, so the tag is
	 * never null after the first call. Callers must pass the upper-case tag text to get a match.
	 */
	public static boolean isRomNamed(String value) {
		if (romName != null) return romName.equals(value);
		romPropertyValue = getSystemProperty("ro.miui.ui.version.name");
		if (!TextUtils.isEmpty(romPropertyValue)) {
			romName = "MIUI";
			return romName.equals(value);
		}
		romPropertyValue = getSystemProperty("ro.build.version.emui");
		if (!TextUtils.isEmpty(romPropertyValue)) {
			romName = "EMUI";
			return romName.equals(value);
		}

		romPropertyValue = getSystemProperty("ro.build.version.opporom");
		if (!TextUtils.isEmpty(romPropertyValue)) {
			romName = "OPPO";
			return romName.equals(value);
		}

		romPropertyValue = getSystemProperty("ro.vivo.os.version");
		if (!TextUtils.isEmpty(romPropertyValue)) {
			romName = "VIVO";
			return romName.equals(value);
		}

		romPropertyValue = getSystemProperty("ro.smartisan.version");
		if (!TextUtils.isEmpty(romPropertyValue)) {
			romName = "SMARTISAN";
			return romName.equals(value);
		}

		romPropertyValue = Build.DISPLAY;

		// Build.DISPLAY is checked case-insensitively by upper-casing it before the substring
		// test.
		if(romPropertyValue.toUpperCase().contains("FLYME")) {
			romName = "FLYME";
		}
		else {
			romPropertyValue = "unknown";
			romName = Build.MANUFACTURER.toUpperCase();
		}

		return romName.equals(value);
	}

	/**
	 * Absolute difference of the two instants truncated to whole days, so argument order does not
	 * matter; 36 hours apart gives 1, and 23 hours gives 0.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		long end = endDate.getTimeInMillis();
		long start = startDate.getTimeInMillis();
		return TimeUnit.MILLISECONDS.toDays(Math.abs(end - start));
	}

	/**
	 * Yields "" when the field has no text or reading it throws, so callers can test length()
	 * without a null check.
	 */
	private static String getTextOrEmpty(TextInputEditText textField) {
		String txt = "";
		try {
			if(textField.getText() != null)
				txt = textField.getText().toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return txt;
	}










	/**
	 * The first record with this locationName and startTime wins, so
	 * duplicate slots only update the first. Null arguments return null.
	 */
	private static TwForecast findForecastSlot(String locationName, String startTime, ArrayList<TwForecast> main_list) {
		if(locationName != null && startTime != null) {
			try {
				for (TwForecast obj : main_list) {
					// Records with an empty locationName are skipped; a record with a null
					// startTime throws inside equals, and the catch ends the search with null.
					if (!TextUtils.isEmpty(obj.locationName)) {
						if (obj.locationName.equals(locationName) && obj.startTime.equals(startTime)) {
							return obj;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Maps an icon file name to a numeric code, or -1. Fragments whose remainder is not all digits
	 * after the prefix is stripped are matched first with fixed codes. Otherwise "ww-c" or "ww-e"
	 * and ".gif" are removed and the rest must be digits: "ww-c12.gif" becomes "12" and then 12. A
	 * longer URL keeps its path characters after stripping, fails the digit test and gives -1.
	 */
	private static int parseIconCode(String iconUrl) {
		try {
			if (!TextUtils.isEmpty(iconUrl)) {
				if(iconUrl.contains("ww-ca1."))
					return 901;
				if(iconUrl.contains("ww-ca2."))
					return 902;

				if(iconUrl.contains("ww-cc8."))
					return 928;
				if(iconUrl.contains("ww-cc9."))
					return 929;


				if(iconUrl.contains("ww-cd8."))
					return 938;
				if(iconUrl.contains("ww-ce0."))
					return 940;


				if(iconUrl.contains("ww-ce1."))
					return 941;
				if(iconUrl.contains("ww-ce2."))
					return 942;
				if(iconUrl.contains("ww-ce3."))
					return 943;


				String codeStr = iconUrl.replace("ww-c", "").replace("ww-e", "").replace(".gif", "");
				if (TextUtils.isDigitsOnly(codeStr)) {
					return AlarmUtils.parseIntOrDefault(codeStr, -1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	// Reads an Android system property through the getprop shell command.
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and reads only the first line of its output; readLine
			// gives null when there is no output, and any exception returns null after logging.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (Exception ex) {
			Log.e("Rom", "Unable to read prop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}


	/**
	 * Reads only the first entry of "items", and only when api_info.status contains "healthy";
	 * otherwise the result is null. org.json getters throw on missing keys, so a missing
	 * sub-object after the weather object exists returns it partly filled, without computeIcon
	 * having run.
	 */
	public static WeatherIconMapper parseTemperatureForecast(Context context, String response_body) {
		WeatherIconMapper weather = null;
		try {
			JSONObject json = new JSONObject(response_body);

			JSONObject result_object = json.getJSONObject("api_info");
			String status = result_object.getString("status");
			// A status that does not contain "healthy" returns null without reading the items.
			if(status.contains("healthy")) { // success
				JSONArray jsonArray_items = json.getJSONArray("items");
				if (jsonArray_items != null && jsonArray_items.length() > 0) {
					JSONObject jsonObject_item_data = jsonArray_items.getJSONObject(0);
					JSONObject jsonObject_general = jsonObject_item_data.getJSONObject("general");
					if (jsonObject_general != null) {
						weather = new WeatherIconMapper();
						String forecast = jsonObject_general.getString("forecast");
						weather.description = forecast;

						JSONObject jsonObject_relative_humidity = jsonObject_general.getJSONObject("relative_humidity");
						if (jsonObject_relative_humidity != null) {
							int low = jsonObject_relative_humidity.getInt("low");
							int high = jsonObject_relative_humidity.getInt("high");
						}

						JSONObject jsonObject_temperature = jsonObject_general.getJSONObject("temperature");
						if (jsonObject_temperature != null) {
							weather.minTemp = jsonObject_temperature.getInt("low");
							weather.maxTemp = jsonObject_temperature.getInt("high");
						}

						JSONObject jsonObject_wind = jsonObject_general.getJSONObject("wind");
						if (jsonObject_wind != null) {
							JSONObject jsonObject_speed = jsonObject_wind.getJSONObject("speed");
							if (jsonObject_speed != null) {
								int low = jsonObject_speed.getInt("low");
								int high = jsonObject_speed.getInt("high");
							}

							String direction = jsonObject_wind.getString("direction");
						}

						// Called after minTemp and maxTemp are set, because the icon is derived
						// from the filled fields.
						weather.computeIcon();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weather;
	}
	/**
	 * Two passes over the same JSON. Pass one creates one record per location and time slot of the
	 * first "Wx" element, with locationName and startTime set. Pass two fills those records from
	 * every element by matching that pair: Wx sets description and iconCode, WeatherDescription
	 * sets weatherDescription, MinT sets minTemp, MaxT sets maxTemp. Returns an empty list when
	 * nothing parses.
	 */
	public static ArrayList<TwForecast> parseHourlyForecast(Context context, String response_body) {
		ArrayList<TwForecast> main_list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response_body);

			// getJSONObject throws rather than returning null when "records" is absent, so in
			// practice that case reaches the outer catch and yields the empty list.
			JSONObject result_object = json.getJSONObject("records");
			if (result_object == null) {
				return main_list;
			}
			// Kept outside the first try so the second pass can walk the same locations; if
			// "locations" fails to load, main_list stays empty and the second pass never runs.
			JSONArray jsonArray_0 = null;
			JSONArray jsonArray_1;
			JSONArray jsonArray_2;


			try {
				jsonArray_0 = result_object.getJSONArray("locations");
				if (jsonArray_0.length() > 0) {
					for (int i = 0; i != jsonArray_0.length(); i++) {
						JSONObject jsonObject_i = jsonArray_0.getJSONObject(i);
						jsonArray_1 = jsonObject_i.getJSONArray("location");
						for (int j = 0; j != jsonArray_1.length(); j++) {
							JSONObject jsonObject_j = jsonArray_1.getJSONObject(j);
							String locationName = jsonObject_j.getString("locationName");
							if(!TextUtils.isEmpty(locationName)) {
								JSONArray jsonArray_k = jsonObject_j.getJSONArray("weatherElement");
								for (int k = 0; k != jsonArray_k.length(); k++) {
									JSONObject jsonObject_k = jsonArray_k.getJSONObject(k);
									String elementName = jsonObject_k.getString("elementName");
									if (elementName != null) {
										jsonArray_2 = jsonObject_k.getJSONArray("time");
										if (elementName.equals("Wx")) {
											for (int l = 0; l != jsonArray_2.length(); l++) {
												JSONObject jsonObject_l = jsonArray_2.getJSONObject(l);
												String startTime = jsonObject_l.getString("startTime");
												String endTime = jsonObject_l.getString("endTime");

												TwForecast rec = new TwForecast();
												rec.locationName = locationName;
												rec.startTime = startTime;

												main_list.add(rec);
											}
											// Only the first "Wx" element of a location creates
											// slots, so a second Wx element cannot add duplicate
											// records.
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// Slots that pass one never created are ignored in this pass, because findForecastSlot
			// returns null for them.
			if(main_list.size() > 0) {
				for (int i = 0; i != jsonArray_0.length(); i++) {
					JSONObject jsonObject_i = jsonArray_0.getJSONObject(i);
					jsonArray_1 = jsonObject_i.getJSONArray("location");
					for (int j = 0; j != jsonArray_1.length(); j++) {
						// a JSON error skips the rest of this location
						try {
							JSONObject jsonObject_j = jsonArray_1.getJSONObject(j);
							String locationName = jsonObject_j.getString("locationName");
							if(!TextUtils.isEmpty(locationName)) {
								JSONArray jsonArray_k = jsonObject_j.getJSONArray("weatherElement");
								for (int k = 0; k != jsonArray_k.length(); k++) {
									JSONObject jsonObject_k = jsonArray_k.getJSONObject(k);
									String elementName = jsonObject_k.getString("elementName");
									jsonArray_2 = jsonObject_k.getJSONArray("time");
									if (elementName != null) {
										// Each time entry is matched to its slot by location and
										// startTime, so elements may list their times in a
										// different order from Wx.
										for (int l = 0; l != jsonArray_2.length(); l++) {
											JSONObject jsonObject_l = jsonArray_2.getJSONObject(l);
											String startTime = jsonObject_l.getString("startTime");
											String endTime = jsonObject_l.getString("endTime");

											TwForecast rec = findForecastSlot(locationName, startTime, main_list);
											if (rec != null) {
												switch (elementName) {
													case "RH": {
														JSONArray jsonArray_values_RH = jsonObject_l.getJSONArray("elementValue");
														if (jsonArray_values_RH != null) {
															try {
																JSONObject jsonObject_value = jsonArray_values_RH.getJSONObject(0);
																String strValue = jsonObject_value.getString("value");
																if (TextUtils.isDigitsOnly(strValue)) {
																	int rh = Integer.parseInt(strValue);
																}
															} catch (Exception e2) {
															}
														}
														break;
													}
													case "Wx":
														// The first elementValue entry is the text and the
														// second is the icon code. If the second is missing,
														// the catch clears the description that was just set
														// and sets iconCode to -1.
														JSONArray jsonArray_values_Wx = jsonObject_l.getJSONArray("elementValue");
														if (jsonArray_values_Wx != null) {
															try {
																JSONObject jsonObject_value = jsonArray_values_Wx.getJSONObject(0);
																rec.description = jsonObject_value.getString("value");

																jsonObject_value = jsonArray_values_Wx.getJSONObject(1);
																String strIcon = jsonObject_value.getString("value");
																if (TextUtils.isDigitsOnly(strIcon)) {
																	rec.iconCode = Integer.parseInt(strIcon);
																}
															} catch (Exception e2) {
																rec.description = "";
																rec.iconCode = -1;
															}
														}
														break;
													case "WeatherDescription":
														try {
															// A missing elementValue array or value leaves
															// weatherDescription as the empty string, not null.
															JSONObject jsonObject_value = jsonObject_l.getJSONArray("elementValue").getJSONObject(0);
															rec.weatherDescription = jsonObject_value.getString("value");
														} catch (Exception e2) {
															rec.weatherDescription = "";
														}
														break;
													case "MinT":
														JSONArray jsonArray_values_MinT = jsonObject_l.getJSONArray("elementValue");
														if (jsonArray_values_MinT != null) {
															try {
																JSONObject jsonObject_value = jsonArray_values_MinT.getJSONObject(0);
																String strValue = jsonObject_value.getString("value");
																// "-3" fails isDigitsOnly and leaves minTemp
																// unchanged. A missing "measures" key throws after
																// minTemp was set and resets it to 0.
																if (TextUtils.isDigitsOnly(strValue)) {
																	rec.minTemp = Integer.parseInt(strValue);
																}
																String measures = jsonObject_value.getString("measures");
															} catch (Exception e2) {
																rec.minTemp = 0;
															}
														}
														break;
													case "MaxT":
														JSONArray jsonArray_values_MaxT = jsonObject_l.getJSONArray("elementValue");
														if (jsonArray_values_MaxT != null) {
															try {
																JSONObject jsonObject_value = jsonArray_values_MaxT.getJSONObject(0);
																String strValue = jsonObject_value.getString("value");
																// Same rule as MinT: negative values are skipped,
																// and a missing "measures" key resets maxTemp to
																// 0.
																if (TextUtils.isDigitsOnly(strValue)) {
																	rec.maxTemp = Integer.parseInt(strValue);
																}
																String measures = jsonObject_value.getString("measures");
															} catch (Exception e2) {
																rec.maxTemp = 0;
															}
														}
														break;
												}
											}
										}
									}
								}
							}
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return main_list;
	}




	/**
	 * Returns the first weatherForecast entry whose forecastDate equals dateStr exactly. Every
	 * entry is fully read before its date is compared, so a missing key in an earlier entry ends
	 * the search. It never returns null; with no match, the result has temperatures of -999 and,
	 * when the feed provided one, the generalSituation.
	 */
	public static HkWeather parseDayForecast(String response_body, String dateStr) {
		HkWeather weather = null;
		String generalSituation = null;
		try {
			JSONObject json = new JSONObject(response_body);


			// Read before the loop so the fallback result below can still carry it when no entry
			// matches or a later key is missing.
			generalSituation = json.getString("generalSituation");

			JSONArray jsonArray_WeatherForecast = json.getJSONArray("weatherForecast");
			for(int n = 0; n < jsonArray_WeatherForecast.length(); n++) {
				JSONObject jsonObject = jsonArray_WeatherForecast.getJSONObject(n);
				String forecastDate = jsonObject.getString("forecastDate");
				String forecastWind = jsonObject.getString("forecastWind");
				String forecastWeather = jsonObject.getString("forecastWeather");
				// The key is capitalized here, unlike the other keys read from the same entry.
				int forecastIcon = jsonObject.getInt("ForecastIcon");


				JSONObject jsonObject_forecastMinTemp = jsonObject.getJSONObject("forecastMintemp");
				JSONObject jsonObject_forecastMaxTemp = jsonObject.getJSONObject("forecastMaxtemp");
				int maxTemp = jsonObject_forecastMaxTemp.getInt("value");
				int minTemp = jsonObject_forecastMinTemp.getInt("value");

				// A missing dateStr throws here, which ends in the fallback result.
				if(dateStr.equals(forecastDate)) {
					weather = new HkWeather();
					weather.minTemp = minTemp;
					weather.maxTemp = maxTemp;
					weather.generalSituation = generalSituation;
					weather.forecastWeather = forecastWeather;
					weather.iconCode = forecastIcon;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(weather != null) {
			return weather;
		}
		else {
			if(!TextUtils.isEmpty(generalSituation)) {
				HkWeather w = new HkWeather();
				// -999 marks temperatures as unknown for callers.
				w.minTemp = -999;
				w.maxTemp = -999;
				w.generalSituation = generalSituation;
				return w;
			}
			else {
				HkWeather w = new HkWeather();
				w.minTemp = -999;
				w.maxTemp = -999;
				w.generalSituation = "";
				return w;
			}
		}
	}



	/**
	 * Returns the first WeatherForecast element whose ValidFor equals date, or null. A child
	 * with no text node makes getFirstChild() null. The resulting exception is caught and the
	 * whole call returns null.
	 */
	public static WeatherInfo parseXmlForecast(String date, String xml) {
		try {
			if(!TextUtils.isEmpty(xml)) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(xml));
				Document doc = dBuilder.parse(is);

				NodeList nList = doc.getElementsByTagName("WeatherForecast");
				for(int i = 0; i != nList.getLength(); i++) {
					Node node = nList.item(i);
					WeatherInfo objWeatherInfo = new WeatherInfo();

					String strMeasureUnit;

					NodeList childrenNodes_node = node.getChildNodes();
					for(int k = 0; k != childrenNodes_node.getLength(); k++) {
						Node childNode = childrenNodes_node.item(k);
						String textNodeName = childNode.getNodeName();
						// The children are read in document order, so anything before ValidFor is
						// parsed even for a non-matching element. A mismatch stops reading that
						// element's remaining children. An empty ValidFor keeps reading but fails
						// the final date check.
						if(textNodeName.equals("ValidFor")) {
							objWeatherInfo.validFor = childNode.getFirstChild().getNodeValue();
							if(TextUtils.isEmpty(objWeatherInfo.validFor) || objWeatherInfo.validFor.equals(date)) {
								// success
							}
							else {
								break;
							}
						}
						else if(textNodeName.equals("Temperature")) {
							int temp = 0;
							int type = 0;
							NodeList childrenNodes_node_temperature = childNode.getChildNodes();
							for(int l = 0; l != childrenNodes_node_temperature.getLength(); l++) {
								Node childNode_temperature = childrenNodes_node_temperature.item(l);
								if(childNode_temperature.getNodeName().equals("MeasureUnit")) {
									strMeasureUnit = childNode_temperature.getFirstChild().getNodeValue();
								}
								else if(childNode_temperature.getNodeName().equals("Value")) {
									temp = AlarmUtils.parseIntOrDefault(childNode_temperature.getFirstChild().getNodeValue(), -1);
								}
								else if(childNode_temperature.getNodeName().equals("Type")) {
									type = AlarmUtils.parseIntOrDefault(childNode_temperature.getFirstChild().getNodeValue(), -1);
								}
							}
							// Type 1 stores the value as maxTemp and type 2 as minTemp; any other
							// type, including -1 from a failed parse, is dropped.
							if(type == 1) {
								objWeatherInfo.maxTemp = temp;
							}
							else if(type == 2) {
								objWeatherInfo.minTemp = temp;
							}

						}
						else if(textNodeName.equals("Humidity")) {
							int n = 0;
							int type = 0;
							NodeList childrenNodes_node_humidity = childNode.getChildNodes();
							for(int l = 0; l != childrenNodes_node_humidity.getLength(); l++) {
								Node childNode_humidity = childrenNodes_node_humidity.item(l);
								if(childNode_humidity.getNodeName().equals("MeasureUnit")) {
									strMeasureUnit = childNode_humidity.getFirstChild().getNodeValue();
								}
								else if(childNode_humidity.getNodeName().equals("Value")) {
									n = AlarmUtils.parseIntOrDefault(childNode_humidity.getFirstChild().getNodeValue(), -1);
								}
								else if(childNode_humidity.getNodeName().equals("Type")) {
									type = AlarmUtils.parseIntOrDefault(childNode_humidity.getFirstChild().getNodeValue(), -1);
								}
							}

						}
						else if(textNodeName.equals("WeatherDescription")) {
							objWeatherInfo.forecastText = childNode.getFirstChild().getNodeValue();
						}
						else if(textNodeName.equals("AstronomicalTide")) {
							String astronomicalTide = childNode.getFirstChild().getNodeValue();
						}
						else if(textNodeName.equals("c_DayOfWeek")) {
							String dayOfWeek = childNode.getFirstChild().getNodeValue();
						}
						else if(textNodeName.equals("Icon")) {
							NodeList childrenNodes_node_icon = childNode.getChildNodes();
							for(int l = 0; l != childrenNodes_node_icon.getLength(); l++) {
								Node childNode_icon = childrenNodes_node_icon.item(l);
								if(childNode_icon.getNodeName().equals("IconName")) {
									// Only the IconName child is used; its text goes through
									// parseIconCode, so unrecognized names give -1.
									objWeatherInfo.iconCode = parseIconCode(childNode_icon.getFirstChild().getNodeValue());
								}
							}
						}
					}
					// The first element whose ValidFor matches ends the whole search; later
					// elements are never parsed.
					if(!TextUtils.isEmpty(objWeatherInfo.validFor) && objWeatherInfo.validFor.equals(date)) {
						return objWeatherInfo;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns null when the body is not JSON or lacks "temperature" or "humidity". A failure after
	 * currentWeather is created returns the partly filled object. "iconNum" is preferred over
	 * "icon".
	 */
	public static HkCurrentWeather parseCurrentWeather(Context context, String response_body) {
		HkCurrentWeather currentWeather = null;
		try {
			JSONObject json = new JSONObject(response_body);
			JSONArray jsonArray_icon = null;
			// Either key holds an array whose first element is parsed as the icon code.
			if(json.has("iconNum")) {
				jsonArray_icon = json.getJSONArray("iconNum");
			}
			else if(json.has("icon")) {
				jsonArray_icon = json.getJSONArray("icon");
			}
			JSONObject jsonObject_temp_obj = json.getJSONObject("temperature");
			JSONObject jsonObject_humidity_obj = json.getJSONObject("humidity");
			JSONArray jsonArray_warningMessage = null;
			// warningMessage is optional here; when it is not an array, the text fallback below is
			// tried instead.
			try {
				jsonArray_warningMessage = json.getJSONArray("warningMessage");
			} catch (Exception e) {
				e.printStackTrace();
			}

			currentWeather = new HkCurrentWeather();

			if(jsonArray_icon != null && jsonArray_icon.length() > 0) {
				String str = jsonArray_icon.get(0).toString();
				// A non-numeric first icon element throws, and the object is returned with no
				// temperature or warnings.
				currentWeather.iconCode = Integer.parseInt(str);
			}
			{
				String recordTime = jsonObject_temp_obj.getString("recordTime");
				String[] splittedDateTime = recordTime.split("T");
				if(splittedDateTime.length > 0) {
					String recordDate = splittedDateTime[0];
				}
				recordTime = jsonObject_temp_obj.getString("recordTime");
				JSONArray jsonArray_temp_obj_data = jsonObject_temp_obj.getJSONArray("data");
				boolean bFound = false;
				for (int k = 0; k != jsonArray_temp_obj_data.length(); k++) {
					JSONObject dataObj = jsonArray_temp_obj_data.getJSONObject(k);
					// With a single reading, it is taken whatever its place; otherwise the first
					// entry whose place matches either observatory name wins.
					if(jsonArray_temp_obj_data.length() == 1) {
						int temp = dataObj.getInt("value");
						currentWeather.temperature = temp;
						bFound = true;
						break;
					}
					else {
						String place = dataObj.getString("place");

						if (place.equals("Hong Kong Observatory") || place.equals("香港天文台")) {
							int temp = dataObj.getInt("value");
							currentWeather.temperature = temp;
							bFound = true;
							break;
						}
					}
				}
				try {
					// With no place match among two or more readings, the second reading (index 1)
					// is used as the temperature.
					if(!bFound && jsonArray_temp_obj_data.length() >= 2) {
						JSONObject dataObj = jsonArray_temp_obj_data.getJSONObject(1);
						int temp = dataObj.getInt("value");
						currentWeather.temperature = temp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Humidity values are read but not stored on currentWeather.
				JSONArray jsonArray_humidity_obj_data = jsonObject_humidity_obj.getJSONArray("data");
				for (int k = 0; k != jsonArray_humidity_obj_data.length(); k++) {
					JSONObject dataObj = jsonArray_humidity_obj_data.getJSONObject(k);
					if(jsonArray_humidity_obj_data.length() == 1) {
						int rh = dataObj.getInt("value");
						bFound = true;
						break;
					}
					else {
						String place = dataObj.getString("place");

						if (place.equals("Hong Kong Observatory") || place.equals("香港天文台")) {
							int rh = dataObj.getInt("value");
							bFound = true;
							break;
						}
					}
				}
				try {
					if(!bFound && jsonArray_temp_obj_data.length() == 1) {
						JSONObject dataObj = jsonArray_temp_obj_data.getJSONObject(0);
						int rh = dataObj.getInt("value");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String str = null;
			if(jsonArray_warningMessage != null) {
				// Warnings are appended in feed order; a single non-empty string is appended alone,
				// and an empty or absent field leaves items unchanged.
				for (int k = 0; k != jsonArray_warningMessage.length(); k++) {
					str = jsonArray_warningMessage.get(k).toString();
					currentWeather.warnings.add(str);
				}
			}
			else {
				// optString gives an empty string for a missing key, so a feed without warnings
				// adds nothing.
				if(!TextUtils.isEmpty(json.optString("warningMessage"))) {
					str = json.getString("warningMessage");
					currentWeather.warnings.add(str);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentWeather;
	}




	/**
	 * Returns false at the first permission not granted. A null context, null array or empty list
	 * gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				int permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
				if(permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Counts only activities that accept the default category; an empty result means starting the
	 * intent could fail.
	 */
	private static boolean canResolveIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	public static boolean isEmuiRom() {
		return isRomNamed("EMUI");
	}
	public static boolean isMiuiRom() {
		return isRomNamed("MIUI");
	}
	/**
	 * Opens a vendor-specific background-run settings screen for this package, and only when the
	 * ROM tag matches and the target activity resolves. Other ROMs and unresolved intents do
	 * nothing. The first call also fixes the cached ROM tag.
	 */
	public static void openAutoStartSettings(Context context) {
		if(context != null) {
			String packageName = context.getPackageName();
			String packageLabel = AlarmUtils.getAppLabel(packageName, context);
			if (isMiuiRom()) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
				// The package name and its label are passed as extras to the target screen.
				intent.putExtra("package_name", packageName);
				intent.putExtra("package_label", packageLabel);
				if (canResolveIntent(context, intent)) {
					safedkStartActivity(context, intent);
				}
			} else if (isEmuiRom()) {

				Intent intent = new Intent();
				intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
				if (canResolveIntent(context, intent)) {
					safedkStartActivity(context, intent);
				}
			}
		}
	}

	/**
	 * Shows a non-cancelable birthdate sheet that closes only after valid input. On success, the
	 * birthdate timestamp and outsideEeaFlag are saved, and onSuccess runs when the context is an
	 * AppCompatActivity that is not finishing. A null context shows nothing. If any view is
	 * missing, the sheet is still shown but no listeners are attached.
	 */
	public static void showAgeGateDialog(final Context context, final Runnable onSuccess, final boolean outsideEeaFlag)
	{
		if(context != null) {
			BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
			dialog.setContentView(R.layout.bottom_sheet_age_gate_dialog);
			dialog.setCancelable(false);

			final Toolbar toolbar = dialog.findViewById(R.id.toolbar);
			final Button btnAgeOk = dialog.findViewById(R.id.btnAgeOk);
			final TextInputEditText txtMonth = dialog.findViewById(R.id.txtMonth);
			final TextInputEditText txtDay = dialog.findViewById(R.id.txtDay);
			final TextInputEditText txtYear = dialog.findViewById(R.id.txtYear);
			final TextView tvErrorMessage = dialog.findViewById(R.id.tvErrorMessage);


			// Holds the last seen text of month and day, so each watcher can tell a deletion from
			// new input.
			final Hashtable<String, String> fields = new Hashtable<>();
			fields.put("txtMonth", "");
			fields.put("txtDay", "");
			// Set when the Done handler fills in text itself, so the watchers stop moving focus.
			// Nothing in this method clears it, so auto-advance stays off for the rest of the
			// dialog's life.
			final BooleanFlag flag = new BooleanFlag();

			if(txtDay != null && txtMonth != null && txtYear != null && tvErrorMessage != null && btnAgeOk != null) {
				txtMonth.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							if (flag.enabled)
								return;

							String before1 = fields.get("txtMonth");
							if (before1 == null)
								before1 = "";
							String after1 = s.toString();
							// Shorter text means a deletion: the value is recorded and focus stays
							// put, so backspacing does not jump to the next field.
							if (before1.length() > after1.length()) {
								fields.put("txtMonth", s.toString());
								return;
							}


							// Two characters complete the month. A single digit above 1 also
							// advances, because months 2 to 9 cannot take a second digit: "3"
							// moves to the day field, while "1" waits for a second digit.
							if (after1.length() == 2) {
								// focus day
								txtDay.requestFocus();
							} else if (after1.length() == 1) {
								int temp = 0;
								if (TextUtils.isDigitsOnly(s)) {
									temp = Integer.parseInt(s.toString());
								}
								if (temp > 1) {
									// focus day
									txtDay.requestFocus();
								}
							}

							fields.put("txtMonth", s.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				txtDay.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							if (flag.enabled)
								return;

							String before1 = fields.get("txtDay");
							if (before1 == null)
								before1 = "";
							String after1 = s.toString();
							if (before1.length() > after1.length()) {
								fields.put("txtDay", s.toString());
								return;
							}


							// Same rule as the month, with 3 as the limit: a first digit from 4 to
							// 9 cannot start a valid day, so "4" moves to the year field, while
							// "2" waits.
							if (s.length() == 2) {
								// focus year
								txtYear.requestFocus();
							} else if (s.length() == 1) {
								int temp = 0;
								if (TextUtils.isDigitsOnly(s)) {
									temp = Integer.parseInt(s.toString());
								}
								if (temp > 3) {
									// focus year
									txtYear.requestFocus();
								}
							}


							fields.put("txtDay", s.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				txtYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						tvErrorMessage.setVisibility(View.GONE);
						// Only the Done action is handled, and false is returned in every case, so
						// the keyboard's own Done handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								String day = txtDay.getText().toString().trim();
								String month = txtMonth.getText().toString().trim();
								String year = v.getText().toString().trim();

								// Once a year is present, an empty day or month is filled with
								// "01", so a year alone can pass validation.
								if (!TextUtils.isEmpty(year)) {
									flag.enabled = true;
									if (TextUtils.isEmpty(day)) {
										// default Day as 01
										txtDay.setText("01");
									}
									if (TextUtils.isEmpty(month)) {
										// default Month as 01
										txtMonth.setText("01");
									}
									flag.enabled = true;
								}

								if (TextUtils.isDigitsOnly(year)) {
									if (year.length() > 0) {
										int n = Integer.parseInt(year);
										// Two-digit years expand: 50 to 99 become 19xx, so "85"
										// becomes "1985", and 0 to 14 become 2000 + n, so "07"
										// becomes "2007". Values from 15 to 49 stay short and then
										// fail the four-digit check with year_error.
										if (n >= 50 && n < 100) {
											year = "19" + year;
											txtYear.setText(year);
											txtYear.setSelection(txtYear.getText().length()); // set cursor at last
											btnAgeOk.requestFocus();
										} else if (n >= 0 && n < 15) {
											year = "" + (2000 + n);
											txtYear.setText(year);
											txtYear.setSelection(txtYear.getText().length()); // set cursor at last
											btnAgeOk.requestFocus();
										}
									}
								}
								validateBirthdayInput(context, tvErrorMessage, txtMonth, txtDay, txtYear);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return false;
					}
				});

				btnAgeOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The toolbar is hidden in landscape, which saves vertical space in
							// the sheet.
							if(!AlarmUtils.isPortrait(context)) {
								toolbar.setVisibility(View.GONE);
							}
							else {
								toolbar.setVisibility(View.VISIBLE);
							}

							tvErrorMessage.setVisibility(View.GONE);

							// The fields are read only after validation succeeds, so every
							// parseInt below sees digits that passed isValidBirthday.
							if (validateBirthdayInput(context, tvErrorMessage, txtMonth, txtDay, txtYear)) {
								String day = txtDay.getText().toString().trim();
								String month = txtMonth.getText().toString().trim();
								String year = txtYear.getText().toString().trim();

								Calendar chosenDay = Calendar.getInstance();
								chosenDay.set(Calendar.HOUR_OF_DAY, 0);
								chosenDay.set(Calendar.MINUTE, 0);
								chosenDay.set(Calendar.SECOND, 0);
								chosenDay.set(Calendar.MILLISECOND, 0);
								// Calendar applies these fields together when getTimeInMillis
								// computes, so setting the day before the month and year still
								// gives the entered date at local midnight.
								chosenDay.set(Calendar.DATE, Integer.parseInt(day));
								chosenDay.set(Calendar.MONTH, Integer.parseInt(month) - 1);
								chosenDay.set(Calendar.YEAR, Integer.parseInt(year));
								long ageCheckBirthdate = chosenDay.getTimeInMillis();

								{
									if (context != null) {
										try {
											// The timestamp saved here is what isOlderThanYears
											// later reads through AppPrefs.
											AppPrefs.getInstance(context).setBirthdateTimestamp(ageCheckBirthdate);
											AppPrefs.getInstance(context).setOutsideEeaFlag(outsideEeaFlag);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								if (context != null && (context instanceof AppCompatActivity) && !((AppCompatActivity) context).isFinishing() && onSuccess != null) {
									onSuccess.run();
								}
								// Dismissed even when onSuccess is skipped, so a valid entry
								// always closes the sheet.
								dialog.dismiss();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
			dialog.show();
		}
	}

	/**
	 * Writes a fixed trace line through Logger, then starts the activity; a null intent returns
	 * after logging. The caller must pass a non-null context, and the activity-start call itself
	 * is not checked or caught here.
	 */
	public static void safedkStartActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
