/*
 * Runs ExportActivity end to end on clips served by StartTest.Videos: a finished export and its
 * playback, failures from a missing or invalid input with their logged error, and the back
 * dialog's stay and cancel choices.
 */
package com.telmerex.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import c.b.a.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    /** The export screen as the editor starts it on this clip, picked from the "videos" provider. */
    private static ExportActivity startExport(File clip) throws Exception {
        // Registering the provider under the authority "videos" makes the content Uri below
        // resolve, so the clip is read through the resolver as a picked file would be.
        Robolectric.setupContentProvider(StartTest.Videos.class, "videos");
        EditorActivity editor = Clips.openEditor(clip, Uri.parse("content://videos/" + clip.getName()), Clips.ONE_GB);
        // Preparing gives the editor the clip's duration, which the export's progress needs.
        Clips.prepare(editor, clip);
        editor.export(null);
        // The export screen is built from exactly the intent the editor started.
        return Robolectric.buildActivity(ExportActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    @Test
    public void exportsClipThenPlaysIt() throws Exception {
        ExportActivity export = startExport(Clips.make("clip.mp4"));
        Clips.await(() -> export.progressLayout.getVisibility() == View.VISIBLE);
        // The provider recorded a thread other than the main one, so the clip is read off the main
        // thread.
        assertNotSame(Looper.getMainLooper().getThread(), StartTest.Videos.readOn);
        // Toggling the switch must set and then clear FLAG_KEEP_SCREEN_ON on the window.
        export.screenSwitch.setChecked(true);
        assertTrue((export.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        export.screenSwitch.setChecked(false);
        assertEquals(0, export.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Clips.await(() -> export.successLayout.getVisibility() == View.VISIBLE);
        // Progress must have moved off zero before the success layout shows.
        assertNotEquals("0%", export.percentText.getText().toString());
        assertTrue(export.progressBar.getProgress() > 0);
        assertEquals("00:00:00", export.finishedAtText.getText().toString());
        File output = new File(export.newVideoPath + export.videoName);
        assertTrue(output.length() > 0);
        // On success the preview points at newVideoPath plus videoName, the exported file.
        assertEquals(output.getPath(), shadowOf(export.videoView).getVideoPath());

        // videoStart hands the output path to FPlayerActivity, which plays it at once as a file
        // Uri.
        export.videoStart(null);
        Intent play = shadowOf(export).getNextStartedActivity();
        assertEquals(output.getPath(), play.getStringExtra("videoPath"));
        FPlayerActivity player = Robolectric.buildActivity(FPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(output).toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void failuresShowTheirError() throws Exception {
        // A missing file must fail the export, hide the progress and put FileNotFoundException's
        // class name at the start of errorText.
        ExportActivity missing = startExport(new File("/nonexistent/missing.mp4"));
        Clips.await(() -> missing.failedLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.progressLayout.getVisibility());
        assertTrue(missing.errorText.getText().toString().startsWith(FileNotFoundException.class.getName()));

        // A text file named .mp4 reaches ffmpeg, whose "Invalid data found when processing input"
        // line is kept in errorText.
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.mp4");
        Files.writeString(notes.toPath(), "not a video");
        ExportActivity invalid = startExport(notes);
        Clips.await(() -> invalid.failedLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, invalid.progressLayout.getVisibility());
        assertTrue(invalid.errorText.getText().toString().contains("Invalid data found when processing input"));
    }

    @Test
    public void backAsksThenCancelsRun() throws Exception {
        ExportActivity export = startExport(Clips.make("clip.mp4"));
        File output = new File(export.newVideoPath + export.videoName);
        Clips.await(() -> export.progressLayout.getVisibility() == View.VISIBLE);
        // During a run, back opens a dialog whose negative button only dismisses it while the
        // export keeps going.
        export.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(export.isFinishing());
        assertEquals(1, b_2.a().size());

        // Waiting until the output exists means it is being written when the positive button
        // cancels, so the partial file must be deleted.
        Clips.await(output::exists);
        export.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Clips.await(() -> b_2.a().isEmpty());
        // After cancelling, the output must be gone, the cancelado toast shown and the screen
        // finishing.
        assertFalse(output.exists());
        assertEquals(export.getString(R.string.cancelado), ShadowToast.getTextOfLatestToast());
        assertTrue(export.isFinishing());
    }
}
