/*
 * Plays the local file named by the "videoPath" extra in a video view with standard media
 * controls, starting at once; back simply closes the screen.
 */
package com.telmerex.motionblur;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class FPlayerActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fplayer);
        String videoPath = getIntent().getExtras().getString("videoPath");

        // The extra is treated as a filesystem path and wrapped as a file URI, not parsed as a
        // URI.
        Uri videoUri = Uri.fromFile(new File(videoPath));
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(videoUri);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
