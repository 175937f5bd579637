package selmevia.alarm;

import android.app.Application;

import java.lang.reflect.Field;

/**
 * Test support: Robolectric gives each test a new Application but keeps the app's statics, so
 * AppPrefs' singleton would still read the previous test's preferences. This binds it to the
 * current application and marks the next MainActivity start as the first one (it seeds the alarms).
 */
final class FirstStart {
    private FirstStart() {
    }

    static void prepare(Application app) throws Exception {
        Field instance = AppPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPrefs.getInstance(app).setFirstLaunch(true);
    }
}
