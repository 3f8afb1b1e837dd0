package core.ui.helpers;

import android.view.View;

import com.telmerex.motionblur.ExportActivity;

/**
 * Shows the finished export: the time it took and the exported video.
 */
public class ExportDoneRunnable implements Runnable {
    public final ExportActivity activity;

    public ExportDoneRunnable(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.removeCallbacks(activity.elapsedTimer);
        activity.idle = true;
        activity.seekOnResume = true;
        activity.progressLayout.setVisibility(View.GONE);
        activity.successLayout.setVisibility(View.VISIBLE);
        // formatTime gives HH:MM:SS, so a run under a second shows 00:00:00.
        activity.finishedAtText.setText(activity.formatTime(activity.elapsedMillis));
        // The folder and the name are joined without a separator, so newVideoPath must end with
        // one.
        activity.videoView.setVideoPath(activity.newVideoPath + activity.videoName);
        // Seeking to 1 ms draws the first frame, as onResume does.
        activity.videoView.seekTo(1);
    }
}
