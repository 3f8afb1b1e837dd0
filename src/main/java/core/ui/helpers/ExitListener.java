package core.ui.helpers;

import android.content.DialogInterface;

import com.arthenica.mobileffmpeg.Config;
import com.telmerex.motionblur.ExportActivity;

/**
 * Leaves the export screen while exporting: stops FFmpeg and removes the partial output.
 */
public class ExitListener implements DialogInterface.OnClickListener {
    public final ExportActivity activity;

    public ExitListener(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel comes before deleteOutput(true) and finish, so the partial file is removed after
        // FFmpeg was told to stop.
        Config.nativeFFmpegCancel(0L);
        activity.deleteOutput(true);
        activity.finish();
    }
}
