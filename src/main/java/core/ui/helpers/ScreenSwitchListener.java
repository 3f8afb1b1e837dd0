/*
 * Mirrors a switch onto the export activity's window: checked adds FLAG_KEEP_SCREEN_ON, unchecked
 * clears it so the screen may sleep again.
 */
package core.ui.helpers;

import android.view.WindowManager;
import android.widget.CompoundButton;

import com.telmerex.motionblur.ExportActivity;

/**
 * Keeps the screen on during the export while the switch is on.
 */
public class ScreenSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ExportActivity activity;

    public ScreenSwitchListener(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Adding the flag twice changes nothing, since the window keeps one bit for it, not a
        // count.
        if (isChecked) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
