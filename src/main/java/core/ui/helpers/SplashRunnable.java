package core.ui.helpers;

import android.content.Intent;

import com.telmerex.motionblur.MainActivity;
import com.telmerex.motionblur.SplashActivity;

/**
 * Leaves the splash for the start screen once the splash's delay has passed.
 */
public class SplashRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the splash keeps Back on the start screen from returning to it.
        activity.finish();
    }
}
