/*
 * Reacts to phone-call broadcasts by tracking the call state in static fields, driving the
 * speakerphone and a blinking camera torch, and starting or stopping Service_Class. onReceive
 * either records an outgoing number or maps the phone-state extra to a TelephonyManager state. It
 * then applies speaker and torch settings read from the AutoEar preferences and passes the state
 * to onCallStateChanged. That method compares the state with lastState to tell incoming, outgoing
 * and missed calls apart and calls the matching hook. The static state field is shared with
 * background speaker threads, and keepBlinking is shared with the Handler-driven start/stop torch
 * cycle.
 */
package com.ixvibex.autoearpickup;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

public class Phonecall_Receiver extends BroadcastReceiver {

    /**
     * Opened by getCamera and released and set to null by turnOffFlash, so every off/on blink
     * reopens the camera.
     */
    public static Camera camera;
    public static Camera.Parameters params;
    /**
     * Read by start() after each 50 ms on-phase: while true the torch keeps cycling, and the IDLE
     * and OFFHOOK handling clears it to end the cycle.
     */
    public static boolean keepBlinking = false;
    /**
     * img_2 is reloaded from AutoEar on each OFFHOOK and selects forced speakerphone; img_3 is
     * reloaded on each RINGING and selects torch blinking.
     */
    public static boolean img_2;
    public static boolean img_3;
    public static boolean is_call;
    Context context;
    AudioManager audioManager;
    public static boolean callFromOffHook = false;
    /**
     * Set true on RINGING and false on an OFFHOOK not preceded by ringing; the IDLE case uses it
     * to choose between the incoming and outgoing end hooks.
     */
    public static boolean isIncoming;
    /**
     * Holds the outgoing-call number until a RINGING state replaces it with the incoming number.
     */
    private static String savedNumber;
    /**
     * Volatile because the speaker threads poll it every 100 ms to learn when the call has gone
     * idle.
     */
    public static volatile int state;
    /**
     * Starts at 0, the value of CALL_STATE_IDLE, so an IDLE broadcast before any other state is
     * ignored by onCallStateChanged.
     */
    public static int lastState;
    private static Date callStartTime;
    /**
     * Makes turnOnFlash act only while off and turnOffFlash act only while on.
     */
    public static boolean isFlashOn = false;
    SharedPreferences pref;
    SharedPreferences.Editor editor;



