/*
 * Loops the editor's preview: when playback completes it rewinds the activity's videoView to
 * position 0 and starts it again, ignoring the player passed in.
 */
package app.editor.listeners;

import android.media.MediaPlayer;

import com.telmerex.motionblur.EditorActivity;

/**
 * Plays the preview again from the start.
 */
public class OnCompletionListenerImpl implements MediaPlayer.OnCompletionListener {
    public final EditorActivity activity;

    public OnCompletionListenerImpl(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.seekTo(0);
        activity.videoView.start();
    }
}
