/*
 * Settings screen where the user picks a shake sensitivity on a seek bar and types three words,
 * both kept in the "AutoEar" shared preferences. onCreate loads a native ad into rl_ad, restores
 * the saved words and sensitivity, and passes the sensitivity to a SensorEvent_Detector. Seek bar
 * changes are saved at once, while the words are written only when the user presses back. A full
 * wake lock keeps the screen on from onResume to onPause, so onCreate must create it before
 * onResume runs.
 */
package com.ixvibex.autoearpickup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.app_advertise.AddUtils_1.All_Banner_Data;
import com.example.app_advertise.AddUtils_1.Click_advertise;
import com.example.app_advertise.AddUtils_1.ConnectionDetector;
import com.example.app_advertise.AddUtils_1.Native_11;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Setting_Activity extends AppCompatActivity implements SensorEvent_Detector.Listener{

    SeekBar seek_shake;
    TextView tv_shake;
    SensorEvent_Detector detector;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    PowerManager.WakeLock wakeLock;
    RelativeLayout rl_ad;
    ConnectionDetector cd;

    List<String> words;
    EditText et_1,et_2,et_3;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the release in onPause; the lock exists because onCreate always runs before
        // the first onResume.
        wakeLock.acquire();

    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FrameLayout frameLayout = findViewById(R.id.native_add);
        FrameLayout nativeAdContainer = findViewById(R.id.MainContainer);

        cd=new ConnectionDetector(this);
        rl_ad = findViewById(R.id.rl_ad);

        // The count is set before Native_11 is built, because the constructor receives it as an
        // argument.
        All_Banner_Data.ads_count_native = Click_advertise.splashsc_sd_native;

        new Native_11(0, this, rl_ad, rl_ad,All_Banner_Data.ads_count_native, true);
        seek_shake = findViewById(R.id.seek_shake);
        tv_shake = findViewById(R.id.tv_shake);
        et_1=findViewById(R.id.et_1);
        et_2=findViewById(R.id.et_2);
        et_3=findViewById(R.id.et_3);

        // Wake lock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNjfdhotDimScreen");
        // Progress runs from 0 to 5 and maps to sensitivity by adding 10, so 1..5 becomes 11..15.
        seek_shake.setMax(5);
        seek_shake.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar));
        words=new ArrayList<>();

        detector = new SensorEvent_Detector(this);
        pref=getSharedPreferences("AutoEar",MODE_PRIVATE);
        editor = pref.edit();

        words.clear();
        // The words come back from a HashSet, so their order can differ from the order they were
        // typed in the fields.
        Set<String> set = pref.getStringSet("list", null);
        if (set != null) {
            words=new ArrayList<String>(set);

            if (words.size()!=0) {
                // Fields are filled only when exactly three words were stored; duplicates that
                // collapsed in the set leave all three empty.
                if (words.size()==3){
                    et_1.setText(words.get(0));
                    et_2.setText(words.get(1));
                    et_3.setText(words.get(2));
                }
                Log.e("sample", "" + words.size());
            }
        }
        // A stored 0 means no sensitivity was ever saved, so the defaults apply: progress 3, shown
        // and applied as 13. A saved 14 restores progress 4.
        int position = pref.getInt("shake", 0);
        if(position == 0)
        {
            seek_shake.setProgress(3);
            tv_shake.setText(String.valueOf(13));
            detector.setSensitivity(13);
            detector.getSensitivity();
        }
        else {
            seek_shake.setProgress(position-10);
            tv_shake.setText(String.valueOf(position));
            detector.setSensitivity(position);
            detector.getSensitivity();
        }

        seek_shake.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               // Progress 0 is ignored, so 10 is never stored and 0 stays free to mean "unset".
               if (i != 0){
                    int prog = i+10;

                    tv_shake.setText(String.valueOf(prog));
                    detector.setSensitivity(prog);
                    detector.getSensitivity();
                   Log.e("sens",""+prog);

                    editor.putInt("shake", prog);
                    // commit writes synchronously, so the value is on disk before the next drag
                    // event.
                    editor.commit();
               }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The activity starts finishing here, but the save below still runs in this call.
        super.onBackPressed();
        Set<String> set = pref.getStringSet("list", null);
        if(set!=null) {

            words = new ArrayList<String>(set);

            // The toast appears only when all three fields are empty; if just one or two are
            // empty, empty strings are stored. Words typed as "A", "a", "b" become a set of two,
            // which onCreate will not restore.
            if (et_1.getText().toString().equals("") && et_2.getText().toString().equals("") && et_3.getText().toString().equals("")) {
                Toast.makeText(this, "Please enter 3 words", 100).show();
            } else {
                words.clear();
                words.add(et_1.getText().toString().toLowerCase());
                words.add(et_2.getText().toString().toLowerCase());
                words.add(et_3.getText().toString().toLowerCase());
                HashSet<String> listString = new HashSet<String>();
                listString.addAll(words);
                editor.putStringSet("list", listString);
                editor.commit();
            }
            Log.e("ifsample",""+words.size());
        }
        else
        if (words.size()==0){

            if (et_1.getText().toString().equals("") && et_2.getText().toString().equals("") && et_3.getText().toString().equals("")) {
                Toast.makeText(this, "Please enter 3 words", 100).show();
            } else {
                words.clear();
                words.add(et_1.getText().toString().toLowerCase());
                words.add(et_2.getText().toString().toLowerCase());
                words.add(et_3.getText().toString().toLowerCase());
                HashSet<String> listString = new HashSet<String>();
                listString.addAll(words);
                editor.putStringSet("list", listString);
                editor.commit();
            }
            Log.e("ifsample",""+words.size());
        }else {
            Log.e("back_else",""+words.size());
        }
    }

    @Override
    public void hearShake() {

    }
}
