/*
 * Finishes the given EditorActivity when the dialog button it is set on is clicked, whichever
 * button index arrives.
 */
package app.editor.listeners;

import android.content.DialogInterface;

import com.telmerex.motionblur.EditorActivity;

/**
 * Closes the editor.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;

    public DialogOkListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
