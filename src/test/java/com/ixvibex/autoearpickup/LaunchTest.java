/*
 * Opens the app through the launcher intent the package manager resolves, so the first screen is
 * whatever the manifest names. Checks how the splash screen hands over to StartActivity online and
 * offline. reset() clears the ad library's static is_activity_changed flag before each test, so a
 * value left by one launch cannot change the next.
 */
package com.ixvibex.autoearpickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.example.app_advertise.AddUtils_1.advertise_constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch, and the README's start command: the app opened the way a phone's launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        advertise_constants.is_activity_changed = false;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the resolved intent, not a fixed name, and setup() takes the
        // activity through to resumed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, launch).setup();
    }

    @Test
    public void launcherOpensSplashAndSkipLeadsHomeOnline() throws Exception {
        ActivityController<Activity> splash = launch();
        assertTrue(splash.get() instanceof Splash_sc_ad);
        System.out.println("Started " + splash.get().getLocalClassName() + ": "
                + ((android.widget.Button) splash.get().findViewById(R.id.btn_skip)).getText());

        splash.get().findViewById(R.id.btn_skip).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        // The test expects the splash to finish itself on the resume that follows the skip.
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void backOfflineOpensHomeDirectly() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection. Back then goes straight to
        // StartActivity, and a fresh launch afterwards must not finish itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Activity> splash = launch();

        splash.get().onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("the next launch stays open", launch().get().isFinishing());
    }
}
