/*
 * On any playback error of the preview, builds and shows an alert whose Ok button finishes the
 * editor, and keeps that dialog in the activity's dialog field.
 */
package app.editor.listeners;

import android.media.MediaPlayer;

import androidx.appcompat.app.AlertDialog;

import com.telmerex.motionblur.EditorActivity;

/**
 * Tells that the preview can't be played; its Ok closes the editor.
 */
public class OnErrorListenerImpl implements MediaPlayer.OnErrorListener {
    public final EditorActivity activity;
    public final AlertDialog.Builder builder;

    public OnErrorListenerImpl(EditorActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        builder.setTitle("Erro ao abrir o vídeo").setMessage("Não foi possível reproduzir este vídeo. " +
                "Se isso continuar, mande um email para suporte@app.example").setPositiveButton("Ok", new DialogOkListener(activity));
        activity.dialog = builder.create();
        activity.dialog.show();
        // Returning true marks the error as handled, so the media player does not go on to call
        // its completion listener.
        return true;
    }
}
