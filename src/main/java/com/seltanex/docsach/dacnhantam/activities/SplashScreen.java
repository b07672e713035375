package com.seltanex.docsach.dacnhantam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltanex.docsach.dacnhantam.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash that moves on to StartActivity once, triggered by whichever comes first: the timer, the
 * ad closing, or the ad failing to load.
 */
public class SplashScreen extends AppCompatActivity {
    Timer timer;
    /**
     * Guards against starting StartActivity twice, since several paths can lead there.
     */
    private boolean launched = false;
    private int elapsed = 0;
    /**
     * Set once the screen has left the foreground, so a late-loading ad is not shown then.
     */
    private boolean paused = false;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        timer = new Timer();

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Create ad request.
        adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Moves on once the ad is closed.
                launchMain();
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (!paused) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                launchMain();
            }
        });

        // Wait about 1 second (10 ticks of 100 ms) before moving on.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task first runs at 0 ms and then every 100 ms. Ticks 0 to 9 only count, so
                // the launch happens on the eleventh tick, about 1000 ms in.
                if (elapsed < 10) {
                    elapsed++;
                } else {
                    timer.cancel();
                    // Launch main screen. launchMain is synchronized, so the timer thread and the ad
                    // callbacks on the main thread check and set launched under the same lock.
                    launchMain();
                }
            }
        }, 0, 100);
    }

    @Override
    protected void onPause() {
        // A cancelled java.util.Timer cannot be rescheduled. After a pause, only the ad or
        // onResume can move the screen on.
        timer.cancel();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Coming back with no ad to show moves straight on.
            if (paused) {
                launchMain();
            }
        }
    }

    private synchronized void launchMain() {
        if (launched) return;
        launched = true;
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
