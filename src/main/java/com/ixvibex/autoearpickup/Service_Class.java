/*
 * Runs as a started background service that acts on phone calls according to boolean switches
 * saved in the "AutoEar" preferences. Each start request reads those switches and sets up the
 * chosen triggers: a proximity listener that answers when the sensor reads zero, a shake detector
 * whose hearShake callback declines while is_ringing is set, and a speech recognizer whose results
 * answer when they match a saved word list. A CallStateListener follows ringing, off-hook and
 * idle, switching the speakerphone, the Phonecall_Receiver flash helpers and the is_ringing flag,
 * and stops the service once the call ends. Answering picks its route by SDK level, from
 * TelecomManager on O and later down to media-button broadcasts and a shell keyevent on older
 * releases. onDestroy releases what onStartCommand registered.
 */
package com.ixvibex.autoearpickup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements SensorEvent_Detector.Listener so the detector built in onStartCommand with this
 * service can call hearShake back on it.
 */
public class Service_Class extends Service implements SensorEvent_Detector.Listener {
    TelephonyManager telephonyManager;
    SensorManager mSensorManager;

    /**
     * Set to this service in onStartCommand; most helpers and listeners below read this field
     * rather than this, so they depend on a start request having run first.
     */
    Context context;
    /**
     * Copies of preference switches, read again from pref where they are used: img_1 gates the
     * proximity listener, img_2 the speakerphone, img_3 the flash, img_5 the shake detector and
     * img_6 the voice recognizer.
     */
    boolean img_1 = false, img_2 = false, img_3 = false, img_5 = false, img_6 = false;
    SharedPreferences pref;
    /**
     * Fetched only when a start finds img_2 on or when the call goes off-hook, so the speaker-off
     * branch in onStartCommand can find it still null and then skips the reset.
     */
    AudioManager audioManager;
    SharedPreferences.Editor prefEditor;
    Sensor proximitySensor;
    /**
     * Becomes true on a RINGING callback, or on a start intent carrying incomingNumber while img_5
     * is on, and false on OFFHOOK or IDLE; hearShake declines only while it is true.
     */
    boolean is_ringing = false;
    /**
     * Holds the detector from the latest start so that the next start, or onDestroy, can stop it
     * before it is replaced or the service goes away.
     */
    SensorEvent_Detector shake_detector;
    /**
     * Null until initSpeechRecognizer first runs; the error handlers destroy it and set it back to
     * null so the next init builds and wires a fresh instance.
     */
    SpeechRecognizer obj_recognizer;
    /**
     * One listener object for the service's whole life; passing this same object to listen with
     * LISTEN_NONE in onDestroy is what unregisters it.
     */
    CallStateListener phone_listener = new CallStateListener(this);

    /**
     * Called by the shake detector for each detected shake; when no call is ringing a shake does
     * nothing, and a failure to decline is only logged.
     */
    @Override
    public void hearShake() {

        if(is_ringing) {
            try {
                declineCall(context);
                Log.e("reject","reject");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("decline", e.toString());
            }
        }
    }

    /**
     * Returning null means clients can start this service but cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();

    }

    /**
     * Words that trigger answering by voice; rebuilt from the "list" string set on each start with
     * img_6 on, and matched against results by exact, case-sensitive string equality.
     */
    List<String> wordlist = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start request, not once. Every preference is read again; the one
        // CallStateListener is registered again, and a shake detector from an earlier start is
        // replaced.
        context = this;

        // All switches, the word list and the shake sensitivity come from this private preference
        // file under the keys read below.
        pref = context.getSharedPreferences("AutoEar", MODE_PRIVATE);
        prefEditor = pref.edit();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE delivers ringing, off-hook and idle changes to CallStateListener.
        telephonyManager.listen(phone_listener, PhoneStateListener.LISTEN_CALL_STATE);
        // The sensor manager is kept in a field so the shake detector can be started on it and
        // onDestroy can unregister from it.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        img_1 = pref.getBoolean("img_1", false);
        if (img_1) {
            // A device with no proximity sensor gets null here; then nothing is registered and
            // proximity answering is simply off.
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                Log.e("proxi", "not_nulltrue");
                mSensorManager.registerListener(proximitySensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        } else {
            // With img_1 off the listener is unregistered, so turning the switch off and starting
            // the service again ends proximity answering.
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                Log.e("proxi", "not_nullfalse");
                mSensorManager.unregisterListener(proximitySensorEventListener);
            }
        }

