package com.telmerex.motionblur;

import android.os.Process;

public class ExitHelper {
    /**
     * Ends the app's own process.
     */
    public static void exit() {
        // The process dies at once, and no onDestroy or other lifecycle callback runs.
        Process.killProcess(Process.myPid());
    }
}
