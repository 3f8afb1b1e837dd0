package core.ui.helpers;

import android.view.View;

import c.b.a.a_2;

import com.telmerex.motionblur.ExportActivity;

/**
 * Gets FFmpeg's exit code on the main thread: 0 is a finished export, anything else a failure,
 * whose explanation LogCallback has already put in erroTxt.
 */
public class ExportCallback implements a_2.Callback {
    public final ExportActivity activity;

    public ExportCallback(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        // Only 0 counts as success. Every non-zero code, whatever its cause, shows the failure
        // layout.
        if (returnCode == 0) {
            activity.notifyExportDone();
            return;
        }
        // Stops the elapsed-time updates and marks the screen idle, as ExportDoneRunnable does on
        // success.
        activity.handler.removeCallbacks(activity.elapsedTimer);
        activity.idle = true;
        activity.progressLayout.setVisibility(View.GONE);
        activity.failedLayout.setVisibility(View.VISIBLE);
    }
}
