/*
 * Drives the home, main, settings and sensor test screens under Robolectric. Results are checked
 * through the shadow application's started-activity queue, the AutoEar preferences file, views'
 * drawables and text, and toasts. reset() reopens the preferences, empties the enabled
 * notification listeners so each test starts with notification access off, and clears the ad
 * library's static back-from-dialog flag. main() builds Main_Activity fully set up, so the access
 * dialog and permission request made while it is created have already happened when a test begins.
 * For that reason several tests clear the started-activity queue first.
 */
package com.ixvibex.autoearpickup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.app_advertise.AddUtils_1.Datas;
import com.example.app_advertise.AddUtils_1.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The home, main, settings and sensor test screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences pref;

    @Before
    public void reset() {
        pref = app.getSharedPreferences("AutoEar", Context.MODE_PRIVATE);
        // NotificationManagerCompat keeps its last parse; "" makes it parse "no listener" afresh.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        Datas.is_from_dialog_back = false;
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Implicit intents, such as the notification listener settings action, have no component,
        // so their action is returned instead; each call consumes one intent from the queue.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private Main_Activity main() {
        return Robolectric.buildActivity(Main_Activity.class).setup().get();
    }

    @Test
    public void homeStartOpensMainOnlineAndOffline() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.start).performClick();
        assertEquals(Main_Activity.class.getName(), nextStarted());

        // Start must open Main_Activity both with the default network and after the active network
        // is set to null.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.start).performClick();
        assertEquals(Main_Activity.class.getName(), nextStarted());
    }

    @Test
    public void homeShareAndRate() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share intent travels inside the chooser as EXTRA_INTENT. Its subject is the app name
        // and its text carries the store details link for this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixvibex.autoearpickup"));

        home.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.ixvibex.autoearpickup"));
    }

    @Test
    public void homeBackAsksAndClosesOnAnswer() {
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        // Back starts the ad library's DialogActivity and leaves home open. A resume finishes home
        // only once Datas.is_from_dialog_back is set, and that resume clears the flag again.
        home.get().onBackPressed();
        assertEquals(DialogActivity.class.getName(), nextStarted());
        assertFalse(home.get().isFinishing());

        home.pause().resume();
        assertFalse(home.get().isFinishing());
        Datas.is_from_dialog_back = true;
        home.pause().resume();
        assertTrue(home.get().isFinishing());
        assertFalse(Datas.is_from_dialog_back);
    }

    @Test
    public void switchesAreStoredAndRestored() {
        Main_Activity first = main();
        // Each switch is clicked once to turn it on, then img_2 a second time to turn it off, so
        // clicks toggle and each switch's state is stored under its own key.
        int[] ids = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_5};
        for (int id : ids) {
            first.findViewById(id).performClick();
        }
        first.findViewById(R.id.img_2).performClick();
        assertTrue(pref.getBoolean("img_1", false));
        assertFalse(pref.getBoolean("img_2", true));
        assertTrue(pref.getBoolean("img_5", false));

        // A new Main_Activity must show on_button or off_button from the stored values alone.
        Main_Activity again = main();
        for (int id : ids) {
            boolean on = id != R.id.img_2;
            ImageView img = again.findViewById(id);
            assertEquals(on ? R.drawable.on_button : R.drawable.off_button, shadowOf(img.getDrawable()).getCreatedFromResId());
        }
        again.findViewById(R.id.img_1).performClick();
        assertFalse(pref.getBoolean("img_1", true));
    }

    @Test
    public void voiceSwitchOpensSettingsOnlyWhenNoWordsWereStored() {
        Main_Activity screen = main();
        // Clearing drops whatever setup started, so the next started activity is the one this
        // click causes.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.img_6).performClick();
        assertTrue(pref.getBoolean("img_6", false));
        assertEquals(Setting_Activity.class.getName(), nextStarted());

        // The second click turns voice off. With an empty word set now stored, the third click
        // turns it on without opening settings, so the key's presence counts, not how many words
        // it holds.
        screen.findViewById(R.id.img_6).performClick();
        pref.edit().putStringSet("list", new HashSet<String>()).commit();
        screen.findViewById(R.id.img_6).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationAccessDialogFollowsTheLiveState() {
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
        Main_Activity screen = controller.get();
        // With no listener enabled, creating the screen shows the access dialog, toasts
        // permission_denied and stores access as false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("access", true));

        shadowOf(app).clearNextStartedActivities();
        // img_access opens the system notification listener settings and img_ok dismisses the
        // dialog; img_permission on the screen brings the same dialog back.
        dialog.findViewById(R.id.img_access).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted());
        dialog.findViewById(R.id.img_ok).performClick();
        assertFalse(dialog.isShowing());
        screen.findViewById(R.id.img_permission).performClick();
        assertTrue(dialog.isShowing());

        // Listing this app's listener as enabled and then passing through pause and resume makes
        // the screen read the state again. access becomes true and the dialog's switch shows
        // on_button.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.ixvibex.autoearpickup/com.ixvibex.autoearpickup.NotificationListener_Service_class");
        ImageView access = dialog.findViewById(R.id.img_access);
        controller.pause().resume();
        assertTrue(pref.getBoolean("access", false));
        assertEquals(R.drawable.on_button, shadowOf(access.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainAsksForTheMissingPermissions() {
        // With CAMERA already granted, the request names every other entry of permisions; the
        // length check counts on CAMERA appearing there once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Main_Activity screen = main();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(screen.permisions.length - 1, asked.length);
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void permissionHandlerReportsSuccessOnlyWhenAllAreGranted() {
        final List<String> outcomes = new ArrayList<>();
        RequestPermission_Handler.RequestPermissionListener listener = new RequestPermission_Handler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                outcomes.add("ok");
            }

            @Override
            public void onFailed() {
                outcomes.add("failed");
            }
        };
        Main_Activity screen = main();
        RequestPermission_Handler handler = new RequestPermission_Handler();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Nothing is granted yet, so the handler asks and reports nothing until a result is passed
        // in.
        handler.requestPermission(screen, asked, 7, listener);
        assertTrue(outcomes.isEmpty());
        // Results in order: request code 8 is ignored, one denial gives failed, an empty result
        // gives failed, and two grants (0 is PERMISSION_GRANTED) give ok. Once both are granted,
        // requestPermission reports ok at once without asking.
        handler.onRequestPermissionsResult(8, asked, new int[]{0, 0});
        handler.onRequestPermissionsResult(7, asked, new int[]{0, PackageManager.PERMISSION_DENIED});
        handler.onRequestPermissionsResult(7, asked, new int[0]);
        handler.onRequestPermissionsResult(7, asked, new int[]{0, 0});
        shadowOf(app).grantPermissions(asked);
        handler.requestPermission(screen, asked, 7, listener);
        assertEquals(Arrays.asList("failed", "failed", "ok", "ok"), outcomes);
    }

    @Test
    public void mainOpensSensorTestAndSettings() {
        Main_Activity screen = main();
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.img_sensor).performClick();
        assertEquals(TestSensor_Activity.class.getName(), nextStarted());
        screen.findViewById(R.id.img_settings).performClick();
        assertEquals(Setting_Activity.class.getName(), nextStarted());
    }

    @Test
    public void screensHoldTheWakeLockOnlyWhileShown() {
        // Each screen must hold a wake lock once resumed and release it on pause; the extra resume
        // and pause check that the lock taken again on resume is also released.
        for (Class<? extends Activity> screen : Arrays.asList(Main_Activity.class, Setting_Activity.class, TestSensor_Activity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            controller.pause().resume().pause();
            assertFalse(screen.getSimpleName(), ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void shakeSensitivityIsStoredAndShown() {
        Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        TextView shown = settings.findViewById(R.id.tv_shake);
        // With no shake value stored, the screen shows 13 and sets the detector to 13 without
        // writing anything.
        assertEquals("13", shown.getText().toString());
        assertEquals(13, settings.detector.getSensitivity());
        assertFalse(pref.contains("shake"));

        SeekBar seek = settings.findViewById(R.id.seek_shake);
        // Progress 0 stores nothing. Other progress values store 10 plus the progress, so 5 gives
        // 15 and 1 gives 11, and the label follows.
        seek.setProgress(0);
        assertFalse(pref.contains("shake"));
        seek.setProgress(5);
        assertEquals(15, pref.getInt("shake", 0));
        seek.setProgress(1);
        assertEquals(11, pref.getInt("shake", 0));
        assertEquals("11", shown.getText().toString());

        // A new settings screen restores progress 1, label 11 and detector sensitivity 11 from the
        // stored value.
        Setting_Activity again = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        assertEquals(1, ((SeekBar) again.findViewById(R.id.seek_shake)).getProgress());
        assertEquals("11", ((TextView) again.findViewById(R.id.tv_shake)).getText().toString());
        assertEquals(11, again.detector.getSensitivity());
    }

    /**
     * Fills the three word fields in order and presses back, which is when the words are saved;
     * words must hold at least three entries.
     */
    private Setting_Activity words(String... words) {
        Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        int[] ids = {R.id.et_1, R.id.et_2, R.id.et_3};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) settings.findViewById(ids[i])).setText(words[i]);
        }
        settings.onBackPressed();
        return settings;
    }

    @Test
    public void voiceWordsAreStoredLowerCasedAndRefilled() {
        words("Hello", "Answer", "PICK");
        // Saved words are lower-cased and kept as a set, so their order is lost and the refilled
        // fields are sorted before comparing.
        assertEquals(new HashSet<>(Arrays.asList("hello", "answer", "pick")), pref.getStringSet("list", null));

        Setting_Activity again = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        String[] shown = new String[3];
        int[] ids = {R.id.et_1, R.id.et_2, R.id.et_3};
        for (int i = 0; i < 3; i++) {
            shown[i] = ((EditText) again.findViewById(ids[i])).getText().toString();
        }
        Arrays.sort(shown);
        assertArrayEquals(new String[]{"answer", "hello", "pick"}, shown);

        // With all fields empty, a toast asks for three words and the three stored earlier stay.
        words("", "", "");
        assertEquals("Please enter 3 words", ShadowToast.getTextOfLatestToast());
        assertEquals(3, pref.getStringSet("list", null).size());
    }

    @Test
    public void emptyWordsWithNoListStoreNothing() {
        // With nothing stored before, empty fields leave the list key absent.
        words("", "", "");
        assertEquals("Please enter 3 words", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.contains("list"));
    }

    @Test
    public void sensorTestShowsRangeThenLiveReadings() {
        // Opening with no sensors registered must not fail.
        Robolectric.buildActivity(TestSensor_Activity.class).setup(); // no sensors yet: it still opens
        SensorManager sm = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5.5f);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(proximity);
        shadowOf(sm).addSensor(accel);

        TestSensor_Activity screen = Robolectric.buildActivity(TestSensor_Activity.class).setup().get();
        TextView distance = screen.findViewById(R.id.tv_proximity_value);
        // The maximum range 5.5 shows as 5 cm and a reading of 3.7 as 3 cm, so the distance is cut
        // to a whole number, not rounded.
        assertEquals("d = 5 cm", distance.getText().toString());

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{9.80665f, -0.123f, 1f}).build());
        // Readings are rounded to two decimals, 9.80665 to 9.81 and -0.123 to -0.12, yet 1 shows
        // as 1.0, so the value is rounded as a number and printed without fixed decimals.
        assertEquals("x = 9.81 m/s2 \ny = -0.12 m/s2 \nz = 1.0 m/s2",
                ((TextView) screen.findViewById(R.id.tv_accelometer_value)).getText().toString());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{3.7f}).build());
        assertEquals("d = 3 cm", distance.getText().toString());
    }
}
