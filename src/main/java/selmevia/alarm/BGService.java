/*
 * Runs as a sticky background service that, on creation, loads preferences and shared date
 * formats, registers screen and call-state listeners, and schedules the next trigger of each
 * enabled alarm with AlarmManager. Most of its work is in static methods that other components
 * call: showAlertNotification starts an alert with its sound and full-screen notification,
 * startCountDown limits how long it rings, and dismissAlarm or snoozeAlarm end it. These paths
 * share one static MediaPlayer, one CountDownTimer and the held audio focus, so the alert, dismiss
 * and snooze paths first call cancelCountDown and stopPlayback. Snooze repeats live as rows in the
 * subalarm table keyed to a main alarm, and both dismiss and snooze re-run scheduleMainAlarms
 * afterwards.
 */
package selmevia.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.safedk.android.utils.Logger;

import common.intents.compat.pending.PendingIntentFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BGService extends Service {

    public BGService() {
    }
	/**
	 * Read from the "startbyuser" extra on each start command; a null intent, as on a sticky
	 * restart by the system, counts as false.
	 */
	private boolean startByUser = false;
	

	/**
	 * Both filters route to the same ScreenReceiver instance; they are registered in onCreate and
	 * dropped together in onDestroy.
	 */
	private IntentFilter screenOnFilter, screenOffFilter;
	private ScreenReceiver screenReceiver;


	/**
	 * Created only when the phone permissions are held; onDestroy detaches it with LISTEN_NONE
	 * before dropping the reference.
	 */
	private PhoneCallListener phoneStateListener;
    private TelephonyManager telephonyManager;
	
    public static void doNothing(Context context){
    }

    /**
     * Null until initialize runs, which loads it once from resources; reinitialize reloads it
     * unconditionally.
     */
    public static String[] seasonNames;
    
    /**
     * Shared formats built by initDateFormats; they stay null until initialize or reinitialize has
     * run with a non-null context.
     */
    public static DateFormat shortDateFormat,systemDateFormat;

    public static SimpleDateFormat weekdayShortFormat;
    public static SimpleDateFormat weekdayLongFormat;
    public static SimpleDateFormat monthYearFormat;
    public static SimpleDateFormat monthShortFormat;
    

    
    public static SimpleDateFormat monthDayFormat,yearMonthFormat,monthFormat,yearMonthDayWeekFormat,dottedYearMonthFormat,koreanDateFormat,dottedDateFormat;
    

    /**
     * Loads preferences, builds the date formats without forcing a rebuild, and refreshes app
     * state on every call, but loads season names and holiday region data only while seasonNames
     * is still null. A null context does nothing, so repeated calls are cheap after the first.
     */
    public static void initialize(Context context) {
       if(context!=null){
    	AppPrefs prefsHelper = AppPrefs.getInstance(context);

		prefsHelper.loadPreferences();
		initDateFormats(context,false);
        AppStateRefresher.refreshState();

        // seasonNames doubles as the marker that the one-time resource and holiday loads are done;
        // reinitialize bypasses this check.
        if (seasonNames == null)
        {
        	seasonNames = context.getResources().getStringArray(R.array.season24Array);

            HolidayData.loadRegionData(context);
        }
        
       }

    }

    // Same as initialize(), but rebuilds the date formats and reloads the season names every time
    public static void reinitialize(Context context) {
       if(context!=null){
    	AppPrefs prefsHelper = AppPrefs.getInstance(context);

		prefsHelper.loadPreferences();
		// Passing true rebuilds the locale-dependent formats, so a changed locale, language
		// preference or 24-hour setting takes effect.
		initDateFormats(context,true);
        AppStateRefresher.refreshState();

        seasonNames = context.getResources().getStringArray(R.array.season24Array);

        HolidayData.loadRegionData(context);
       }
    }
    

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
	

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		
    	AlarmUtils.readMainActivityFlag("\n\n");
        Log.d("alarm", "***** RESTARTED BY SYSTEM ******");
        
        // Set before the calls below, which read appContext; initPhoneListener uses it for its
        // permission check.
        appContext = this;

        
        AlarmUtils.createNotificationChannels(appContext);
		
		// Lets other components reach this running instance through App; onDestroy clears it
		// again.
		App.setBackgroundService( this );

		initialize(appContext);

		initPhoneListener();
		
        screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();

        // One receiver is registered under two filters so it sees both screen events; the single
        // unregisterReceiver in onDestroy removes both registrations.
        registerReceiver(screenReceiver, screenOnFilter);
        
        registerReceiver(screenReceiver, screenOffFilter );

		// Scheduling runs last, after preferences are loaded, so every enabled alarm is armed
		// again whenever the service is created.
		scheduleMainAlarms(appContext);
		
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleared first so callers going through App no longer reach a service that is being torn
		// down.
		App.setBackgroundService( null );
		

        // Cleanup errors are printed and swallowed, so teardown never throws out of onDestroy.
        try
		{
			if (screenReceiver != null) unregisterReceiver(screenReceiver);
			screenReceiver = null;
			if (phoneStateListener != null) telephonyManager.listen(phoneStateListener, PhoneCallListener.LISTEN_NONE);
			phoneStateListener = null;
		} 
        catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	 try
         {
        	 if(intent==null){
        		 startByUser = false;
        	 }
        	 else{
        		 startByUser = intent.getBooleanExtra("startbyuser", false);
        	 }

                if(startByUser==true){
                    Intent i=new Intent();
                    i.setClass(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityFromService(this,i);
                }
         }
         catch(Exception e)
         {
                 e.printStackTrace();
         }

	 return START_STICKY;
	 }

    /**
     * Logs the call, returns early on a null intent, then starts the activity through the given
     * service's own context.
     */
    public static void startActivityFromService(Service service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Service;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }


    /**
     * Static reference to the running service, set in onCreate and used as a context by
     * initPhoneListener.
     */
    public static Context appContext;

	public static boolean hasServiceInitialized;
	/** Set by PhoneCallListener: true while a call rings or is active. */
	public static boolean inPhoneCall;
	
	/**
	 * Toggled on every countdown tick; reset to false when a countdown starts so the first tick
	 * vibrates.
	 */
	private static boolean vibrating = false;
	public static CountDownTimer countDownTimer;
	/**
	 * Seconds left on the auto-stop countdown: set to autoStopIndex * 60 at start and decremented
	 * once per tick; 9999 before any countdown has run.
	 */
	public static int countdownSeconds = 9999;
    /**
     * The one player shared by all alerts, created in playAlarmSound and released and nulled in
     * stopPlayback.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Non-null only while focus is held, so stopPlayback knows which AudioManager to give the
     * focus back to.
     */
    private static AudioManager focusAudioManager;
    private static Vibrator vibrator;

    
    public static boolean isPlaying() {
        // Reports false when no player exists, such as after stopPlayback.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    

    public static void resetAlarm(Context context, int alarmId) {
        // Cancel all pending sub-alarms for the main alarm
        AlarmUtils.cancelAllSubAlarms(context, alarmId);

        // Finally, cancel the main alarm
        AlarmUtils.cancelAlarm(context, alarmId);
    }
    
	/**
	 * Reads all alarms and closes the database before scheduling. Each enabled alarm (enableNum 1)
	 * has its old trigger cancelled, gets its next time from ClockFragment.nextTriggerTime and is
	 * set as an alarm clock that broadcasts to AlarmReceiver with ALARM_ID; disabled alarms and
	 * alarms without a next time are only cancelled. Example: enabled alarm 7 with a next time of
	 * 07:00 tomorrow gets one pending broadcast, request code 7, firing at 07:00.
	 */
	public static void scheduleMainAlarms(Context context){
		if(context!=null){
			AlarmDbHelper dbHelper = new AlarmDbHelper(context);
	    	List<Alarm> alarms = dbHelper.getAllAlarms();
	    	dbHelper.close();
	    	
	    	for (int m = 0; m < alarms.size(); m++) {
	    		Alarm alarm = alarms.get(m);
				int alarmId = alarm.idpk;
				if (alarm.enableNum == 1L) {
					// Cancelling first makes repeated runs replace a stale trigger time instead of
					// leaving it armed.
					AlarmUtils.cancelAlarm(context, alarmId);
					long targetTime = ClockFragment.nextTriggerTime(alarm, context);
					
					// 9999999999999 means there is no next trigger time
					if (targetTime != 9999999999999l) {

						Calendar target = Calendar.getInstance();
						target.setTimeInMillis(targetTime);

						AlarmManager am = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent(context,
								AlarmReceiver.class);
						intent.putExtra("ALARM_ID", alarmId);
						// The alarm id is the request code, so each alarm keeps exactly one
						// pending broadcast and re-setting replaces it.
						PendingIntent pendingIntent = PendingIntentFactory.createBroadcast(
								context, alarmId, intent, 0);
						PendingIntent showIntent = PendingIntentFactory.createActivity(context,
								0, new Intent(context, MainActivity.class), 0);
						if (am != null) {
							// On Android 12 and later exact alarms need the user's permission;
							// without it nothing is set and the failure is only logged, so the
							// alarm, cancelled above, stays silent until a later run of this
							// method succeeds.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
								if (am.canScheduleExactAlarms()) {
									// showIntent is what the system offers for the upcoming
									// alarm clock; pendingIntent is the broadcast to AlarmReceiver
									// carrying ALARM_ID.
									am.setAlarmClock(new AlarmManager.AlarmClockInfo(target.getTimeInMillis(), showIntent), pendingIntent);
				                    Log.d("alarm", "*** setMainAlarmFor5->setAlarmClock() OK");
								} else {
				                    Log.d("alarm", "*** setMainAlarmFor5->setAlarmClock() FAILED");
								}
							} else {
								am.setAlarmClock(new AlarmManager.AlarmClockInfo(target.getTimeInMillis(), showIntent), pendingIntent);
							}
						}

					 }
					else {
						AlarmUtils.cancelAlarm(context, alarmId);
					}
				}else {
					AlarmUtils.cancelAlarm(context, alarmId);

				}
			}
		}
	}
	
	
   
    /**
     * Stops the ticks without running onFinish; the reference is kept, and calling this again is
     * harmless.
     */
    public static void cancelCountDown() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Runs the auto-stop timer: autoStopIndex minutes with a tick each second, e.g. autoStopIndex
     * 2 gives 120 seconds, 120000 ms. On finish, an alert whose count equals snoozeCount + 1 is
     * the last one allowed (count 4 when snoozeCount is 3): its one-time alarm is turned off, it
     * is dismissed and the auto-stopped notice is posted. Earlier alerts are snoozed when
     * autoSnooze is on, and left as they are when it is off.
     */
    public static void startCountDown(final Context context, final int alarmId, final int vibrate, final int currentAlertCount)
    {
    	int seconds=AppPrefs.autoStopIndex*60;
    	long milliseconds=seconds*1000;

        countdownSeconds = seconds;
        vibrating = false;

        // Any earlier timer is cancelled so only the newest countdown can reach onFinish.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (vibrate == 1) {
                        // vibrate on every other tick
                        if (!vibrating) {
                            try {
                                Context applicationContext = context.getApplicationContext();
                                if (applicationContext != null) {
                                    vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
                                    // No initial delay, then 500 ms of vibration, played once.
                                    long[] pattern = { 0, 500};
                                    vibrator.vibrate(pattern, -1 /* -1 don't repeat */);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Toggling on each one-second tick makes vibrate-1 alarms vibrate for 500 ms
                        // every two seconds.
                        vibrating = !vibrating;
                    }

                    // Decremented on every tick, whether or not vibration is on, so it tracks the
                    // seconds left.
                    countdownSeconds--;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    // Read before the dismiss or snooze calls below, because both of them set
                    // App's alert activity to null.
                    Activity alertActivity = App.getAlertActivity();//check for null - might have been destroyed by system when running in background

                    if(AppPrefs.autoSnooze)
                    {
                        if (currentAlertCount == AppPrefs.snoozeCount+1) {
                        	AlertActivity.turnOffOneTimeAlarm(App.getAlertActivity(), context, alarmId);
                        	dismissAlarm(context, alarmId);                                
                            showAutoStoppedNotification(alarmId,context);
                        } else
                        {
                            // Creates the next sub-alarm with a higher count and reschedules, so
                            // the alert comes back after the snooze time.
                            snoozeAlarm(context, alarmId);
                        }

                        if(alertActivity != null)
                        {
                            alertActivity.finish();
                        }
                        // Cleared even when the activity was already gone, so App never keeps a
                        // finished screen.
                        App.setAlertActivity(null);

                    }else
                    {
                        // With autoSnooze off, only the final alert is stopped here; a non-final
                        // alert gets no action when the countdown ends.
                        if (currentAlertCount == AppPrefs.snoozeCount+1) {
                            AlertActivity.turnOffOneTimeAlarm(App.getAlertActivity(), context, alarmId);
                            dismissAlarm(context, alarmId);

                            showAutoStoppedNotification(alarmId,context);

                            if(alertActivity != null)
                            {
                                alertActivity.finish();
                            }
                            App.setAlertActivity(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
	

   

	/**
	 * Deletes every sub-alarm row whose owner id differs from rootAlarmId and cancels its
	 * scheduled intent; the given alarm's own rows are kept. Example: rows owned by 3, 5 and 3
	 * with rootAlarmId 3 remove only the row owned by 5. Errors are printed, not thrown.
	 */
	public static void removeSubAlarms(Context context, int rootAlarmId)
    {
		if(context!=null){
			try {
				SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);
		    	List<SubAlarm> subAlarms = dbHelper.getAllSubAlarms();


		    	SubAlarm sub0 = null;
		    	for (int m = 0; m < subAlarms.size(); m++) {
		    		sub0 = subAlarms.get(m);
					int alarmId = sub0.idpk;
                    // The stored owner id is a long and is narrowed to int to compare with the
                    // alarm id.
                    int ownerFkId = (int)sub0.alarmIdfk;
                    if (ownerFkId != rootAlarmId)
                    {
                    	dbHelper.deleteSubAlarm(sub0);
                    	
		                AlarmUtils.cancelSubAlarm(context, alarmId);
                    }
		    	}
		    	
		    	dbHelper.close();

			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }

	
	
    /**
     * Posts the auto-stopped notice under id 1236 that opens MainActivity as a launcher start; on
     * Android 7 and later only the body text is set, earlier versions also get the title.
     */
    public static void showAutoStoppedNotification(int mainAlarmId, Context context){

		if(context!=null){
            int notificationId = 1236;
	     	
	     	Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 4 with FLAG_CANCEL_CURRENT replaces any earlier pending intent made
            // under the same code.
            PendingIntent pendingIntent = PendingIntentFactory.createActivity(context, 4, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_notify_stopped)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setColor(Color.RED)
                    .setLights(Color.RED, 1000, 1000)
                    .setPriority(Notification.PRIORITY_MAX).setOngoing(false);
                
            String title = context.getString(R.string.alarm);
            String body = context.getString(R.string.alarm_stopped_auto);
            if(AlarmUtils.isAndroid7OrLater()){
                builder.setContentText(body);
            }
            else{
                builder.setContentTitle(title);
                builder.setContentText(body);
            }

            if(AlarmUtils.isAndroidOOrLater()){
            	// On Android O and later the notice needs a channel; it uses the default one
            	// rather than the alarm channel.
            	builder.setChannelId(AlarmUtils.getDefaultChannelId());
            }
            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId, notification);
		}

    }
    



	/**
	 * First clears the previous alert: timer, sound, the three notifications, other alarms'
	 * sub-alarms and any open alert screen. It then posts notification 1237 whose full-screen
	 * intent opens AlertActivity with id, type "sub", count and expiry; the stop action and
	 * swiping it away both broadcast to StopNotificationAlarmReceiver. Snooze is offered only
	 * while alarmCount is below snoozeCount + 1, e.g. counts 1 and 2 when snoozeCount is 2, not
	 * count 3. The sound starts before the notification is posted, and every error is printed
	 * instead of thrown.
	 */
	public static void showAlertNotification(final Context context, Intent notIntent, int alarmId, int alarmCount){
		try
		{
	        try
	        {
	        	cancelCountDown();
	        	stopPlayback();
	            cancelAutoStopNotification(context);
	            cancelMainNotification(context);
	            cancelSnoozeNotification(context);
	            removeSubAlarms(context, alarmId);
	            
	            try
	            {
	            	Activity alertActivity = App.getAlertActivity();//check for null - might have been destroyed by system when running in background
	            	if(alertActivity != null)
	            	{
	            		alertActivity.finish();
	            	}
	            	App.setAlertActivity(null);
	            }
	            catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        
	        
	        int notificationId = 1237;
			
 	        Intent intent = new Intent(context, AlertActivity.class);
 	        // Keeps the caller's flags and adds NO_HISTORY so the alert screen leaves no
 	        // back-stack entry once left.
 	        intent.setFlags(notIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
 	        
 	        // NEW_TASK is needed because the context here may be a service or receiver rather than
 	        // an activity.
 	        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
 	        intent.setClass(context,AlertActivity.class);
 	        intent.putExtra("id", alarmId);
 	        intent.putExtra("type", "sub");

 	        intent.putExtra("count", alarmCount);
 	        // Records the time at which this alert was raised.
 	        intent.putExtra("expiry", System.currentTimeMillis());
 	        
 	        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent for every
 	        // alert, overwriting its extras with the newest alarm id and count.
 	        PendingIntent fullScreenPendingIntent = PendingIntentFactory.createActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);



            Intent stopIntent = new Intent();
            stopIntent.putExtra("id", alarmId);
            stopIntent.setClass(context,StopNotificationAlarmReceiver.class);
            // Stop and snooze use request codes 1 and 2, so their pending broadcasts do not
            // replace each other.
            PendingIntent pendingStopIntent = PendingIntentFactory.createBroadcast(context,1,stopIntent,PendingIntent.FLAG_CANCEL_CURRENT);

            Intent snoozeIntent = new Intent();
            snoozeIntent.putExtra("id", alarmId);
            snoozeIntent.setClass(context,SnoozeNotificationAlarmReceiver.class);
            PendingIntent pendingSnoozeIntent = PendingIntentFactory.createBroadcast(context,2,snoozeIntent,PendingIntent.FLAG_CANCEL_CURRENT);
            
		    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,AlarmUtils.getAlarmNotificationChannelId())
           .setSmallIcon(R.drawable.ic_action_alarm)
           .setContentTitle(context.getString(R.string.app_name))
           .setContentText(context.getString(R.string.alarm))
           .setPriority(Notification.PRIORITY_MAX)
           .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
           .setAutoCancel(true)
           .setDeleteIntent(pendingStopIntent)//when slide cleared from notification panel
           .setCategory(Notification.CATEGORY_ALARM)
           .addAction(R.drawable.ic_notify_stop_alarm, context.getString(R.string.stop), pendingStopIntent)
           .setFullScreenIntent(fullScreenPendingIntent, true);
		    
            //add snooze option if number is enabled
            if (alarmCount < AppPrefs.snoozeCount + 1) {
                notificationBuilder.addAction(R.drawable.ic_notify_snooze_alarm, context.getString(R.string.snooze),pendingSnoozeIntent);
            }
            
            {	
            	// The alarm row is read only for its sound; a missing row leaves the notification
            	// silent.
            	AlarmDbHelper dbHelper = new AlarmDbHelper(context);
            	Alarm alarm = dbHelper.getAlarm(alarmId);
            	dbHelper.close();
            	if(alarm!=null){
            		playAlarmSound(alarm,context);
            	}
            }
            
            Notification notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
            

		}
	    catch (Exception ex) 
	    {
	        ex.printStackTrace();
	    }
	    
	}
	
	
	/**
	 * Stops the player if it is playing, releases and nulls it so the next playAlarmSound builds a
	 * fresh one, then gives up any held audio focus; calling it with nothing playing does nothing.
	 */
	public static void stopPlayback() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (focusAudioManager != null) {
				// The null listener matches the null listener passed when focus was requested in
				// playAlarmSound.
				focusAudioManager.abandonAudioFocus(null);
				focusAudioManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	
	/*****
	 * for audio
	 */
	public static void playAlarmSound(Alarm alarm,Context context) {
		// Returns silently when the alarm, context or sound URI is null, or the URI is empty.
		// Under scoped storage the URI is resolved through RingtoneHelper, otherwise parsed
		// directly. The alarm stream volume is set to the global preference and the sound loops at
		// full player volume, or at one eighth during a call. All failures are printed, never
		// thrown.
		try {
			if(alarm==null){return;}
			if(context==null){return;}
			String soundUri = alarm.soundUri;
			if(soundUri==null){return;}
			if(soundUri.equals("")){return;}
			Uri uri=null;
			if (AlarmUtils.isScopedStorage(context)) {
				uri = RingtoneHelper.getRingtoneUri(context, soundUri);
            }else{
            	try{
            		uri = Uri.parse(soundUri);
            	}
            	catch(Exception ex){
            		ex.printStackTrace();
            	}
            }
            
            if(uri==null){return;}
            
            try {

                // The previous player is stopped and released before being replaced, so two
                // ringtones never play together.
                stopPlayback();

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setLooping(true);

				final AudioManager audioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
				int alarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				// Only a differing volume is changed; flag 0 changes it without showing any volume
				// UI.
				if(alarmVol!=AppPrefs.globalAlarmVolNum){
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, AppPrefs.globalAlarmVolNum, 0);
				}


				// Stays false if the call-state query throws, so the alarm then plays at full
				// volume.
				boolean isInPhoneCall = false;
				try {
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE){
						isInPhoneCall = false;
					}
					else{
						// ringing or off-hook
						isInPhoneCall = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					if(isInPhoneCall==true){
	         			// 0.125 is one eighth of full volume, keeping the alarm audible without
	         			// drowning out a ringing or active call.
	         			mediaPlayer.setVolume(0.125f, 0.125f);
	         		}
	         		else{
	         			mediaPlayer.setVolume(1.0f, 1.0f);
	         		}


					AlarmUtils.isOptionEnabled();

					AudioAttributes audioAttributes = null;

					try{
						audioAttributes = new AudioAttributes.Builder()
								.setUsage(AudioAttributes.USAGE_ALARM)
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.build();
						mediaPlayer.setAudioAttributes(audioAttributes);
					}
					catch(IllegalArgumentException ex){
						ex.printStackTrace();
					}
					// Transient focus asks other players to pause or duck while the alarm rings.
					audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					// stopPlayback gives the focus back through the same AudioManager.
					focusAudioManager = audioManager;


					// The legacy stream type is set too, after the attributes, so the alarm stream
					// is used on all versions.
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

					// prepare is synchronous and must finish before start; a failure here skips
					// start and leaves the alarm silent.
					mediaPlayer.prepare();


					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}

            } catch (Exception e) {
                e.printStackTrace();
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	


    /**
     * Clears all three notifications, then dismisses each stored alarm; since dismissAlarm re-runs
     * scheduleMainAlarms, enabled alarms are armed again rather than disabled, and with N alarms
     * the scheduling runs N times.
     */
    public static void resetAllAlarms(Context context){
    	if(context!=null){
	        cancelMainNotification(context);
	        cancelSnoozeNotification(context);
	        cancelAutoStopNotification(context);
	        
	        AlarmDbHelper dbHelper = new AlarmDbHelper(context);
            List<Alarm> alarms = dbHelper.getAllAlarms();
	        for (int i = 0; i < alarms.size(); i++) {
	            dismissAlarm(context, alarms.get(i).idpk);
	        }
	        dbHelper.close();
    	}
    }



    /**
     * The ids 1234, 1235 and 1236 must stay equal to the ids used when the main, snooze and
     * auto-stop notifications are posted. The main one also takes the alarm's first
     * notifications (2234, 1237) with it.
     */
    public static void cancelMainNotification(Context context) {
    	if(context!=null){
    		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(1234);
            AlarmReceiver.cancelNotifications(context);
    	}
    }
    
    /**
     * Id 1235 must match the id used when snoozeAlarm posts its notice.
     */
    public static void cancelSnoozeNotification(Context context) {
    	if(context!=null){
        	NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(1235);
    	}
    }
    public static void cancelAutoStopNotification(Context context) {
    	if(context!=null){
        	NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(1236);
    	}
    }
    

	
	/**
	 * Stops the countdown and sound even with a null context. With a context it clears the main
	 * and snooze notifications, deletes and cancels every sub-alarm of this alarm, and re-runs
	 * scheduleMainAlarms so the alarm's next trigger is set. The alert screen reference is cleared
	 * here but the screen itself is not finished.
	 */
	public static void dismissAlarm(Context context, int alarmId) {
		cancelCountDown();
		stopPlayback();
		if(context!=null){
			cancelMainNotification(context);
	    	cancelSnoozeNotification(context);
	    	
	    	SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);
	        List<SubAlarm> subalarms = dbHelper.getSubAlarmsByAlarmId(alarmId);
	       
	        for (int i = 0; i < subalarms.size(); i++) {
	        	SubAlarm subalarm = subalarms.get(i);
            	int alId = subalarm.idpk;
	        	dbHelper.deleteSubAlarm(subalarm);
	        	AlarmUtils.cancelSubAlarm(context, alId);
	        }
	        
	        dbHelper.close();
			scheduleMainAlarms(context);
	    	App.setAlertActivity(null);
		}
	}
	
	
	/**
	 * Replaces the alarm's sub-alarms with one new row due snoozeTimeIndex minutes from now, whose
	 * count is one above the highest existing count. Example: rows with counts "1" and "2" and
	 * snoozeTimeIndex 5 give a row with count "3" due now + 300000 ms; with no rows the new count
	 * is "2". It then posts the snooze notice 1235 and a toast, and reschedules the main alarms.
	 */
	public static void snoozeAlarm(Context context, int alarmId) {
		cancelCountDown();
		stopPlayback();
		if(context!=null){
	    	cancelMainNotification(context);
	    	cancelSnoozeNotification(context);
	    	AppPrefs.getInstance(context).getSnoozeTimeIndex();
	    	
	    	SubAlarmDbHelper dbHelper = new SubAlarmDbHelper(context);
	        List<SubAlarm> subalarms = dbHelper.getSubAlarmsByAlarmId(alarmId);
	       
	        // remove the existing sub-alarms and remember the highest alert count among them
	        int currentAlertCount = 1;
	        for (int i = 0; i < subalarms.size(); i++) {
	        	SubAlarm subalarm = subalarms.get(i);
            	int alId = subalarm.idpk;
                String t1 = subalarm.count;
                // Counts are stored as text; a non-numeric value throws here and aborts the
                // snooze.
                int alarmCount=Integer.parseInt(t1);
                if(alarmCount>currentAlertCount){
                    currentAlertCount=alarmCount;
                }
            	
            	dbHelper.deleteSubAlarm(subalarm);
	        	AlarmUtils.cancelSubAlarm(context, alId);
	        }
	        
	        // snoozeTimeIndex is used directly as minutes, and 60000 converts it to milliseconds.
	        long snoozeMillis = AppPrefs.snoozeTimeIndex * 60000;
	        long targetTime = System.currentTimeMillis()+snoozeMillis;
	        String nextCount = String.valueOf(currentAlertCount+1);
	        Date now = new Date();

	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put("alarmIdfk", Long.valueOf(alarmId));
	        values.put("count", nextCount);
	        values.put("targetTimeNum", Long.valueOf(targetTime));
	        values.put("enabledNum", Long.valueOf(1L));
	        values.put("xml", (String) null);
	        values.put("tag", (String) null);
	        values.put("name", (String) null);
	        values.put("modifyDate", dbHelper.dateFormat.format(now));
	        values.put("createDate", dbHelper.dateFormat.format(now));
	        // insert returns the new row id, or -1 on failure; that id becomes the sub-alarm id
	        // passed to scheduleSubAlarm below.
	        long subalarmid = db.insert("subalarm", null, values);
	        db.close();
	        dbHelper.close();
	        
	        
	        Calendar target = Calendar.getInstance();
			target.setTimeInMillis(targetTime);
			AlarmUtils.scheduleSubAlarm(context, target, (int) subalarmid);
	    	

            int notificationId = 1235;
        	Intent intent = new Intent(context, AlertCommandReceiver.class);
            intent.setAction("STOP_ACTION");
            intent.putExtra("id", alarmId);
            // Tapping and swiping away the snooze notice both send STOP_ACTION with the alarm id
            // to AlertCommandReceiver.
            PendingIntent pendingIntent = PendingIntentFactory.createBroadcast(context, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            Intent intentStop = new Intent(context, AlertCommandReceiver.class);
            intentStop.setAction("STOP_ACTION");
            intentStop.putExtra("id", alarmId);

            // Request code 2 is also used by the snooze action in showAlertNotification, but the
            // different receiver class keeps the two pending intents separate.
            PendingIntent pendingIntentStop = PendingIntentFactory.createBroadcast(context, 2, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action actionStop = new NotificationCompat.Action.Builder(0, context.getString(R.string.cancel), pendingIntentStop).build();
            

            int notificationColor = Color.parseColor("#EF6C00");

            builder.addAction(actionStop);

            builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_notify)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setColor(notificationColor)
                    .setDeleteIntent(pendingIntent)//when slide cleared from notification panel
                    .setLights(notificationColor, 1000, 1000)
                    .setPriority(Notification.PRIORITY_MAX).setOngoing(false);
                
                String title = context.getString(R.string.alarm);
                // The snooze length in minutes is formatted into the message text.
                String body = context.getString(R.string.snooze_triggered, AppPrefs.snoozeTimeIndex + "");
                if(AlarmUtils.isAndroid7OrLater()){
                    builder.setContentText(body);
                }
                else{
                    builder.setContentTitle(title);
                    builder.setContentText(body);
                }

                if(AlarmUtils.isAndroidOOrLater()){
                	builder.setChannelId(AlarmUtils.getAlarmChannelId());
                }
                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);
                
                // Re-run so the main alarm's own next trigger stays armed alongside the new
                // sub-alarm.
                scheduleMainAlarms(context);
                
    	    	App.setAlertActivity(null);
    	    	
    	   	 	try{
	        		Toast toast = Toast.makeText(context.getApplicationContext(),context.getString(R.string.snooze_triggered, ""+AppPrefs.snoozeTimeIndex)
	    	        		,Toast.LENGTH_LONG);
	        		ToastHelper.showToast(toast);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		}
	}
	
	
    /**
     * Builds the shared formats in two groups: the four fixed-pattern formats are made once and
     * never rebuilt, even when forced; the rest are rebuilt when systemDateFormat is null or
     * forceInit is true. Unless the zhLocale or jaLocale preference is set, the date and
     * short-date formats follow the system and locale; with either set they use fixed
     * year-month-day patterns. The default locale is read at build time, so a locale change needs
     * a forced rebuild.
     */
    public static void initDateFormats(Context context,boolean forceInit)
    {
		if(yearMonthDayWeekFormat==null){
			Locale locale = Locale.getDefault();
			yearMonthDayWeekFormat = new SimpleDateFormat("yyyy年M月d日 EEE",locale);
			yearMonthFormat = new SimpleDateFormat("yyyy年M月",locale);
			monthFormat = new SimpleDateFormat("M月",locale);
	        monthDayFormat = new SimpleDateFormat("M月d日", locale);
		}

		if(systemDateFormat==null||forceInit==true){
			AppPrefs prefsHelper = AppPrefs.getInstance(context);
			// Preferences are reloaded so the zhLocale and jaLocale flags read below are current.
			prefsHelper.loadPreferences();
			
			is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
			Locale locale = Locale.getDefault();

			dottedYearMonthFormat = new SimpleDateFormat("yyyy.MM",locale);
        	koreanDateFormat = new SimpleDateFormat("yyyy 년 M 월 d 일", locale);
        	dottedDateFormat = new SimpleDateFormat("yyyy.M.dd", locale);

		    if(AppPrefs.zhLocale==false&&AppPrefs.jaLocale==false)
        	{
        		systemDateFormat = android.text.format.DateFormat.getDateFormat(context);
        	    weekdayLongFormat = new SimpleDateFormat("EEEE",locale);
        	    monthYearFormat = new SimpleDateFormat("MMM yyyy", locale);
        	    
    	        monthShortFormat = new SimpleDateFormat("MMM",locale);
        	    
    	    	shortDateFormat = AlarmUtils.getDateFormatWithoutYear(locale);
        	    
    	    	weekdayShortFormat = new SimpleDateFormat("E",locale);
        	}
        	else 
        	{
        	 	systemDateFormat = new SimpleDateFormat("yyyy年M月d日", locale);
        	    
        	    weekdayLongFormat = new SimpleDateFormat("EEEE",locale);
        	    
        	     monthYearFormat = new SimpleDateFormat("MMM yyyy", locale);
        	        

            	    monthShortFormat = new SimpleDateFormat("MMM",locale);
            	    
            	    shortDateFormat = new SimpleDateFormat("M月d日",locale);
            	    
        	    	weekdayShortFormat = new SimpleDateFormat("E",locale);
        	 }
		}

    }
    
	/**
	 * Follows the system 24-hour setting, refreshed each time the second group of date formats is
	 * rebuilt.
	 */
	public static boolean is24HourFormat;
	
	
	/**
	 * Registers for call-state changes only when the phone permissions are held and no listener
	 * exists yet, which prevents double registration; without permission nothing is registered
	 * until onPermissionsGranted calls this again.
	 */
	private void initPhoneListener() {
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(AppUtils.hasPermissions(appContext, MainActivity.phonePermissions)){
        	if(telephonyManager!=null){
        		if(phoneStateListener==null){
        			phoneStateListener = new PhoneCallListener(this);
        			telephonyManager.listen(this.phoneStateListener, PhoneCallListener.LISTEN_CALL_STATE);
        		}
        	}
        }

    }

	/** Called once the permissions are granted: registers the call-state listener as initPhoneListener does. */
	public void onPermissionsGranted() {
		initPhoneListener();
	}

}