        img_2 = pref.getBoolean("img_2", false);
        if (img_2) {
            Log.e("speaker", "on");
            try {
                audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                // The speaker is routed while in MODE_IN_CALL, the same mode the off-hook handler
                // keeps forcing during a call.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {

            try {
                // Only an AudioManager kept from an earlier start is reset: speaker off if it was
                // on, then back to MODE_NORMAL.
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);

                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                    }
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        img_5 = pref.getBoolean("img_5", false);
        // Any earlier detector is stopped before img_5 is checked, so switching shake declining
        // off and restarting removes it; with img_5 on a new detector replaces it.
        if (shake_detector != null) {
            shake_detector.stop();
        }
        if (img_5) {
            // A start intent whose extras carry incomingNumber marks the call as ringing at once,
            // without waiting for the RINGING callback; a null intent, as on a sticky restart,
            // skips this.
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String incomingNumber = extras.getString("incomingNumber");
                    if (incomingNumber != null) {
                        is_ringing = true;
                    }
                }
            }

            shake_detector = new SensorEvent_Detector(this);

            // A stored sensitivity of 0, also the default when none is saved, leaves the detector
            // at its own setting; any other value, for example 12, is passed to setSensitivity
            // before start.
            int senstivity = pref.getInt("shake", 0);
            if (senstivity!=0) {
                shake_detector.setSensitivity(senstivity);
                senstivity = shake_detector.getSensitivity();
            }
            shake_detector.start(mSensorManager);
        }

        img_6 = pref.getBoolean("img_6", false);
        if (img_6) {
            // Cleared first so a missing set leaves no words from an earlier start; the recognizer
            // is started only when at least one word is stored.
            wordlist.clear();
            Set<String> set = pref.getStringSet("list", null);
            if (set != null) {
                wordlist = new ArrayList<>(set);
                if (wordlist.size() != 0) {
                    for (int i = 0; i < wordlist.size(); i++) {
                        Log.e("i", "" + wordlist.get(i));
                    }
                    Log.e("size1", "" + wordlist.size());
                    initSpeechRecognizer();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart delivers a null intent, which the img_5 branch allows for.
        return START_STICKY;
    }


    /**
     * Sends a headset-hook key release as an ordered media-button broadcast limited to receivers
     * holding CALL_PRIVILEGED; only the lowest-SDK answering branches call it, right before
     * answerCall.
     */
    static public void acceptCall(Context context) {

        Intent ih = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        ih.putExtra(Intent.EXTRA_KEY_EVENT, ke);
        context.sendOrderedBroadcast(ih, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Runs the shell input command for KEYCODE_HEADSETHOOK; the process is not waited on, so only
     * an IOException from starting it leads to the broadcast sequence.
     */
    public void answerCall() {
        try {
            Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        } catch (IOException e) {
            answerRingingCallWithIntent();
        }
    }

    public void answerRingingCallWithIntent() {
        try {
            // simulate a plugged headset and a short press of its button

            // short press
            Intent short_press_down = new Intent(Intent.ACTION_HEADSET_PLUG);
            // FLAG_RECEIVER_REGISTERED_ONLY limits the plug events to receivers registered at
            // runtime, leaving out receivers declared in a manifest.
            short_press_down.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            // state 1 with microphone 1 reports a headset with a mic as plugged in; the last
            // intent sends state 0 to report it unplugged again.
            short_press_down.putExtra("state", 1);
            short_press_down.putExtra("microphone", 1);
            short_press_down.putExtra("name", "Headset");
            context.sendOrderedBroadcast(short_press_down, "android.permission.CALL_PRIVILEGED");


            // Down and up are sent as two broadcasts, down first, between the plug and unplug
            // events, so the key events arrive while the headset counts as connected.
            Intent button_down = new Intent(Intent.ACTION_MEDIA_BUTTON);
            button_down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(button_down, "android.permission.CALL_PRIVILEGED");


            Intent button_up = new Intent(Intent.ACTION_MEDIA_BUTTON);
            button_up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(button_up, "android.permission.CALL_PRIVILEGED");


            Intent short_press_up = new Intent(Intent.ACTION_HEADSET_PLUG);
            short_press_up.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            short_press_up.putExtra("state", 0);
            short_press_up.putExtra("microphone", 1);
            short_press_up.putExtra("name", "Headset");

            context.sendOrderedBroadcast(short_press_up, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered only when img_1 is on. It does not check is_ringing: each covered reading tries
     * to answer, choosing the route by SDK level just as call_Receive does.
     */
    SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // Only a value of exactly 0 counts as covered; any other distance reading is
                // ignored.
                if (event.values[0] == 0) {
                    Log.e("Receive", "Receive");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        try {
                            // On O and later acceptRingingCall needs ANSWER_PHONE_CALLS, so
                            // without that grant the callback returns before touching
                            // TelecomManager.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                            // Any exception from the Telecom call is logged and dropped, leaving
                            // the call ringing.
                            tm.acceptRingingCall();
                            Log.e("0", "0");
                        } catch (Exception e) {
                            Log.e("exception_e", e.toString());
                        }

                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e("23", "23");

                        // From M up to before O, answering goes through the telecom media session,
                        // run on a new thread by Accept_receiver.
                        Thread t =  new Thread(new Accept_receiver(context));
                        t.start();

                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop up to before M, Receive runs the shell keyevent on a new
                        // thread, with its own broadcast fallback.
                        Thread t =  new Thread(new Receive());
                        t.start();
                    } else {

                        // Below Lollipop both routes run one after the other: the media-button
                        // broadcast, then the shell keyevent with its fallback.
                        acceptCall(context);
                        answerCall();
                        Log.e("else","else");
                    }
                }
            }
        }
    };

    /**
     * Voice answering's entry point, called from onResults. The SDK branches match the proximity
     * listener; the permission check uses this service and the Telecom lookup uses the context
     * field, which is the same object after a start.
     */
    public void call_Receive() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                tm.acceptRingingCall();
                Log.e("0", "0");
            } catch (Exception e) {
                Log.e("exception_e", e.toString());
            }

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("23", "23");

            Thread t = new Thread(new Accept_receiver(context));
            t.start();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Thread t = new Thread(new Receive());
            t.start();
        }
        else {

            acceptCall(context);
            answerCall();
            Log.e("else","else");
        }
    }

    /**
     * Ends the ringing call through Telecom_EndCall. Any failure is logged, and the call keeps
     * ringing.
     */
    private void declineCall(Context context) {
        try {
            Telephony_Interface telephony = new Telecom_EndCall(context);
            telephony.endCall(); // Hang up the call
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e_decline",e.toString());
            Log.e("decline","catch");
        }
    }

    /**
     * The proximity listener, the shake detector and the call-state listener are released first.
     * The recognizer is then stopped, cancelled and destroyed, in that order, so no callback runs
     * on it afterwards.
     */
    public void onDestroy() {
        super.onDestroy();
        // The sensor manager is fetched again through context, so onDestroy also relies on
        // onStartCommand having set that field and telephonyManager.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor != null) {

            Log.e("proxi", "not_nullfalse");

            mSensorManager.unregisterListener(proximitySensorEventListener);
        }
        if (shake_detector != null) {
            shake_detector.stop();
        }
        telephonyManager.listen(phone_listener, PhoneStateListener.LISTEN_NONE);

        if(obj_recognizer!=null){
            obj_recognizer.stopListening();
            obj_recognizer.cancel();
            obj_recognizer.destroy();
        }
    }

    /**
     * Reacts to call-state changes. The stored context1 is not read by the handler, which uses the
     * outer service's context and pref fields.
     */
    class CallStateListener extends PhoneStateListener {
        private Context context1;

        public CallStateListener(Context context1) {
            this.context1 = context1;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Sets is_ringing, which lets hearShake decline the call until off-hook or idle.
                case TelephonyManager.CALL_STATE_RINGING:
                    // Phonecall_Receiver.keepBlinking is raised here and lowered again by the
                    // OFFHOOK and IDLE branches.
                    Phonecall_Receiver.keepBlinking = true;
                    is_ringing = true;
                    img_3 = pref.getBoolean("img_3", false);
                    // With img_3 on, the flash is turned on and Phonecall_Receiver.stop is posted
                    // 50 ms later on a Handler bound to this thread's looper, so each RINGING
                    // callback gives a brief flash.
                    if (img_3) {
                        Phonecall_Receiver.getCamera();
                        Phonecall_Receiver.turnOnFlash();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Phonecall_Receiver.stop();
                            }
                        }, 50);
                    }
                    Log.e("in service", incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Cleared first so a shake after answering can no longer decline the active
                    // call.
                    is_ringing = false;
                    try {
                        Phonecall_Receiver.keepBlinking = false;
                        img_2 = pref.getBoolean("img_2", false);
                        // Fetched again here because a start with img_2 off never set the field.
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                        if (img_2) {
                            // Every 100 ms this loop forces MODE_IN_CALL and turns the speaker
                            // back on if anything switched it off. It ends once the receiver
                            // reports the call idle.
                            Thread t = new Thread() {
                                public void run() {
                                    try {
                                        while (true) {
                                            sleep(100);
                                            if (Phonecall_Receiver.state == TelephonyManager.CALL_STATE_IDLE)
                                                break;
                                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                                            if (audioManager.isSpeakerphoneOn() == false) {
                                                audioManager.setSpeakerphoneOn(true);
                                            }
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            t.start();
                        }else {
                            // With img_2 off, the speaker is turned off and the mode returned to
                            // normal, but only if the speaker was on.
                            try {
                                if (audioManager != null) {
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);

                                    if (audioManager.isSpeakerphoneOn()) {
                                        audioManager.setSpeakerphoneOn(false);
                                        audioManager.setMode(AudioManager.MODE_NORMAL);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // Phonecall_Receiver.state is a separate record of the call state; when it
                        // also reads off-hook, the speaker handling runs once more and the service
                        // then stops itself.
                        if (Phonecall_Receiver.state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            img_2 = pref.getBoolean("img_2", false);
                            if (img_2) {

                                Log.e("speaker", "on");
                                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                Thread t = new Thread() {
                                    public void run() {
                                        try {
                                            while (true) {
                                                sleep(100);
                                                if (Phonecall_Receiver.state == TelephonyManager.CALL_STATE_IDLE)
                                                    break;
                                                audioManager.setMode(AudioManager.MODE_IN_CALL);

                                                if (audioManager.isSpeakerphoneOn() == false) {
                                                    audioManager.setSpeakerphoneOn(true);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                t.start();
                            }else {
                                try {
                                    if (audioManager != null) {
                                        audioManager.setMode(AudioManager.MODE_IN_CALL);

                                        if (audioManager.isSpeakerphoneOn()) {
                                            audioManager.setSpeakerphoneOn(false);
                                            audioManager.setMode(AudioManager.MODE_NORMAL);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // Stopping the service runs onDestroy, which unregisters the sensors
                            // and this listener; the speaker threads started above keep polling
                            // until Phonecall_Receiver.state reads idle.
                            context.stopService(new Intent(context, Service_Class.class));
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception in the off-hook handling returns here, so it never falls
                        // through to the idle branch.
                        return;
                    }
                    // the receiver is not off-hook: handle it like an idle state
                case TelephonyManager.CALL_STATE_IDLE:
                    is_ringing = false;
                    Phonecall_Receiver.keepBlinking = false;
                    // A local AudioManager is used so this branch works even when the field was
                    // never set.
                    AudioManager audioManager1 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager1.setMode(AudioManager.MODE_NORMAL);
                    if (audioManager1.isSpeakerphoneOn()) {
                        audioManager1.setSpeakerphoneOn(false);
                        audioManager1.setMode(AudioManager.MODE_NORMAL);
                    }
                    // The service stops only when Phonecall_Receiver also reads idle; otherwise it
                    // stays running with its listeners in place for the next call.
                    if (Phonecall_Receiver.state == TelephonyManager.CALL_STATE_IDLE) {
                        Log.e("in service", "idle");
                        context.stopService(new Intent(context, Service_Class.class));
                    }
                    break;
            }
        }
    }

    /**
     * Answers by sending a headset-hook key release to the telecom media session; run on its own
     * thread by the M-level branches.
     */
    class Accept_receiver implements Runnable {
        Context con;

        Accept_receiver(Context con) {
            this.con = con;
        }

        @SuppressLint({"WrongConstant", "NewApi"})
        public void run() {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // getActiveSessions names NotificationListener_Service_class as the caller's
                    // listener; if that listener lacks notification access the call throws
                    // SecurityException, which is caught and printed below.
                    MediaSessionManager mediaSessionManager = (MediaSessionManager) con.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                    List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(
                            new ComponentName(con.getApplicationContext(), NotificationListener_Service_class.class));
                    for (MediaController controller : mediaControllerList) {
                        // The telecom session is picked out by its package name; other apps'
                        // sessions are skipped, and with no match nothing is sent.
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            Log.e("accept","23cut");
                            break;
                        }
                    }
                }


            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers through the shell keyevent; when exec throws IOException it falls back to a hook
     * down then hook up, sent as ordered media-button broadcasts limited to CALL_PRIVILEGED
     * holders.
     */
    class Receive implements Runnable {

        public void run() {
            try {
                Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
            } catch (IOException e) {
                // Runtime.exec(String) had an I/O problem, try to fall back
                String enforcedPerm = "android.permission.CALL_PRIVILEGED";
                Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                        Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                        Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                context.sendOrderedBroadcast(btnDown, enforcedPerm);

                context.sendOrderedBroadcast(btnUp, enforcedPerm);
            }
        }
    }

    public void initSpeechRecognizer() {

        // One recognizer is created per service and reused until an error destroys it. Later
        // calls only start listening again.
        if (obj_recognizer == null) {
            // The recognizer is tied to one named recognition service component instead of the
            // system default.
            obj_recognizer = SpeechRecognizer.createSpeechRecognizer(context, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));


            // When recognition is unavailable this only shows a toast; setup and startListening
            // still go ahead.
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                Toast.makeText(context, "Speech Recognition is not available", Toast.LENGTH_LONG).show();
            }

            // The listener is attached only when a recognizer is created, and that VoiceReco
            // instance stays with it for its whole life.
            obj_recognizer.setRecognitionListener(new VoiceReco());
            Log.e("obj_recognizer", "again");
        }


        try {
            // Each session asks for one free-form result with an English (US) preference, so
            // onResults usually compares a single best guess against wordlist.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // extra
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-us");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            Log.e("again","again");
            // Any exception from startListening is logged, and the recognizer then stays idle
            // until something calls initSpeechRecognizer again.
            obj_recognizer.startListening(intent);


        } catch (Exception e) {
            Log.e("ddd", e.toString());
        }
    }

    /**
     * Maps a recognizer error code to a message. Audio, client, permission and no-match errors
     * restart listening on the same recognizer; busy and speech-timeout errors destroy it and
     * build a new one; network and server errors only set the text. An unknown code returns the
     * default text.
     */
    public String getErrorText(int errorCode) {
        String message = "Didn't understand, please try again.";

        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                Log.v("LOG_TAG", "Audio recording error");
                message = "Audio recording error";
                // The retry builds the same intent as initSpeechRecognizer and starts listening on
                // the current recognizer without recreating it.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    // extra
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-us");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    obj_recognizer.startListening(intent);
                } catch (Exception e) {
                    Log.e("ddd", e.toString());
                }
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                Log.v("LOG_TAG", "Client side error");
                message = "Client side error";
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    // extra
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-us");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    obj_recognizer.startListening(intent);
                } catch (Exception e) {
                    Log.e("ddd", e.toString());
                }
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Log.v("LOG_TAG", "Insufficient permissions");
                message = "Insufficient permissions";
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    // extra
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-us");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    obj_recognizer.startListening(intent);
                } catch (Exception e) {
                    Log.e("ddd", e.toString());
                }
                break;
            // For network, network-timeout and server errors only the message changes; listening
            // is not restarted.
            case SpeechRecognizer.ERROR_NETWORK:
                Log.v("LOG_TAG", "Network error");
                message = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Log.v("LOG_TAG", "Network timeout");
                message = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                Log.v("LOG_TAG", "error from server");
                message = "error from server";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                Log.v("LOG_TAG", "No match");
                message = "No match";
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    // extra
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-us");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    obj_recognizer.startListening(intent);
                } catch (Exception e) {
                    Log.e("ddd", e.toString());
                }
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Log.v("LOG_TAG", "RecognitionService busy");
                // Stop, destroy, then null, in that order, so that initSpeechRecognizer takes its
                // creation path and wires up a new instance.
                obj_recognizer.stopListening();
                obj_recognizer.destroy();
                obj_recognizer = null;

                initSpeechRecognizer();
                message = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Log.v("LOG_TAG", "No speech input");
                obj_recognizer.stopListening();
                obj_recognizer.destroy();
                obj_recognizer = null;
                initSpeechRecognizer();

                message = "No speech input";
                break;
        }

        return message;
    }

    /**
     * Only onError and onResults change anything; the other callbacks just log or do nothing.
     */
    private class VoiceReco implements RecognitionListener {

        /**
         * Holds the list from the most recent onResults; each new result replaces it.
         */
        ArrayList<String> matches;

        /**
         * Called when the endpointer is ready for the user to start
         * speaking.
         *
         * @param params parameters set by the recognition service.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.e("onReadyForSpeech", "ready");

        }

        /**
         * The user has started to speak.
         */
        @Override
        public void onBeginningOfSpeech() {
            Log.e("onBeginningOfSpeech", "begin");

        }

        /**
         * The sound level in the audio stream has changed.
         *
         * @param rmsdB the new RMS dB value
         */
        @Override
        public void onRmsChanged(float rmsdB) {

        }

        /**
         * More sound has been received.
         *
         * @param buffer a buffer containing a sequence of big-endian 16-bit integers
         *               representing a single channel audio stream.
         */
        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        /**
         * Called after the user stops speaking.
         */
        @Override
        public void onEndOfSpeech() {
            Log.e("onEndOfSpeech", "end");

        }

        /**
         * A network or recognition error occurred.
         *
         * @param error code is defined in {@link SpeechRecognizer}
         */
        @Override
        public void onError(int error) {
            // Audio, client, permission, no-match, busy and speech-timeout errors destroy the
            // recognizer and call initSpeechRecognizer, which listens again at once; after ten
            // silent seconds, say, ERROR_SPEECH_TIMEOUT gives destroy, null, create,
            // startListening. Network and server errors leave listening stopped.
            Log.e("onError", "" + error);
            String message = "";
            if (error == android.speech.SpeechRecognizer.ERROR_AUDIO) {
                message = "audio";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            } else if (error == android.speech.SpeechRecognizer.ERROR_CLIENT) {
                message = "client";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            } else if (error == android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                message = "insufficient permissions";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            } else if (error == android.speech.SpeechRecognizer.ERROR_NETWORK) {
                message = "network";
            } else if (error == android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                message = "network timeout";
            } else if (error == android.speech.SpeechRecognizer.ERROR_NO_MATCH) {
                message = "no match found";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            } else if (error == android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                message = "recognizer busy";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            } else if (error == android.speech.SpeechRecognizer.ERROR_SERVER) {
                message = "server";
            } else if (error == android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                message = "speech timeout";
                if(obj_recognizer!=null) {
                    obj_recognizer.destroy();
                    obj_recognizer = null;
                    initSpeechRecognizer();
                }
            }
            // message is only logged; an error code not handled above leaves it empty.
            Log.e("message", message);

        }

        /**
         * Reserved for adding future events.
         *
         * @param eventType the type of the occurred event
         * @param params    a Bundle containing the passed parameters
         */
        @Override
        public void onEvent(int eventType, Bundle params) {

        }

        /**
         * Called when recognition results are ready; answers the call when
         * one of the results is in the saved word list.
         *
         * @param results the recognition results, read with
         *                {@link Bundle#getStringArrayList(String)} and
         *                {@link SpeechRecognizer#RESULTS_RECOGNITION}.
         */
        @Override
        public void onResults(Bundle results) {
            // Each result equal to a stored word calls call_Receive. For wordlist ["answer"],
            // results ["answer"] answer once; ["Answer"] do not match, since contains compares
            // with equals.
            Log.e("bundle", "result" + results);

            matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Log.e("matches size", "" + matches.size());
            for (int i = 0; i < matches.size(); i++) {
                Log.e("match", matches.get(i));
                if (wordlist.contains(matches.get(i))) {
                    call_Receive();

                }
            }

        }

        /**
         * Called when partial recognition results are available.
         *
         * @param partialResults the returned results
         */
        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.e("onPartialResults", "result" + partialResults);

        }

    }




}
