/*
 * Shows a full-screen, portrait ad screen with a banner and a native ad, and leads to
 * StartActivity when the user taps Skip or presses Back. onCreate first shows the pending
 * interstitial if advertise_constants.adname matches Fb_Inter. It then fills rl_b_ad through
 * Addbind and rl_ad through Native_11. callHome goes to StartActivity through
 * Intertial_44.AdShowQue when the ConnectionDetector reports a connection, and through a direct
 * Intent otherwise. It then sets the static is_activity_changed flag, which onResume reads and
 * clears to close this screen when the user comes back.
 */
package com.ixvibex.autoearpickup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.example.app_advertise.AddUtils_1.All_Banner_Data;
import com.example.app_advertise.AddUtils_1.Banner_11;
import com.example.app_advertise.AddUtils_1.Click_advertise;
import com.example.app_advertise.AddUtils_1.ConnectionDetector;
import com.example.app_advertise.AddUtils_1.Intertial_44;
import com.example.app_advertise.AddUtils_1.Native_11;
import com.example.app_advertise.AddUtils_1.advertise_constants;

public class Splash_sc_ad extends AppCompatActivity {

    RelativeLayout rl_ad, rl_b_ad;
    Button btn_skip;

    ConnectionDetector cd;
    LinearLayout.LayoutParams ll;

    /**
     * Copies the goal_banner count into the shared static All_Banner_Data.ads_count_BANNER and
     * passes that same static value to Banner_11 for the rl_b_ad layout.
     */
    private void Addbind() {
        RelativeLayout layout = findViewById(R.id.rl_b_ad);
        All_Banner_Data.ads_count_BANNER = Click_advertise.goal_banner;
        new Banner_11(0, Splash_sc_ad.this, layout, All_Banner_Data.ads_count_BANNER);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView, because Android throws if a window
        // feature is requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //set Full Screen
        setContentView(R.layout.activity_splash_sc_ad);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cd = new ConnectionDetector(this);
        if (advertise_constants.adname.equalsIgnoreCase(advertise_constants.Fb_Inter)) {
            Intertial_44.FbInterstitialAd.show();
            // Overwriting adname lets the pending interstitial show only once; a later onCreate of
            // this screen skips it unless adname is set back to Fb_Inter elsewhere.
            advertise_constants.adname = "b";
        }
        Addbind();
        rl_ad = findViewById(R.id.rl_ad);
        btn_skip = findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHome();
            }
        });

        rl_b_ad = findViewById(R.id.rl_b_ad);

        // The native count comes from splashsc_sd_native, the same value that StartActivity and
        // TestSensor_Activity load before creating their own Native_11.
        All_Banner_Data.ads_count_native = Click_advertise.splashsc_sd_native;
        new Native_11(0, this, rl_ad, rl_ad, All_Banner_Data.ads_count_native,true);
    }




    /**
     * Opens StartActivity, through the interstitial queue when online and directly when offline.
     * The changed flag is set unless this screen is already finishing (Back), so onResume
     * finishes it when the user comes back and a later launch is not closed by a stale flag.
     */
    public void callHome() {
        All_Banner_Data.ads_count_Inter = Click_advertise.splash_sc_ad_inter;
        if (cd.isConnectingToInternet()) {
            Intertial_44.AdShowQue(0, Splash_sc_ad.this,Splash_sc_ad.this,StartActivity.class,"", All_Banner_Data.ads_count_Inter);
        }else {
            Intent intent = new Intent(Splash_sc_ad.this, StartActivity.class);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        advertise_constants.is_activity_changed = !isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached when the user returns after Skip: callHome left the flag true, so this screen
        // closes instead of staying under StartActivity. The flag is cleared after finish because
        // it is shared across instances.
        if (advertise_constants.is_activity_changed) {
            finish();
            advertise_constants.is_activity_changed = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The default Back handling runs first and finishes this screen, so callHome opens
        // StartActivity while this screen closes and leaves the flag false.
        super.onBackPressed();
        callHome();

    }
}
