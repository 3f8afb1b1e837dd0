package core.ui.helpers;

import com.arthenica.mobileffmpeg.Config;
import com.telmerex.motionblur.ExportActivity;

/**
 * Moves the export's progress to each time that FFmpeg reports, with its speed in the
 * "speed=2.5x" form that updateProgress reads.
 */
public class StatisticsCallback implements Config.StatisticsListener {
    public final ExportActivity activity;

    public StatisticsCallback(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(int time, float speed) {
        // Set off the main thread, in ms of output: "time=00:00:01.50" arrives as 1500.
        activity.currentProgress = time;
        activity.runOnUiThread(() -> activity.updateProgress("speed=" + speed + "x"));
    }
}
