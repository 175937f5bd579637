/*
 * Walks the app's chain of activities from its launcher activity and records every screen and
 * dialog it meets. start reads the options, calls launch once per launch and only at the end
 * writes the log gathered in report to screens.txt. launch builds each activity, settles the main
 * looper and asks started for the next in-app intent, pressing the next click label only when none
 * came. screen then saves a PNG through png and the visible texts through texts, while find
 * locates click targets with the same depth-first walk. The shot counter and Robolectric's list of
 * shown dialogs both grow across launches and are never reset here.
 */
package selmevia.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host (not a test; run by `mvn -Pstart test`): launches
 * the manifest's MAIN/LAUNCHER activity as Android would, follows each activity it starts in turn
 * until one starts no other, and for each screen writes a PNG and prints its title and visible
 * texts into target/start/. Options: -Dstart.launches=N (start the app N times in a row, keeping
 * its data, e.g. 2 for a first and a second start); -Dstart.click="A,B" (when a screen starts
 * nothing, press the visible view whose text is A, then B, ... as a user would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private final File dir = new File("target/start");
    /**
     * Holds everything log prints; it reaches screens.txt only after all launches finish, so an
     * exception mid-run leaves no screens.txt, although the PNGs already written stay.
     */
    private final StringBuilder report = new StringBuilder();
    /**
     * Screen counter shared by all launches: if the first launch saved shots 01 and 02, the second
     * launch's first shot is 03.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Creates target/start and any missing parents; an existing folder is left as it is.
        dir.mkdirs();
        List<String> clicks = new ArrayList<>();
        String c = System.getProperty("start.click", "");
        // An empty property gives no clicks; "A,B" splits into [A, B], and each label is trimmed
        // only when used, so "A, B" works too.
        if (!c.isEmpty()) clicks.addAll(Arrays.asList(c.split(",")));
        // Integer.getInteger falls back to 1 when the property is missing or is not a number.
        int launches = Integer.getInteger("start.launches", 1);
        for (int i = 1; i <= launches; i++) {
            log("== launch " + i);
            // Each launch gets its own copy, because launch removes labels as it presses them; a
            // shared list would leave the second launch only the labels the first did not use.
            launch(new ArrayList<>(clicks));
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screens.txt"))) {
            // UTF-8 keeps screen texts in any language intact.
            out.write(report.toString().getBytes("UTF-8"));
        }
    }

    private void launch(List<String> clicks) throws Exception {
        // setPackage limits the query to this app's own launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        // The first match wins when there are several launchers; setClassName makes the intent
        // explicit, and the loop below needs that because it reads the component.
        Intent next = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        while (next != null) {
            // Dialogs already in Robolectric's shown list belong to earlier screens; only those
            // added after this count are saved for this screen.
            int dialogs = ShadowDialog.getShownDialogs().size();
            // Only explicit intents get here, since started drops those without a component;
            // asSubclass throws ClassCastException for a class that is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent lets the activity read its extras as on a device; setup runs
            // create, start, postCreate, resume and visible in that order.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            Activity activity = controller.get();
            settle();
            // An activity that starts another while starting up moves on at once, without using
            // any clicks.
            next = started(activity);
            // Clicks are spent only while the screen stays put: nothing started yet and the
            // activity not finishing.
            while (next == null && !clicks.isEmpty() && !activity.isFinishing()) {
                String label = clicks.get(0).trim();
                View v = find(activity.getWindow().getDecorView(), label);
                // A label not on screen ends the clicking here; it stays unused, and since next is
                // still null this launch ends after the shot below.
                if (v == null) break;
                // The screen is shot before each press, so a screen that changes under clicks
                // yields one shot per state; dialogs is then moved past the ones just saved.
                screen(activity, dialogs);
                dialogs = ShadowDialog.getShownDialogs().size();
                clicks.remove(0);
                log("   press '" + label + "'");
                v.performClick();
                settle();
                next = started(activity);
            }
            // Last shot of this activity, also taken when it is finishing or has started another;
            // the outer loop ends once started finds nothing.
            screen(activity, dialogs);
        }
    }

    private void settle() {
        // Runs main-looper tasks that fall due within three seconds of fake time, so posted
        // callbacks and short delays run; longer timers stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Intent started(Activity activity) {
        // The activity's own started intents are checked first, then the application's, where
        // starts from a non-activity context land.
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents with no component or for another package, such as a browser or system settings
        // intent, are logged and skipped; further ones are drawn only from the application.
        while (i != null && (i.getComponent() == null || !i.getComponent().getPackageName().equals(activity.getPackageName()))) {
            log("   starts outside the app: " + i);
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Null means nothing in the app was started, which ends the walk unless a click follows.
        return i;
    }

    private void screen(Activity activity, int dialogsBefore) throws Exception {
        // For example, the third shot taken on MainActivity is named "03-MainActivity"; %02d keeps
        // file names sorting correctly up to 99 shots.
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        log(name + ": title \"" + activity.getTitle() + "\"" + (activity.isFinishing() ? " (finishing)" : ""));
        png(activity.getWindow().getDecorView(), name);
        texts(activity.getWindow().getDecorView());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are numbered from 1 on each screen, e.g. "03-MainActivity-dialog1" for the first
        // one shown since dialogsBefore.
        for (int i = dialogsBefore; i < shown.size(); i++) {
            Dialog d = shown.get(i);
            // Dismissed dialogs stay in the shown list, so they are skipped here.
            if (!d.isShowing() || d.getWindow() == null) continue;
            log(name + ": dialog shown");
            png(d.getWindow().getDecorView(), name + "-dialog" + (i - dialogsBefore + 1));
            texts(d.getWindow().getDecorView());
        }
    }

    private void png(View root, String name) throws Exception {
        // A view that was never laid out has zero size, and Bitmap.createBitmap throws for a zero
        // width or height.
        if (root.getWidth() == 0 || root.getHeight() == 0) { log("   (nothing drawn)"); return; }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in native graphics mode.
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void texts(View v) {
        // A hidden view and its whole subtree are skipped, matching what a user can see.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces so each text stays on one report line.
            log("   | " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }

    private View find(View v, String label) {
        if (!v.isShown()) return null;
        // Matches ignoring case and surrounding spaces, so "ok" finds a view whose text is "OK";
        // the first match in depth-first order wins.
        if (v instanceof TextView && label.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void log(String s) {
        // Every line goes both to the console as the run goes and to report for screens.txt.
        System.out.println(s);
        report.append(s).append('\n');
    }
}
