package core.ui.helpers;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.telmerex.motionblur.ExportActivity;

/**
 * Logs each line of FFmpeg's output and keeps it in erroTxt, which is only shown when the
 * export fails.
 */
public class LogCallback implements Config.LogListener {
    public final ExportActivity activity;

    public LogCallback(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(String line) {
        Log.d("FFmpeg", line);
        // This is called off the main thread, so the append is posted, since views change only on
        // the main thread.
        activity.runOnUiThread(() -> activity.errorText.append(line + "\n"));
    }
}
