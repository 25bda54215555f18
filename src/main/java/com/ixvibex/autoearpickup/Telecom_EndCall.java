package com.ixvibex.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Ends the ringing call through TelecomManager.endCall, which exists from API 28 and needs
 * ANSWER_PHONE_CALLS. Returns false on older releases.
 */
public class Telecom_EndCall implements Telephony_Interface {

    private final Context context;

    public Telecom_EndCall(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean endCall() {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && tm.endCall();
    }
}
