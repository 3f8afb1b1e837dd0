/*
 * Drives EditorActivity under Robolectric on a real clip made by ffmpeg, checking the name and
 * free-space fields, the preview's listeners, the option panel and repeated back presses, the
 * command carried to ExportActivity, and the refusal of long names or low storage.
 */
package com.telmerex.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Test
    public void opensClipWithPreview() throws Exception {
        File clip = Clips.make("my.clip.mp4");
        EditorActivity editor = Clips.openEditor(clip, Clips.ONE_GB);
        // The name field drops only the last extension, so "my.clip.mp4" splits into "my.clip" and
        // ".mp4".
        assertEquals("my.clip", editor.editVideoName.getText().toString());
        assertEquals(".mp4", ((TextView) editor.findViewById(R.id.txtExtensão)).getText().toString());
        // Clips.ONE_GB free blocks must read as 1.0 GB after the espaçoLivre label.
        assertEquals(editor.getString(R.string.espaçoLivre) + " 1.0 GB",
                ((TextView) editor.findViewById(R.id.txtFreeSpace)).getText().toString());
        ShadowVideoView preview = shadowOf(editor.videoView);
        assertEquals(Uri.fromFile(clip).toString(), preview.getVideoURIString());

        // Preparing reports a 1000 ms clip, so videoDuration becomes 1000 and the preview is
        // started.
        Clips.prepare(editor, clip);
        assertEquals(1000, editor.videoDuration);
        assertEquals(ShadowVideoView.START, preview.getCurrentVideoState());
        // Pausing first proves that the completion listener itself restarts playback from position
        // 0.
        editor.videoView.pause();
        preview.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, preview.getCurrentVideoState());
        assertEquals(0, editor.videoView.getCurrentPosition());

        // The error listener must claim the error with true and leave a showing dialog whose
        // positive button finishes the editor.
        assertTrue(preview.getOnErrorListener().onError(null, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // A name with no extension stays whole.
        assertEquals("clip", Clips.openEditor(new File(clip.getParentFile(), "clip"), Clips.ONE_GB)
                .editVideoName.getText().toString());
    }

    @Test
    public void optionsAndBack() throws Exception {
        EditorActivity editor = Clips.openEditor(Clips.make("clip.mp4"), Clips.ONE_GB);
        // options toggles the panel: the first call shows it and the second hides it.
        editor.options(null);
        assertEquals(View.VISIBLE, editor.optionsLayout.getVisibility());
        editor.options(null);
        assertEquals(View.GONE, editor.optionsLayout.getVisibility());

        editor.options(null);
        // With the panel open, back only closes it and shows no toast.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.optionsLayout.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The next back shows a toast without ending the process; the one after ends it.
        editor.onBackPressed();
        assertEquals("Pressione o Botão Voltar Novamente", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        editor.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exportRequestCarriesChosenOptions() throws Exception {
        EditorActivity editor = Clips.openEditor(Clips.make("clip.mp4"), Clips.ONE_GB);
        ((Spinner) editor.findViewById(R.id.spinnerResolution)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.spinnerFps)).setSelection(1);
        // Seek bar progress 7 shows as intensity 8, the value that reaches the tmix filter.
        editor.intensitySeekBar.setProgress(7);
        // Idling runs pending work from the spinner and seek bar listeners before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", editor.intensityText.getText().toString());

        editor.export(null);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), intent.getComponent().getClassName());
        // Index 3 holds the filter chain and index 12 the output path; spinner selections 2 and 1
        // give 720p and 60 FPS here.
        String[] command = intent.getStringArrayExtra("comando");
        assertEquals("scale=-2:720,framerate=30,minterpolate=170.0:search_param=32,"
                + "tmix=8:weights='8 8 8 8 8 8 8 8 8 8',framerate=60", command[3]);
        // The output goes under VideoVelocity in the app's external files folder, named after the
        // clip with resolution and frame rate added.
        File output = new File(editor.getExternalFilesDir(null), "VideoVelocity/clip_(720p_60FPS).mp4");
        assertEquals(output.getAbsolutePath(), command[12]);

        // An existing file with that name makes the next export add a _(1) suffix instead of
        // reusing the name.
        assertTrue(output.createNewFile());
        editor.export(null);
        assertEquals(new File(output.getParentFile(), "clip_(720p_60FPS)_(1).mp4").getAbsolutePath(),
                shadowOf(editor).getNextStartedActivity().getStringArrayExtra("comando")[12]);
    }

    @Test
    public void refusesLongNameAndLowSpace() throws Exception {
        File clip = Clips.make("clip.mp4");
        EditorActivity editor = Clips.openEditor(clip, Clips.ONE_GB);
        // 101 characters is one over the 100 shown in the toast, so no activity may start.
        editor.editVideoName.setText("a".repeat(101));
        editor.export(null);
        assertEquals(editor.getString(R.string.nomeArquivo) + " 101/100", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // A single free block is too little space, so export shows semEspaço and starts nothing.
        EditorActivity full = Clips.openEditor(clip, 1);
        full.export(null);
        assertEquals(full.getString(R.string.semEspaço), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(full).getNextStartedActivity());
    }
}
