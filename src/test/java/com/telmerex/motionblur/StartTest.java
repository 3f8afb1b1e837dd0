/*
 * Covers the way in: the launcher's activity clears leftover files in .tempfiles and hands over to
 * MainActivity after its delay, a video picked through the Videos provider opens the editor with
 * its name and size, and the about screen shows its version, opens its link and closes.
 */
package com.telmerex.motionblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesStartScreen() throws Exception {
        // The launcher activity is looked up from the package instead of being named, so the test
        // follows what the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telmerex.motionblur");
        // A file placed in .tempfiles before launch must be gone once the launcher activity is set
        // up.
        File leftover = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".tempfiles/old.mp4");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());

        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertFalse(leftover.exists());
        // Advancing the main looper by 500 ms lets the splash's delay pass, so MainActivity is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself, so back does not return to it.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Reached the start screen: " + main.getLocalClassName());
    }

    /** A documents provider that knows one video, and serves the files of the cache folder by name. */
    public static class Videos extends ContentProvider {
        /**
         * Holds the thread that last opened a file, which ExportActivityTest checks is not the
         * main thread; volatile so the test thread sees the write made on the reading thread.
         */
        static volatile Thread readOn;
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            readOn = Thread.currentThread();
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Returning true tells the system that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query answers the same single row whatever the Uri, so any picked video reads as
         * férias.mp4 of 5 MB.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"férias.mp4", 5 * 1024 * 1024});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedVideoOpensEditor() {
        Robolectric.setupContentProvider(Videos.class, "videos");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.escolherVideo(null);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        // Returning the pick with RESULT_OK runs onActivityResult, which queries the provider for
        // name and size.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos/7")));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("content://videos/7", editor.getStringExtra("videoPath"));
        assertEquals("férias.mp4", editor.getStringExtra("videoName"));
        // 5 × 1024 × 1024 bytes divided by 1024 stores 5120 KB under videoSize.
        assertEquals(5120, PreferenceManager.getDefaultSharedPreferences(main).getInt("videoSize", -1));
    }

    @Test
    public void aboutShowsVersionLinkAndBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sobre(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The about screen must show its version text, open its link with ACTION_VIEW and finish
        // on voltar.
        assertEquals("Versão 1.0", ((TextView) about.findViewById(R.id.versão)).getText().toString());

        about.discord(null);
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://discord.gg/example", link.getDataString());
        about.voltar(null);
        assertTrue(about.isFinishing());
    }
}
