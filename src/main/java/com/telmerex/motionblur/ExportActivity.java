/*
 * Shows an export screen that first copies the chosen video from a content URI into a private temp
 * folder, then runs the given command array as a background task and shows progress, elapsed and
 * remaining time. onCreate reads the intent extras and starts the copy on a thread pool. When the
 * copy completes, copyVideoToTemp posts startExport to the main thread, which starts the task, the
 * five-second elapsed timer and the log and statistics callbacks. updateProgress turns one
 * statistics line into the bar, percentage and time texts. While not idle, back asks for
 * confirmation, and onDestroy cancels and deletes the output when b_2.a() is non-empty.
 */
package com.telmerex.motionblur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import c.b.a.a_2;
import c.b.a.b_2;

import core.ui.helpers.CancelListener;
import core.ui.helpers.ExitListener;
import core.ui.helpers.ExportCallback;
import core.ui.helpers.ExportDoneRunnable;
import core.ui.helpers.LogCallback;
import core.ui.helpers.ScreenSwitchListener;
import core.ui.helpers.StatisticsCallback;
import core.ui.helpers.video.VideoProcessor;

import com.arthenica.mobileffmpeg.Config;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExportActivity extends AppCompatActivity {

    public static final int IDLE_STATE = 0;
    /**
     * Advanced by 5000 after each tick's text is set, so the text lags one tick: the first tick,
     * five seconds after startExport, shows 00:00:00.
     */
    public int elapsedMillis;
    public String[] commandArgs;
    public String videoName;
    public String newVideoPath;
    public String extension;
    /**
     * Milliseconds of output processed so far, compared against videoDuration; updateProgress
     * clamps it to videoDuration near the end.
     */
    public int currentProgress;
    /**
     * Read from the "videoDuration" extra, defaulting to 0 when absent, and treated as
     * milliseconds by formatTime and the progress bar.
     */
    public int videoDuration;

    /**
     * Stays true until startExport; while false, onBackPressed shows a confirmation dialog instead
     * of closing.
     */
    public boolean idle = true;
    /**
     * When true, onResume seeks the video view to 1 ms; startExport clears it.
     */
    public boolean seekOnResume;
    public boolean inForeground = true;

    public ConstraintLayout progressLayout;
    public ConstraintLayout successLayout;
    public ConstraintLayout failedLayout;

    public ProgressBar progressBar;
    public TextView remainingTimeText;
    public TextView elapsedTimeText;
    public TextView renderedText;
    public TextView percentText;
    public TextView finishedAtText;
    public TextView errorText;
    public VideoView videoView;
    public ImageView backgroundImage;
    public SwitchMaterial screenSwitch;

    public VideoProcessor videoProcessor;

    public Activity activityContext;

    public final Handler handler = new Handler();
    public boolean sessionStarted;
    /**
     * When set, onResume shows confirmDialog again, so confirmDialog must already exist at that
     * point.
     */
    public boolean dialogPending;

    public AdRequest adRequest;
    public AdView adView;

    public AlertDialog confirmDialog;

    public final Runnable elapsedTimer = new Runnable() {
        @Override
        public void run() {
            elapsedTimeText.setText(formatTime(elapsedMillis));
            elapsedMillis += 5000;
            // Once b_2.a() is non-empty, sessionStarted stays true; nothing here resets it.
            if (b_2.a().size() != 0) {
                sessionStarted = true;
            }
            // Reposts itself every five seconds until the callbacks are removed from handler.
            handler.postDelayed(this, 5000);
        }
    };

    @SuppressLint("SetTextI18n")
    public void updateProgress(String statistic) {
        long total = videoDuration;
        String remainingTime;
        // Lines without "speed" leave no estimate, so the calculating text is used instead.
        if (statistic.contains("speed")) {
            long current = currentProgress;
            // The speed is the text between the last '=' and the last 'x', so "speed=2.5x" gives
            // 2.5.
            int speedStartIndex = statistic.lastIndexOf("=") + 1;
            int speedEndIndex = statistic.lastIndexOf("x");
            String speedText = statistic.substring(speedStartIndex, speedEndIndex);
            total = Math.round(total);
            float speed = Float.parseFloat(speedText);
            // Remaining time is the unprocessed span divided by speed: total 60000, current 20000
            // and speed 2.0 give 20000 ms, shown as 00:20.
            long remainingMillis = Math.round(((total - current) / speed));
            long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis));
            // Hours are shown only when the estimate is at least one hour.
            if (hours > 0) {
                remainingTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                remainingTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            }
            Log.d("getRemainingTime", "EstimateTime -> " + remainingTime);
        } else {
            remainingTime = getString(R.string.calculando);
        }
        // A speed of zero rounds to Integer.MAX_VALUE milliseconds
        if (!remainingTime.equals("596:31:23")) {
            // Before any percentage is shown and without an estimate, the starting text replaces
            // the calculating text.
            if (percentText.getText().equals("0%") && remainingTime.equals(getString(R.string.calculando))) {
                remainingTimeText.setText(getString(R.string.iniciando));
            } else if (currentProgress > videoDuration - 150) {
                remainingTimeText.setText("00:00");
                percentText.setText("100%");
                progressBar.setProgress(videoDuration);
                // The bar, percentage and rendered time below then show the end too.
                currentProgress = videoDuration;
            } else {
                remainingTimeText.setText(remainingTime);
            }
        } else {
            remainingTimeText.setText(getString(R.string.iniciando));
        }
        // The maximum is reset on each call so the bar always measures against videoDuration.
        progressBar.setMax(videoDuration);
        progressBar.setProgress(currentProgress);
        // The percentage truncates: 20000 of 60000 ms gives 33.3, shown as 33%.
        float percent = (float) currentProgress / videoDuration;
        percent *= 100;
        percentText.setText((int) percent + "%");
        renderedText.setText(formatTime(currentProgress) + "/" + formatTime(videoDuration));
    }

    public void back(View view) {
        finish();
    }

    public void onPause() {
        super.onPause();
        inForeground = false;
        if(adView != null) {
            adView.pause();
        }
    }

    /**
     * Restores foreground state, reshows a pending confirmation dialog and resumes the ad view
     * that onPause paused.
     */
    public void onResume() {
        super.onResume();
        inForeground = true;
        if(dialogPending) {
            confirmDialog.show();
        }
        if (seekOnResume) {
            videoView.seekTo(1);
        }
        if(adView != null) {
            adView.resume();
        }
    }

    /**
     * The output path is a plain concatenation, so newVideoPath must already end with a separator.
     */
    public void videoStart(View view) {
        Intent intent = new Intent(getApplicationContext(), FPlayerActivity.class);
        intent.putExtra("videoPath", newVideoPath + videoName);
        startActivity(intent);
    }
    public void voltar(View view) {finish();}

    public void onBackPressed() {
        if (!idle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.temCerteza)
                    .setMessage(R.string.temCerteza2)
                    .setPositiveButton(R.string.voltar, new ExitListener(this))
                    .setNegativeButton(R.string.cancelar, CancelListener.INSTANCE);
            // Kept in a field so onResume can show the same dialog again.
            confirmDialog = builder.create();
            confirmDialog.show();
        } else {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        // The ad is loaded and paused at once; onResume resumes it when the screen becomes
        // visible.
        adView.loadAd(adRequest);

        if(adView != null) {
            adView.pause();
        }
        activityContext = this;
        progressLayout = findViewById(R.id.progressoLayout);
        successLayout = findViewById(R.id.sucessoLayout);
        failedLayout = findViewById(R.id.falhouLayout);
        progressBar = findViewById(R.id.barProgresso);
        remainingTimeText = findViewById(R.id.tempoRestante);
        elapsedTimeText = findViewById(R.id.tempoDecorrido);
        renderedText = findViewById(R.id.renderizado);
        percentText = findViewById(R.id.porcentagem);
        errorText = findViewById(R.id.erroTxt);
        videoView = findViewById(R.id.videoView);
        backgroundImage = findViewById(R.id.background);
        finishedAtText = findViewById(R.id.terminouem);
        screenSwitch = findViewById(R.id.tela);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The intent must carry these extras; getExtras would otherwise return null here.
        String videoPath = extras.getString("videoPath");
        Uri uri = Uri.parse(videoPath);
        newVideoPath = extras.getString("newVideoPath");
        videoName = extras.getString("videoName");
        extension = extras.getString("extensão");
        videoDuration = extras.getInt("videoDuration");
        commandArgs = extras.getStringArray("comando");
        String videoTempName = extras.getString("atualVideoName");

        // The temp folder sits under the app's external files directory, next to other app-private
        // data.
        File location = new File(getExternalFilesDir(null), ".tempfiles");
        // Only a toast is shown when the folder cannot be created; the copy below still runs and
        // then fails into the error panel.
        if ((!location.exists() && !location.mkdir()) && !location.mkdirs()) {
            Toast.makeText(
                    getApplicationContext(),
                    "Falha ao criar diretório .tempfiles",
                    Toast.LENGTH_LONG).show();
        }
        // Temp file path is the folder path plus "/" plus the "atualVideoName" extra.
        final String videoTempFile = location.getAbsolutePath() + "/" + videoTempName;
        // The copy runs off the main thread and copyVideoToTemp starts the export once it is
        // complete; a failed copy is shown as a failed export.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                copyVideoToTemp(uri, new File(videoTempFile));
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    errorText.setText(e.toString());
                    failedLayout.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Copies the content URI byte by byte into the temp file, 1 KB at a time, until read reports
     * no more data. It is called off the main thread.
     */
    public void copyVideoToTemp(Uri uri, File file) throws IOException {
        // Try-with-resources closes the output, input and descriptor in reverse order, even when a
        // read or write throws.
        try (ParcelFileDescriptor descriptor = getApplicationContext()
                .getContentResolver()
                .openFileDescriptor(uri, "r");
             InputStream inputStream = new FileInputStream(descriptor.getFileDescriptor());
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // FileInputStream.read returns -1 at end of data, which ends the loop; the last
            // partial chunk is written with its real length.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        // The export starts only after a complete copy, on the main thread, unless the screen
        // was left meanwhile.
        videoProcessor = new VideoProcessor(this);
        runOnUiThread(() -> {
            if (!isFinishing()) startExport();
        });
    }

    @SuppressLint("SetTextI18n")
    public void startExport() {
        // The switch gets its listener only once the export starts.
        screenSwitch.setOnCheckedChangeListener(new ScreenSwitchListener(this));
        backgroundImage.setImageResource(R.drawable.background);
        progressLayout.setVisibility(View.VISIBLE);
        // From here on back presses ask for confirmation.
        idle = false;
        seekOnResume = false;
        // The first elapsed tick fires five seconds after start.
        handler.postDelayed(elapsedTimer, 5000);
        ExportCallback exportCallback = new ExportCallback(this);
        // Each start takes the next value of the shared counter as its execution id.
        long executionId = b_2.a.incrementAndGet();
        a_2 ffmpegTask = new a_2(executionId, commandArgs, exportCallback);
        ffmpegTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Config.c(5);
        Config.a = new LogCallback(this);
        Config.c_4 = new StatisticsCallback(this);
    }

    /**
     * Safe to call from any thread, since the done handling is posted to the main thread.
     */
    public void notifyExportDone() {
        runOnUiThread(new ExportDoneRunnable(this));
    }

    public void deleteOutput(boolean displayMessage) {
        File output = new File(newVideoPath + videoName);
        // The deleted path is the output file, newVideoPath + videoName; the toast appears only
        // when a file was actually removed.
        boolean deleted = output.delete();
        if (displayMessage && deleted) {
            Toast.makeText(getApplicationContext(), R.string.cancelado, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With b_2.a() non-empty, the native task is cancelled, the partial output deleted
        // silently and VideoProcessor reinitialised before the ad view is torn down.
        if (b_2.a().size() != 0) {
            Config.nativeFFmpegCancel(0L);
            deleteOutput(false);
            VideoProcessor.init(this);
            finish();
        }
        // Releases the ad view's children and resources as the screen goes away.
        if(adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * Always prints hours, minutes and seconds within their units: 3725000 ms gives 01:02:05.
     */
    public String formatTime(int time) {
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }
}
