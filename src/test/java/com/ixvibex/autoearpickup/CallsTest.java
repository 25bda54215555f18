/*
 * Drives call handling end to end under Robolectric. phone() sets the TelephonyManager call state
 * and sends the phone-state broadcast, so both the manifest receiver and any call-state listener
 * the service registers see each change. RecordingTelecom counts the answers and hang-ups that
 * result. Switches are turned on by writing img_1, img_2, img_3, img_5 and img_6 into the AutoEar
 * preferences before the call rings, and permissions are granted through the shadow application.
 * The receiver's call state, flash flags and camera are static, and so are the telecom counters,
 * so reset() clears them before each test to keep one test's call from leaking into the next.
 */
package com.ixvibex.autoearpickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTelecomManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** A call as the phone reports it, through the receiver and the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.RecordingTelecom.class)
public class CallsTest {

    /** Robolectric's own TelecomManager shadow records neither answer nor hang-up. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance, not the test, so the test can
         * only reach the counts through the class; reset() zeroes both before each test.
         */
        static int accepted, ended;

        /**
         * Every answer the app makes through TelecomManager lands here, and the proximity and
         * voice tests read the count to see that a call was picked up.
         */
        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        /**
         * Returning true tells the caller the hang-up succeeded; the shake tests read the count to
         * see how many calls were ended.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests turn switches on here with commit(), which writes synchronously, so the value is in
     * place before the receiver or service reads it.
     */
    private final SharedPreferences pref = app.getSharedPreferences("AutoEar", Context.MODE_PRIVATE);
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    @Before
    public void reset() {
        RecordingTelecom.accepted = 0;
        RecordingTelecom.ended = 0;
        // Setting both state and lastState to idle makes the next broadcast a fresh transition
        // from idle, which the event order in the Probe test depends on.
        Phonecall_Receiver.state = Phonecall_Receiver.lastState = TelephonyManager.CALL_STATE_IDLE;
        Phonecall_Receiver.keepBlinking = Phonecall_Receiver.isFlashOn = false;
        // Dropping the camera reference keeps the flash test from seeing one left over from an
        // earlier ring.
        Phonecall_Receiver.camera = null;
    }

