/*
 * Starts the manifest's launcher activity as the home screen would, then checks where it forwards.
 * With no signed-in user it must forward to login, and after TestApp.logIn it must forward to
 * MainActivity.
 */
package com.ixvelor.sfim.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.TestApp;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** The manifest's launcher, started as the home screen starts it, under the manifest's Application. */
    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the resolved launch intent, so the test follows whatever the
        // manifest declares. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // The forward is read only after this idle, so it may come from work the launcher queues
        // after setup.
        TestApp.idle(2000);
        return activity;
    }

    @Test
    public void launcherOpensLoginWithoutAUser() throws Exception {
        TestApp.server();
        // Also checks that the run uses NimApplication, the Application the launcher is started
        // under.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NimApplication);
        assertEquals(LoginActivity.class.getName(), TestApp.target(TestApp.nextStarted(launch())));
    }

    @Test
    public void launcherOpensMainForALoggedInUser() throws Exception {
        TestApp.serverWithUser("13800000003", "secret3", "Cy");
        TestApp.logIn("13800000003", "secret3");
        assertEquals(MainActivity.class.getName(), TestApp.target(TestApp.nextStarted(launch())));
    }
}