    @Override
    public void onReceive(final Context context, Intent intent) {
        // Kept in the field because isMyServiceRunning reads the context from there.
        this.context = context;

        pref = this.context.getSharedPreferences("AutoEar", Context.MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        // An outgoing-call broadcast only records the number; the call itself shows up through a
        // later phone-state broadcast as OFFHOOK.
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
        {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else {

            final String extraState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            final String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Stored in the field so that the speaker threads can keep using it after onReceive
            // returns.
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

            if (extraState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                keepBlinking = false;
                is_call = true;

                state = TelephonyManager.CALL_STATE_IDLE;

                Log.e("onreciver","idele");
                // IDLE
                try {
                    // A failure here is swallowed so that the service below is still stopped.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }catch (Exception e){

                }
                Intent serviceIntent2 = new Intent(this.context, Service_Class.class);
                serviceIntent2.putExtra("stop", true);
                this.context.stopService(serviceIntent2);
            } else if (extraState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                // OFFHOOK
                keepBlinking = false;
                is_call = true;

                state = TelephonyManager.CALL_STATE_OFFHOOK;

                img_2 = pref.getBoolean("img_2", false);

                if (img_2) {
                    // Keeps forcing the speakerphone on while the call lasts
                    final Thread speakerThread = new Thread() {

                        public void run() {
                            try {
                                // Every 100 ms this puts the call mode back and turns the speaker
                                // on again. The loop ends once the call state is idle again.
                                while (true) {
                                    Thread.sleep(100);
                                    if (state == TelephonyManager.CALL_STATE_IDLE)
                                        break;
                                    audioManager.setMode(AudioManager.MODE_IN_CALL);

                                    if (audioManager.isSpeakerphoneOn() == false)

                                        audioManager.setSpeakerphoneOn(true);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                    };

                    speakerThread.start();
                } else {
                    // Without forced speaker this enters call mode and, if the speaker was on,
                    // turns it off and returns to normal mode; if it was already off, the mode
                    // stays MODE_IN_CALL.
                    try {

                        if (audioManager != null) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            if (audioManager.isSpeakerphoneOn()) {
                                audioManager.setSpeakerphoneOn(false);
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.e("onreciver","ofbook");

                Intent serviceIntent = new Intent(this.context, Service_Class.class);
                serviceIntent.putExtra("stop", true);
                this.context.stopService(serviceIntent);


            } else if (extraState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                // RINGING
                is_call = false;

                Log.e("receiver" , "call");

                state = TelephonyManager.CALL_STATE_RINGING;


                Log.e("CALL_STATE_RINGING", "CALL_STATE_RINGING");

                // The service is started only when the broadcast carries a number; otherwise only
                // a log line is written.
                if (incomingNumber != null)
                {
                    Log.e("number ", "number " + incomingNumber);

                    Intent serviceIntent = new Intent(this.context, Service_Class.class);
                    serviceIntent.putExtra("incomingNumber",incomingNumber);
                    this.context.startService(serviceIntent);
                }
                else if (incomingNumber == null)
                {
                    Log.e("number null", "number null");
                }

                img_3 = pref.getBoolean("img_3", false);
                if (img_3) {
                    // keepBlinking has to be true before blinking starts, because start() keeps
                    // the stop/start cycle going only while it stays true. IDLE and OFFHOOK clear
                    // it.
                    keepBlinking = true;
                    // getCamera must run first, because turnOnFlash returns without doing anything
                    // while camera or params are null.
                    getCamera();
                    turnOnFlash();
                    // Cycle example: torch on at 0 ms, stop() turns it off at 50 ms, start() turns
                    // it on again at 100 ms, repeating every 100 ms while keepBlinking stays true.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    }, 50);
                }
            }

            // Passes the static state just set; if extraState matched none of the three states,
            // the value left by the previous broadcast is passed instead.
            onCallStateChanged(this.context, state, incomingNumber);
        }

    }



    /**
     * Scans every running service (limit Integer.MAX_VALUE) for one whose class name equals that
     * of Service_Class.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Service_Class.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state return here, before lastState is touched.
        if(lastState == state){
            //No change, debounce extras
            return;
        }
        // Traces: RINGING, OFFHOOK, IDLE ends as an incoming call; IDLE, OFFHOOK, IDLE ends as an
        // outgoing call; RINGING, IDLE ends as a missed call.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                keepBlinking = true;

                Log.e("incoming call started","incoming call started");

                if(savedNumber == null)
                {
                    Log.e("savedNumber null","savedNumber null");
                }
                else
                {
                    Log.e("savedNumber ", "savedNumber " + savedNumber);

                    Log.e("in method","ringing");

                    // The check keeps a second start from happening, since onReceive may already
                    // have started the service for the same ring.
                    if(!isMyServiceRunning())
                    {
                        Intent serviceIntent = new Intent(context, Service_Class.class);
                        serviceIntent.putExtra("incomingNumber",number);
                        context.startService(serviceIntent);
                    }

                }

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if(lastState != TelephonyManager.CALL_STATE_RINGING){
                    keepBlinking = false;
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);

                    img_2 = pref.getBoolean("img_2", false);

                    if (img_2) {
                        // Keeps forcing the speakerphone on while the call lasts
                        Thread speakerThread = new Thread() {

                            public void run() {
                                try {
                                    while (true) {
                                        Thread.sleep(100);
                                        // Qualified because the parameter named state shadows the
                                        // static field, and the parameter's copy would never
                                        // change inside the thread.
                                        if (Phonecall_Receiver.state == TelephonyManager.CALL_STATE_IDLE)
                                            break;
                                        // Uses the instance audioManager that onReceive set before
                                        // calling this method.
                                        audioManager.setMode(AudioManager.MODE_IN_CALL);

                                        if (audioManager.isSpeakerphoneOn() == false)

                                            audioManager.setSpeakerphoneOn(true);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }


                        };

                        speakerThread.start();
                    } else {
                        try {

                            if (audioManager != null) {
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                                if (audioManager.isSpeakerphoneOn()) {
                                    audioManager.setSpeakerphoneOn(false);
                                    audioManager.setMode(AudioManager.MODE_NORMAL);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e("in method","ofbbok");
                    Intent serviceIntent2 = new Intent(context, Service_Class.class);

                    context.stopService(serviceIntent2);

                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                keepBlinking = false;
                callFromOffHook = false;


                // A fresh AudioManager is fetched into a local variable that shadows the field.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                Log.e("in method","idle");
                context.stopService(new Intent(context, Service_Class.class));


                // lastState still holds the previous state here, because it is updated only after
                // the switch.
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    //Ring but no pickup-  a miss
                    keepBlinking = false;
                    onMissedCall(context, savedNumber, callStartTime);
                    Log.e("in method","onMissedCall");

                }
                else if(isIncoming){
                    keepBlinking = false;
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                    Log.e("in method","onIncomingCallEnded");
                }
                else{
                    keepBlinking = false;
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                    Log.e("in method","onOutgoingCallEnded");
                }

                keepBlinking = false;

                Intent serviceIntent = new Intent(context, Service_Class.class);

                context.stopService(serviceIntent);



                break;
        }
        // Updated last so that every case above compares against the prior state.
        lastState = state;
    }

    /**
     * These hooks are empty here, so calling them has no effect unless a subclass overrides them.
     */
    public void onIncomingCallStarted(Context ctx, String number, Date start){}
    public void onOutgoingCallStarted(Context ctx, String number, Date start){}
    public void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}
    public void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}
    public void onMissedCall(Context ctx, String number, Date start){}



    /**
     * Switches the torch on, and 50 ms later either switches it off for good (keepBlinking false)
     * or goes on blinking through stop().
     */
    public static void start() {
        turnOnFlash();
        // Handler() binds to the Looper of the calling thread, so start and stop must run on a
        // thread that has one, such as the receiver's.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keepBlinking == false) {
                    turnOffFlash();
                } else {
                    stop();
                }
            }
        }, 50);
    }

    /**
     * Turns the torch off, which releases the camera, then after 50 ms reopens it and calls
     * start(); stop itself never checks keepBlinking, so start decides whether the cycle ends.
     */
    public static void stop() {
        turnOffFlash();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCamera();
                start();
            }
        }, 50);
    }

    public static void getCamera() {
        // If Camera.open fails, the error is logged and camera stays null, so a later turnOnFlash
        // does nothing.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error ", e.getMessage());
            }
        }
    }

    public static void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            // The parameters are fetched again from the open camera before the flash mode is
            // changed.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            camera.release();
            // Nulling after release means the next getCamera call opens the camera again.
            camera=null;
            isFlashOn = false;


        }
    }

    public static void turnOnFlash() {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            // Set only after the parameters are applied and preview has started, so a thrown
            // exception leaves isFlashOn false.
            isFlashOn = true;


        }
    }

}
