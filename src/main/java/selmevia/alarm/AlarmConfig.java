/*
 * Serializable holder for one alarm's settings: label, time, repeat days, sound, volume,
 * vibration, snooze and preview flags, plus a list of Alarm entries. The constructor only creates
 * an empty repeatDays list.
 */
package selmevia.alarm;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class AlarmConfig implements Serializable
{
	public String label = "";
	public boolean repeating = false;

	public Drawable icon = null;
	public int hour, minute;
	public ArrayList<Object> repeatDays;
	public ArrayList<Alarm> alarmList = new ArrayList<Alarm>();


	public boolean vibrate = false;
	public boolean active = false;
	public boolean preview = false;
	public boolean silent = false;

	public int snoozeMinutes;
	public int volume;
	public String ringtone = "";
	
	public int vibrateMode;


	public AlarmConfig()
	{
		repeatDays = new ArrayList<Object>();
	}
}
