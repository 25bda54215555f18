/*
 * Main menu screen reached from the splash ad screen, showing a native ad and three image buttons
 * to start, rate and share. Start goes to Main_Activity through Intertial_44.AdShowQue when
 * online, and through a direct Intent when offline, in the same way as Splash_sc_ad.callHome. Back
 * opens DialogActivity instead of leaving. onResume closes this screen when either static Datas
 * flag reports a return from that dialog, clearing the flag first. Each resume also passes the
 * launcher icon and app name to AppRater.app_launched.
 */
package com.ixvibex.autoearpickup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.app_advertise.AddUtils_1.All_Banner_Data;
import com.example.app_advertise.AddUtils_1.Click_advertise;
import com.example.app_advertise.AddUtils_1.ConnectionDetector;
import com.example.app_advertise.AddUtils_1.Datas;
import com.example.app_advertise.AddUtils_1.DialogActivity;
import com.example.app_advertise.AddUtils_1.Intertial_44;
import com.example.app_advertise.AddUtils_1.Native_11;
import com.example.rate_lib.AppRater;

public class StartActivity extends AppCompatActivity {

    ImageView start, rate, share;

    ConnectionDetector cd;
    RelativeLayout rl_ad;

    FrameLayout native_add,mainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mainContainer=findViewById(R.id.MainContainer);

        native_add=findViewById(R.id.native_add);
        cd = new ConnectionDetector(this);

        rl_ad = findViewById(R.id.rl_ad);

        All_Banner_Data.ads_count_native = Click_advertise.splashsc_sd_native;
        new Native_11(0, this, rl_ad, rl_ad, All_Banner_Data.ads_count_native,true);

        start = findViewById(R.id.start);
        rate = findViewById(R.id.rate);
        share = findViewById(R.id.share);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppRater.goes runs on every Start tap, before the online or offline branch is
                // chosen.
                AppRater.goes();
                All_Banner_Data.ads_count_Inter = Click_advertise.splash_sc_ad_inter;
                if (cd.isConnectingToInternet()) {
                    Intertial_44.AdShowQue(0, StartActivity.this,StartActivity.this,Main_Activity.class,"", All_Banner_Data.ads_count_Inter);
                }else {
                    Intent intent = new Intent(StartActivity.this, Main_Activity.class);

                    // Starts Main_Activity only when some component resolves the intent, so the
                    // offline path does nothing rather than throw if none does.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String text="\nDownload and Watch This App\n\n";
                // The store link uses a fixed package string, not getPackageName, so it keeps
                // pointing at that id even if the application id changes.
                String link="https://play.google.com/store/apps/details?id="+"com.ixvibex.autoearpickup"+"\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, text+link);
                startActivity(Intent.createChooser(intent, "choose one"));

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRater.rate(StartActivity.this);
            }
        });


    }


    @Override
    public void onBackPressed() {
                // Leaves out the super call, so Back never closes this screen directly;
                // DialogActivity's outcome reaches onResume through the Datas flags.
                startActivity(new Intent(this,DialogActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is reset before finish so that a later instance is not closed by a stale
        // static value; either flag on its own closes the screen.
        if (Datas.is_from_dialog_back) {
            Datas.is_from_dialog_back = false;
            AppRater.dismiss();
            finish();
        }
        if (Datas.is_from_back) {
            Datas.is_from_back = false;
            AppRater.dismiss();
            finish();
        }
        // Neither branch returns early, so app_launched still runs on a resume that has just
        // requested finish.
        AppRater.app_launched(StartActivity.this,getResources().getDrawable(R.mipmap.ic_launcher),getResources().getString(R.string.app_name));

    }
}
