package app.editor.listeners;

import android.media.MediaPlayer;

import com.telmerex.motionblur.EditorActivity;

/**
 * Keeps the clip's duration in ms for the export's progress and starts the preview.
 */
public class OnPreparedListenerImpl implements MediaPlayer.OnPreparedListener {
    public final EditorActivity activity;

    public OnPreparedListenerImpl(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // getDuration is in ms and may be -1 when unknown; the one-second test clip gives 1000.
        activity.videoDuration = mp.getDuration();
        activity.videoView.start();
    }
}
