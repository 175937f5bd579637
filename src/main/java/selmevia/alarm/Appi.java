/*
 * Chooses the app's storage mode once when the process starts and keeps process-wide static
 * references to the main activity, the background service and the alert activity. Other components
 * register themselves through the setters and look each other up through the getters.
 * closeMainActivity lets any holder of the class finish the registered main activity.
 */
package selmevia.alarm;

import android.app.Application;
import android.content.res.Configuration;
import android.os.StrictMode;

public class Appi extends Application {
	// global object
	private static MainActivity mainActivity = null;
	private static BGService bgService = null;
	private static AlertActivity alertActivity = null;



	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    // MainActivity.storageMode is static, so setting it here fixes the mode before any
	    // activity of the process is created.
	    if (AlarmUtils.isScopedStorage(getApplicationContext()))
        	MainActivity.storageMode = MainActivity.scopedStorageMode;
        else
        	MainActivity.storageMode = MainActivity.legacyStorageMode;
        
        
	    // The builder has no checks or penalties enabled, so this installs an empty VM policy in
	    // place of the current one.
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	                                .build());
	    
	    
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}

	@Override
	public void onTerminate() {
	    super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
    //////////////////////////////////////////////////////////
	/////	Setter & Getter
	
	public static void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}
		
	public static MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public static void setBgService(BGService service) {
		bgService = service;
	}
	
	public static BGService getBgService() {
		return bgService;
	}
	
	
	public static void closeMainActivity() {
		try {
			if (mainActivity != null) {
				// The reference is cleared only when finish() is called here; if the activity is
				// already finishing, it stays set.
				if (!mainActivity.isFinishing()) {
					mainActivity.finish();
					mainActivity = null;
				}
			}
		}  catch (Exception  e) { 	e.printStackTrace(); }
	}
	
	public static AlertActivity getAlertActivity() {
		return alertActivity;
	}
	
	public static void setAlertActivity(AlertActivity activity) {
		alertActivity = activity;
	}

}
