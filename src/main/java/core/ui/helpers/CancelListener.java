package core.ui.helpers;

import android.content.DialogInterface;

/**
 * Stays on the export screen: only the dialog goes, the export goes on.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This only dismisses the dialog. Unlike ExitListener, it sends no FFmpeg cancel and
        // removes no file.
        dialog.dismiss();
    }
}