    /**
     * Builds the phone-state broadcast; number may be null, as the tests pass it for idle and
     * off-hook.
     */
    private static Intent phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }

    /** The phone's broadcast and its call state, as the phone reports a change. */
    private void phone(int callState, String extraState, String number) {
        // setCallState notifies listeners registered with TelephonyManager, such as the service's,
        // and the broadcast then goes to the receiver; idling the main looper delivers that
        // broadcast, so both have handled the change when this returns.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(callState, number);
        app.sendBroadcast(phoneState(extraState, number));
        shadowMainLooper().idle();
    }

    /** Rings, then starts the service from the intent the receiver started it with. */
    private Service_Class ringAndStartService() {
        // The receiver is expected to start Service_Class with the number as the incomingNumber
        // extra; the service is then built from that same intent, created and given start ID 1, so
        // it sees exactly what the receiver sent.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("5550100", started.getStringExtra("incomingNumber"));
        return Robolectric.buildService(Service_Class.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Drains the whole stopped-service queue and reports whether Service_Class was in it. Because
     * it drains, one call discards earlier stops so that a later call sees only new ones, which
     * serviceListenerTracksRingingOffHookAndIdle relies on.
     */
    private boolean serviceStopped() {
        boolean stopped = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped |= i.getComponent().getClassName().equals(Service_Class.class.getName());
        }
        return stopped;
    }

    @Test
    public void receiverStartsServiceOnRingingAndStopsItOnIdle() {
        ringAndStartService();
        // MODE_IN_CALL is set first so the test can see the idle broadcast put the audio mode back
        // to MODE_NORMAL.
        audio.setMode(AudioManager.MODE_IN_CALL);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        shadowMainLooper().idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(serviceStopped());
    }

    /** Records the receiver's call hooks. */
    static class Probe extends Phonecall_Receiver {
        final List<String> events = new ArrayList<>();

        @Override
        public void onIncomingCallStarted(Context ctx, String number, Date start) {
            events.add("incoming " + number);
        }

        @Override
        public void onOutgoingCallStarted(Context ctx, String number, Date start) {
            events.add("outgoing " + number);
        }

        @Override
        public void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("incoming ended " + number);
        }

        @Override
        public void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("outgoing ended " + number);
        }

        @Override
        public void onMissedCall(Context ctx, String number, Date start) {
            events.add("missed " + number);
        }
    }

    @Test
    public void receiverTellsMissedIncomingAndOutgoingApart() {
        // onReceive is called directly, so the hooks run without the looper. Ringing twice for 1
        // must give a single start, and ringing then idle counts as missed. Ringing, off-hook,
        // idle is an incoming call that ended, and an outgoing-call intent before off-hook marks
        // the call as outgoing.
        Probe probe = new Probe();
        String ring = TelephonyManager.EXTRA_STATE_RINGING, off = TelephonyManager.EXTRA_STATE_OFFHOOK,
                idle = TelephonyManager.EXTRA_STATE_IDLE;
        for (String[] step : new String[][]{{ring, "1"}, {ring, "1"}, {idle, null},
                {ring, "2"}, {off, null}, {idle, null}}) {
            probe.onReceive(app, phoneState(step[0], step[1]));
        }
        probe.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "3"));
        probe.onReceive(app, phoneState(off, null));
        probe.onReceive(app, phoneState(idle, null));
        assertEquals(Arrays.asList("incoming 1", "missed 1", "incoming 2", "incoming ended 2",
                "outgoing 3", "outgoing ended 3"), probe.events);
    }

    @Test
    public void flashBlinksWhileRingingAndStopsOffHook() {
        pref.edit().putBoolean("img_3", true).commit();
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertTrue(Phonecall_Receiver.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phonecall_Receiver.camera.getParameters().getFlashMode());
        // After 50 ms the torch is off and the camera released, and another 50 ms turns it back
        // on, so each blink phase lasts 50 ms.
        shadowMainLooper().idleFor(Duration.ofMillis(50));
        assertFalse(Phonecall_Receiver.isFlashOn);
        assertNull(Phonecall_Receiver.camera);
        shadowMainLooper().idleFor(Duration.ofMillis(50));
        assertTrue(Phonecall_Receiver.isFlashOn);

        // Off-hook ends the blinking: after 500 ms the flash is off and the looper has nothing
        // queued, so no blink step is still posted.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertFalse(Phonecall_Receiver.isFlashOn);
        assertTrue(shadowMainLooper().isIdle());
    }

    /**
     * Sends one reading to every listener registered for the sensor; the timestamp is in
     * nanoseconds.
     */
    private void sense(Sensor sensor, long timestamp, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
    }

    @Test
    public void proximityNearWhileRingingAnswers() {
        pref.edit().putBoolean("img_1", true).commit();
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        ringAndStartService();

        // A value of 0 is near. Without ANSWER_PHONE_CALLS nothing is answered, a far reading of 5
        // leaves the call ringing, and only the next near reading answers, exactly once.
        sense(proximity, 0, 0f);
        assertEquals("no ANSWER_PHONE_CALLS", 0, RecordingTelecom.accepted);

        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        sense(proximity, 0, 5f);
        assertEquals("far", 0, RecordingTelecom.accepted);
        sense(proximity, 0, 0f);
        assertEquals(1, RecordingTelecom.accepted);
    }

    @Test
    public void speakerTurnsOnOffHookUntilTheCallEnds() throws InterruptedException {
        pref.edit().putBoolean("img_2", true).commit();
        ringAndStartService();
        // The first pass goes off-hook after the ring, the second goes off-hook with no ring
        // before it, as an outgoing call looks; both must turn the speaker on and set
        // MODE_IN_CALL.
        for (String call : new String[]{"answered", "outgoing"}) {
            phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            // Waiting with Thread.sleep rather than the looper gives the speaker up to 40 × 50 ms
            // = 2 s of real time to come on.
            for (int i = 0; i < 40 && !audio.isSpeakerphoneOn(); i++) {
                Thread.sleep(50);
            }
            assertTrue(call, audio.isSpeakerphoneOn());
            assertEquals(call, AudioManager.MODE_IN_CALL, audio.getMode());

            phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
            // After idle, 300 ms of real time is allowed before the mode must be back to
            // MODE_NORMAL.
            Thread.sleep(300);
            assertEquals(call + " ended", AudioManager.MODE_NORMAL, audio.getMode());
        }
    }

    @Test
    public void speakerTurnsOffOffHookWhenSwitchedOff() {
        // With img_2 never set, going off-hook is expected to turn off a speaker that was already
        // on.
        audio.setSpeakerphoneOn(true);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertFalse(audio.isSpeakerphoneOn());
    }

    /**
     * Eight readings of 12 on x, 40 ms apart, span 280 ms. Since 12 is above the stored
     * sensitivity of 11, the detector counts them as a shake.
     */
    private void shake(Sensor accelerometer) {
        for (int i = 0; i < 8; i++) {
            sense(accelerometer, i * 40_000_000L, 12f, 0f, 0f);
        }
    }

    /** img_5 on at sensitivity 11, with the right to end calls and an accelerometer. */
    private Sensor shakeToDecline() {
        pref.edit().putBoolean("img_5", true).putInt("shake", 11).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        return accelerometer;
    }

    @Test
    public void shakeWhileRingingDeclinesAtStoredSensitivity() {
        Sensor accelerometer = shakeToDecline();

        // Started without an incoming number, so the service runs before anything rings, and a
        // shake at this point must not end any call.
        Robolectric.buildService(Service_Class.class, new Intent(app, Service_Class.class)).create().startCommand(0, 1);
        shake(accelerometer);
        assertEquals("not ringing", 0, RecordingTelecom.ended);

        // Ringing reaches the service through phone(), and the same shake now ends the call once.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        shake(accelerometer);
        assertEquals(1, RecordingTelecom.ended);

        // After off-hook the call counts as answered, and shaking leaves it alone.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        shake(accelerometer);
        assertEquals("answered call stays", 1, RecordingTelecom.ended);
    }

    @Test
    public void restartedServiceReactsOnceAndNotAfterItIsDestroyed() {
        Sensor accelerometer = shakeToDecline();

        // Two start commands on one instance, as a restart delivers them. A single shake must
        // still end the call only once, so the second start must not add a second shake response.
        ServiceController<Service_Class> service = Robolectric.buildService(Service_Class.class,
                new Intent(app, Service_Class.class).putExtra("incomingNumber", "5550100"))
                .create().startCommand(0, 1).startCommand(0, 2);
        shake(accelerometer);
        assertEquals(1, RecordingTelecom.ended);

        // After destroy, neither a shake nor a ringing state sent to TelephonyManager listeners
        // may have any effect. keepBlinking staying false shows the call-state handling no longer
        // runs.
        service.destroy();
        shake(accelerometer);
        assertEquals(1, RecordingTelecom.ended);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(Phonecall_Receiver.keepBlinking);
    }

    /**
     * Builds a recognition result bundle holding one heard word, in the form SpeechRecognizer
     * delivers results.
     */
    private static Bundle heard(String word) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(word)));
        return results;
    }

    @Test
    public void storedWordAnswersAndErrorsRestartListening() {
        pref.edit().putBoolean("img_6", true)
                .putStringSet("list", new HashSet<>(Arrays.asList("hello", "answer", "pick"))).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        ringAndStartService();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(recognizer.getLastRecognizerIntent() != null);

        // goodbye is not among the stored words, so nothing is answered, while answer picks the
        // call up.
        recognizer.triggerOnResults(heard("goodbye"));
        assertEquals(0, RecordingTelecom.accepted);
        recognizer.triggerOnResults(heard("answer"));
        assertEquals(1, RecordingTelecom.accepted);

        // A network error keeps the same recognizer. A no-match error destroys it and starts a new
        // one that is listening, and that new one still answers on a stored word.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertFalse(recognizer.isDestroyed());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(recognizer.isDestroyed());
        ShadowSpeechRecognizer again = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertFalse("a new recognizer listens", again.isDestroyed());
        assertTrue(again.getLastRecognizerIntent() != null);
        again.triggerOnResults(heard("pick"));
        assertEquals(2, RecordingTelecom.accepted);
    }

    @Test
    public void serviceListenerTracksRingingOffHookAndIdle() {
        Service_Class service = ringAndStartService();
        // Ringing is expected to set both the service's is_ringing and the receiver's static
        // keepBlinking.
        assertTrue(service.is_ringing);
        assertTrue(Phonecall_Receiver.keepBlinking);

        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertFalse(Phonecall_Receiver.keepBlinking);
        // Drains the stops caused by the off-hook broadcast, so the next check sees only what the
        // service's own listener does when setCallState alone reports off-hook.
        serviceStopped();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(serviceStopped());

        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        shadowMainLooper().idle();
        // Drains again, then sets MODE_IN_CALL and reports idle through TelephonyManager alone;
        // the service's listener must restore MODE_NORMAL and stop the service by itself.
        serviceStopped();
        audio.setMode(AudioManager.MODE_IN_CALL);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(serviceStopped());
    }
}
