package com.telmerex.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helpers: a tiny clip made with ffmpeg, and the screens opened on it as the app opens them. */
final class Clips {
    /**
     * 262144 blocks of 4096 bytes make 1073741824 bytes, which the editor shows as "1.0 GB".
     */
    static final int ONE_GB = 262144; // blocks of ShadowStatFs.BLOCK_SIZE

    static File make(String name) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Needs an ffmpeg program on the PATH with libx264 and aac. -nostdin keeps it from reading
        // the test's input.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30:duration=1", "-f", "lavfi", "-i", "sine=duration=1",
                "-c:v", "libx264", "-c:a", "aac", "-shortest", clip.getPath()).inheritIO().start();
        // A non-zero exit, such as one from a missing encoder, fails here instead of later on a
        // broken clip.
        assertEquals(0, ffmpeg.waitFor());
        return clip;
    }

    /** The editor on a clip, with this much free storage, as MainActivity opens it. */
    static EditorActivity openEditor(File clip, int availableBlocks) {
        return openEditor(clip, Uri.fromFile(clip), availableBlocks);
    }

    /** The same, with the clip picked as this Uri. */
    static EditorActivity openEditor(File clip, Uri picked, int availableBlocks) {
        // Registered for the external storage folder, with the same count as total, free and
        // available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), availableBlocks, availableBlocks, availableBlocks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("videoPath", picked.toString())
                .putExtra("videoName", clip.getName());
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    /** The preview reports itself prepared, as the media player does once it has read the clip. */
    static void prepare(EditorActivity editor, File clip) throws Exception {
        // ShadowMediaPlayer prepares only sources that have registered media info; 1000 is the
        // clip's duration in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        // The VideoView shadow never prepares on its own, so its listener is called by hand.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(player);
    }

    /** Runs the main thread's work until the condition holds, for a minute at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling runs posted main-thread work, such as runOnUiThread updates and AsyncTask
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The test fails once 60 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
