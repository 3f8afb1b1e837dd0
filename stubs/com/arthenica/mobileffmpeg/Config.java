/*
 * Stand-in for the FFmpeg library's Config, with the members the app calls, some under their
 * obfuscated names. Works with the stand-in execution c.b.a.a_2, which runs the system's `ffmpeg`.
 */
package com.arthenica.mobileffmpeg;

import c.b.a.a_2;
import c.b.a.b_2;

public class Config {

    /** Gets each line of FFmpeg's output that is not a progress line. */
    public interface LogListener {
        void apply(String line);
    }

    /** Gets each progress line as its time in ms and its speed (0 while FFmpeg prints N/A). */
    public interface StatisticsListener {
        void apply(int time, float speed);
    }

    /** Log callback, read at each line. */
    public static volatile LogListener a;
    /** Statistics callback, read at each progress line. */
    public static volatile StatisticsListener c_4;
    /** The value last given to c(int); nothing reads it. */
    public static int value;

    public static void c(int value) {
        Config.value = value;
    }

    /** Stops the execution with this id, or every running one for 0. */
    public static void nativeFFmpegCancel(long executionId) {
        for (a_2 execution : b_2.a()) {
            if (executionId == 0 || execution.executionId == executionId) execution.stop();
        }
    }
}
