/*
 * Shows the splash layout, calls a_2.I and VideoProcessor.init with this activity, then posts a
 * SplashRunnable to run on the main thread after 500 ms.
 */
package com.telmerex.motionblur;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import c.d.b.c.a_2;
import core.ui.helpers.SplashRunnable;
import core.ui.helpers.video.VideoProcessor;

public class SplashActivity extends AppCompatActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        a_2.I(this);
        VideoProcessor.init(this);
        Handler handler = new Handler();
        handler.postDelayed(new SplashRunnable(this), 500);
    }
}
