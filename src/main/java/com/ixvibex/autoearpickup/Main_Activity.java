/*
 * Main settings screen that shows five on/off toggles, a notification-access switch and a
 * permission dialog, and saves each toggle as a boolean in the "AutoEar" preferences. onCreate
 * builds the views, sizes a non-cancelable dialog from the screen metrics, restores the saved
 * toggle states, wires click listeners and asks for runtime permissions through
 * RequestPermission_Handler. Each toggle listener changes its flag, its image and its preference
 * key together, so the three stay in step. onResume checks notification-listener access against
 * the system and acquires a wake lock, which onPause releases, so those two calls must stay
 * paired.
 */
package com.ixvibex.autoearpickup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.example.app_advertise.AddUtils_1.All_Banner_Data;
import com.example.app_advertise.AddUtils_1.ConnectionDetector;
import com.example.app_advertise.AddUtils_1.Native_banner_1;

import java.util.Set;

public class Main_Activity extends AppCompatActivity {

    ImageView img_1, img_2, img_3, img_5, img_6;
    /**
     * Each flag mirrors the preference key "img_N" with the same number and the image shown for
     * that toggle; restored in onCreate and flipped only by that toggle's listener.
     */
    boolean isButton1On = false, isButton2On = false, isButton3On = false, isButton5On = false, isButton6On = false;
    SharedPreferences pref;

    /**
     * Mirrors the "access" preference; loaded from it in onCreate, then overwritten in onResume
     * from the system's list of enabled notification listeners.
     */
    boolean is_permision = false;

    ImageView img_permission, img_sensor, img_access;
    TextView img_settings;
    SharedPreferences.Editor editor;
    /**
     * Acquired in onResume and released in onPause, so it is held only while this screen is in the
     * foreground; a release without a matching acquire would throw.
     */
    PowerManager.WakeLock wakeLock;
    DisplayMetrics metrics;
    int screenwidth, screenheight;

    Dialog d_permission;
    LinearLayout layout_popup;
    TextView img_ok;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout nativeFrameLayout = findViewById(R.id.native_add);
        FrameLayout frameLayout = findViewById(R.id.MainContainer);

        cd = new ConnectionDetector(this);
        rl_ad = findViewById(R.id.rl_ad);
        // The shared counter goes up before the banner is built, so each Native_banner_1 here gets
        // the next count value.
        All_Banner_Data.ads_count_native_banner++;
        new Native_banner_1(0, this, rl_ad, All_Banner_Data.ads_count_native_banner);

        pref = getSharedPreferences("AutoEar", MODE_PRIVATE);
        editor = pref.edit();

        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        img_3 = findViewById(R.id.img_3);
        img_5 = findViewById(R.id.img_5);
        img_6 = findViewById(R.id.img_6);
        img_permission = findViewById(R.id.img_permission);
        img_sensor = findViewById(R.id.img_sensor);
        img_settings = findViewById(R.id.img_settings);


        d_permission = new Dialog(Main_Activity.this);
        d_permission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_permission.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Not cancelable, so back presses and outside touches do not close the dialog; only img_ok
        // dismisses it.
        d_permission.setCancelable(false);
        d_permission.setContentView(R.layout.dialog_permission);

