/*
 * Live readout of the accelerometer and proximity sensor, shown under a native ad while a full
 * wake lock keeps the screen on. onCreate binds the views, creates the wake lock and registers
 * this activity for both sensors at game rate. onSensorChanged then writes formatted values into
 * the two text views. The wake lock is acquired in onResume and released in onPause, so it is held
 * only while the screen is in the foreground. The sensor listener stays registered until onDestroy
 * removes it.
 */
package com.ixvibex.autoearpickup;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.app_advertise.AddUtils_1.All_Banner_Data;
import com.example.app_advertise.AddUtils_1.Click_advertise;
import com.example.app_advertise.AddUtils_1.ConnectionDetector;
import com.example.app_advertise.AddUtils_1.Native_11;

public class TestSensor_Activity extends AppCompatActivity
        implements SensorEventListener {

    TextView tv_accelometer_value, tv_proximity_value;

    Sensor proximity_sensor=null;
    PowerManager.WakeLock screenWakeLock;

    double val_x,val_y,val_z;
    int val_proximity;

    SensorManager s_manager;
    Sensor accelometer_sensor;
    RelativeLayout rl_ad;
    ConnectionDetector cd;
    FrameLayout native_add,mainContainer;

    /**
     * True between onPause and the next onResume.
     */
    public boolean isPause=false;

    @Override
    public void onPause() {
        isPause=true;
        // Each release pairs with the acquire in onResume; wake locks are reference-counted by
        // default, so the two calls must stay balanced for the screen to turn off normally.
        screenWakeLock.release();
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
        isPause=false;
        // onCreate always runs before the first onResume, so the wake lock exists here. It is
        // acquired again on every resume and released in onPause.
        screenWakeLock.acquire();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sensor);

        native_add=findViewById(R.id.native_add);
        mainContainer=findViewById(R.id.MainContainer);

        cd = new ConnectionDetector(this);

        rl_ad = findViewById(R.id.rl_ad);

        All_Banner_Data.ads_count_native = Click_advertise.splashsc_sd_native;
        new Native_11(0, this, rl_ad, rl_ad, All_Banner_Data.ads_count_native,true);
        tv_accelometer_value = findViewById(R.id.tv_accelometer_value);

        tv_proximity_value = findViewById(R.id.tv_proximity_value);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard backlight at full brightness; here the lock
        // is only created, and onResume acquires it.
        screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        s_manager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        accelometer_sensor = s_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximity_sensor = s_manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) ;

        // Until the first proximity event arrives, the label shows the sensor's maximum range
        // truncated to whole centimetres; without the sensor it keeps its layout text.
        if (proximity_sensor != null) {
            int maxRange = (int) proximity_sensor.getMaximumRange();
            tv_proximity_value.setText("d = "+maxRange + " cm");
        }



        // Registered once in onCreate and removed only in onDestroy, so events keep arriving while
        // the activity is paused.
        s_manager.registerListener(this, accelometer_sensor, SensorManager.SENSOR_DELAY_GAME);

        s_manager.registerListener(this, proximity_sensor , SensorManager.SENSOR_DELAY_GAME);

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ){
            // round each axis to two decimals
            val_x = Math.round(sensorEvent.values[0] * 100.0) / 100.0;
            // Example: a raw 9.8066 becomes 980.66, rounds to 981 and divides back to 9.81.
            val_y = Math.round(sensorEvent.values[1] * 100.0) / 100.0;
            val_z = Math.round(sensorEvent.values[2] * 100.0) / 100.0;
            tv_accelometer_value.setText("x = "+val_x + " m/s2 \n"+"y = "+val_y + " m/s2 \n"+"z = "+val_z + " m/s2");
        }
        // Each event carries a single sensor type, so at most one of the two branches runs per
        // event.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // The cast truncates toward zero, so a reading of 4.9 shows as 4 cm.
            val_proximity = (int) sensorEvent.values[0];
            tv_proximity_value.setText("d = "+val_proximity + " cm");


        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onDestroy() {
        // Removes this listener from every sensor it was registered for, which covers both
        // registrations made in onCreate.
        s_manager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
