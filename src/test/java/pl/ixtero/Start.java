/*
 * Runs the app outside a device by handing its own class to JUnitCore. The Robolectric runner then
 * builds the manifest's application and launcher activity, and the one test prints the activity
 * title followed by each on-screen root-list row as its title and counter in brackets. Failures
 * print their stack traces, and the exit status reports whether the run passed.
 */
package pl.ixtero;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, a start and not a test: Robolectric creates the Application and the
 * launcher activity from the manifest, as Android does, and this prints what the first screen
 * lists. Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The work goes through JUnitCore because Robolectric sets up the Android environment only
        // under its runner, which a plain `main` lacks.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when the test failed, so a caller can tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by the name in the launch intent, so whichever activity the
        // manifest marks as launcher is the one started. `asSubclass` throws if that class is not
        // an Activity.
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class), launcher).setup();
        ShadowLooper.idleMainLooper();
        ListView lists = (ListView) controller.get().findViewById(R.id.root_list);
        System.out.println(controller.get().getTitle());
        // Only rows that have views are printed, so a list longer than the screen shows just its
        // visible part.
        for (int i = 0; i < lists.getChildCount(); i++) {
            System.out.println(((TextView) lists.getChildAt(i).findViewById(R.id.item_title)).getText() + "  ["
                    + ((TextView) lists.getChildAt(i).findViewById(R.id.item_counter)).getText() + "]");
        }
    }
}