        img_ok = d_permission.findViewById(R.id.img_ok);
        img_access = d_permission.findViewById(R.id.img_access);
        layout_popup = d_permission.findViewById(R.id.layout_popup);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        metrics = getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        // Scale the popup relative to a 1080x1920 design
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_popup.getLayoutParams();
        // Multiplying before dividing keeps integer precision, e.g. on a 720x1280 screen the width
        // is 720*1005/1080 = 670 and the height is 1280*540/1920 = 360.
        layoutParams.width = (screenwidth * 1005 / 1080);
        layoutParams.height = (screenheight * 540 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        layout_popup.setLayoutParams(layoutParams);

        // Only the starting state; onResume runs after onCreate and replaces it with the system's
        // actual access state.
        if (pref.getBoolean("access", false)) {
            is_permision = true;
            img_access.setImageResource(R.drawable.on_button);
        } else {
            is_permision = false;
            img_access.setImageResource(R.drawable.off_button);
        }

        // Both branches open the system notification-listener settings and only flip the local
        // image; when the user returns, onResume redraws the switch from the real access state.
        img_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_permision) {
                    is_permision = false;
                    img_access.setImageResource(R.drawable.off_button);
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                } else {
                    is_permision = true;
                    img_access.setImageResource(R.drawable.on_button);
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        img_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d_permission.dismiss();
            }
        });


        img_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d_permission.show();
            }
        });

        img_sensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main_Activity.this, TestSensor_Activity.class);
                startActivity(intent);

            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main_Activity.this, Setting_Activity.class);
                startActivity(intent);

            }
        });

        // Reads the raw secure setting, which can be null when no listener is enabled; a substring
        // match on the package name counts as granted, otherwise the dialog is shown on every
        // create.
        String notificationListeners = Settings.Secure.getString(Main_Activity.this.getContentResolver(), "enabled_notification_listeners");

        if (notificationListeners != null && notificationListeners.contains(getPackageName())) {
            is_permision = true;
            // Only true is written here; the false case is stored by onResume.
            editor.putBoolean("access", true);
            editor.commit();
        } else {
            d_permission.show();
        }

        // The handler must exist before handleButtonClicked runs, because that method calls it
        // through this field.
        mRequestPermissionHandler = new RequestPermission_Handler();
        handleButtonClicked();

        // A missing key reads as false, so on first launch every toggle starts off.
        if (!pref.getBoolean("img_1", false)) {
            isButton1On = false;
            img_1.setImageResource(R.drawable.off_button);
        } else {
            isButton1On = true;
            img_1.setImageResource(R.drawable.on_button);
        }

        if (!pref.getBoolean("img_2", false)) {
            isButton2On = false;
            img_2.setImageResource(R.drawable.off_button);
        } else {
            isButton2On = true;
            img_2.setImageResource(R.drawable.on_button);
        }

        if (!pref.getBoolean("img_3", false)) {
            isButton3On = false;
            img_3.setImageResource(R.drawable.off_button);
        } else {
            isButton3On = true;
            img_3.setImageResource(R.drawable.on_button);
        }

        if (!pref.getBoolean("img_5", false)) {
            isButton5On = false;
            img_5.setImageResource(R.drawable.off_button);
        } else {
            isButton5On = true;
            img_5.setImageResource(R.drawable.on_button);
        }

        if (!pref.getBoolean("img_6", false)) {
            isButton6On = false;
            img_6.setImageResource(R.drawable.off_button);
        } else {
            isButton6On = true;
            img_6.setImageResource(R.drawable.on_button);
        }

        // Each toggle listener uses commit, which writes the preference synchronously on the main
        // thread before the click returns.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButton1On) {
                    isButton1On = true;
                    img_1.setImageResource(R.drawable.on_button);

                    editor.putBoolean("img_1", true);
                    editor.commit();

                } else {
                    isButton1On = false;
                    img_1.setImageResource(R.drawable.off_button);

                    editor.putBoolean("img_1", false);
                    editor.commit();
                }
            }
        });

        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButton2On) {
                    isButton2On = true;
                    img_2.setImageResource(R.drawable.on_button);

                    editor.putBoolean("img_2", true);
                    editor.commit();


                } else {
                    isButton2On = false;
                    img_2.setImageResource(R.drawable.off_button);

                    editor.putBoolean("img_2", false);
                    editor.commit();
                }
            }
        });

        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButton3On) {
                    isButton3On = true;
                    img_3.setImageResource(R.drawable.on_button);

                    editor.putBoolean("img_3", true);
                    editor.commit();

                } else {
                    isButton3On = false;
                    img_3.setImageResource(R.drawable.off_button);

                    editor.putBoolean("img_3", false);
                    editor.commit();
                }
            }
        });

        img_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButton5On) {
                    isButton5On = true;
                    img_5.setImageResource(R.drawable.on_button);

                    editor.putBoolean("img_5", true);
                    editor.commit();

                } else {
                    isButton5On = false;
                    img_5.setImageResource(R.drawable.off_button);

                    editor.putBoolean("img_5", false);
                    editor.commit();
                }
            }
        });

        img_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButton6On) {
                    isButton6On = true;
                    img_6.setImageResource(R.drawable.on_button);

                    editor.putBoolean("img_6", true);
                    editor.commit();

                    // No words stored yet: open settings to enter them
                    Set<String> word_set = pref.getStringSet("list", null);
                    if (word_set == null) {
                        Intent intent = new Intent(Main_Activity.this, Setting_Activity.class);
                        startActivity(intent);
                    }

                } else {
                    isButton6On = false;
                    img_6.setImageResource(R.drawable.off_button);

                    editor.putBoolean("img_6", false);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Passed to the handler with the request and returned by the system in
     * onRequestPermissionsResult, so the handler can match the result.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    private RequestPermission_Handler mRequestPermissionHandler;
    ConnectionDetector cd;
    RelativeLayout rl_ad;

    private void handleButtonClicked() {
        // Both callbacks are empty, so granting or denying does not change this screen.
        mRequestPermissionHandler.requestPermission(this, permisions, MY_PERMISSIONS_REQUEST_CODE, new RequestPermission_Handler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the handler can look at the request code and call the listener given in
        // handleButtonClicked.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Instance initializers run when the object is constructed, before onCreate, so this array is
     * already set when handleButtonClicked reads it.
     */
    String[] permisions = {Manifest.permission.MODIFY_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();

        // Checked on every resume because the user may have changed access in the settings screen
        // opened from img_access or the dialog.
        if (isNotificationAccessGiven()) {
            is_permision = true;
            img_access.setImageResource(R.drawable.on_button);
            editor.putBoolean("access", true);
            editor.commit();
        } else {
            is_permision = false;
            img_access.setImageResource(R.drawable.off_button);
            editor.putBoolean("access", false);
            editor.commit();
            // Shown on every resume while access is missing.
            Toast.makeText(Main_Activity.this, getResources().getString(R.string.permission_denied), 100).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    public boolean isNotificationAccessGiven() {
        boolean isAccess = false;
        // Returns the package names of the enabled notification listeners; an empty set leaves
        // isAccess false.
        Set<String> s = NotificationManagerCompat.getEnabledListenerPackages(this);
        for (String s1 : s) {
            // A substring match, not an equality test; the loop does not stop early, but once any
            // entry matches the result stays true.
            if (s1.contains(getPackageName())) {
                isAccess = true;
            }
        }
        return isAccess;
    }

    @Override
    public void onBackPressed() {
        // Only the default behavior, which finishes this activity; onPause then releases the wake
        // lock.
        super.onBackPressed();

    }
}
