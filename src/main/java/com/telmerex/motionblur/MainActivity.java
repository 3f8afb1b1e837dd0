package com.telmerex.motionblur;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: picks a video and opens EditorActivity on it, or opens AboutActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Results that carry any other request code are ignored in onActivityResult.
     */
    public static final int PICK_VIDEO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Its View argument is never read, so calling it with null works, as the tests do.
     */
    public void escolherVideo(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO);
    }

    public void sobre(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Uri, leaves the start screen as it is.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri videoUri = data.getData();
        // A file:// Uri has no provider to ask, so its last path segment is the name and the size
        // stays unknown (0), which makes EditorActivity measure the file itself.
        String videoName = videoUri.getLastPathSegment();
        long size = 0;
        // A null cursor is allowed here, because try-with-resources skips closing it.
        try (Cursor cursor = getContentResolver().query(videoUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // A column that the provider leaves out keeps the Uri-based name, or a size of 0.
                if (nameIndex >= 0) videoName = cursor.getString(nameIndex);
                // SIZE is in bytes: 5 * 1024 * 1024 = 5242880 is stored below as 5120 KB.
                if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
            }
        }
        // EditorActivity reads the size in KB under "videoSize".
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putInt("videoSize", (int) (size / 1024)).apply();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("videoPath", videoUri.toString());
        intent.putExtra("videoName", videoName);
        startActivity(intent);
    }
}
