package core.ui.helpers.video;

import android.content.Context;

import com.telmerex.motionblur.ExportActivity;

import java.io.File;

public class VideoProcessor {
    public final ExportActivity activity;

    public VideoProcessor(ExportActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the .tempfiles folder of the copies that earlier exports left behind.
     */
    public static void init(Context context) {
        File[] copies = new File(context.getExternalFilesDir(null), ".tempfiles").listFiles();
        // listFiles gives null when the folder is missing. Subfolders that aren't empty stay,
        // because delete fails on them.
        if (copies == null) return;
        for (File copy : copies) copy.delete();
    }
}
