/*
 * Stand-in for the FFmpeg library's asynchronous execution, under its obfuscated name. The
 * library's native code can't run here, so the work is handed on to the system's `ffmpeg`
 * program with exactly the given arguments.
 */
package c.b.a;

import android.os.AsyncTask;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 extends AsyncTask<Void, Void, Integer> {

    /** Gets the execution's id and FFmpeg's exit code, on the main thread. */
    public interface Callback {
        void apply(long executionId, int returnCode);
    }

    // "frame=... time=00:00:01.50 bitrate=... speed=2.5x"; the speed reads N/A at first
    private static final Pattern PROGRESS =
            Pattern.compile("time=(\\d+):(\\d+):([\\d.]+).*speed=\\s*(?:([\\d.]+)x|N/A)");

    public final long executionId;
    private final String[] arguments;
    private final Callback callback;
    private volatile Process process;

    public a_2(long executionId, String[] arguments, Callback callback) {
        this.executionId = executionId;
        this.arguments = arguments;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        b_2.running.add(this);
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        Collections.addAll(command, arguments);
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder line = new StringBuilder();
            int c;
            // progress lines end with a carriage return, the others with a newline
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    deliver(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            deliver(line.toString());
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e("ffmpeg", "execution " + executionId + " failed", e);
            return 1;
        } finally {
            b_2.running.remove(this);
        }
    }

    private static void deliver(String line) {
        if (line.isEmpty()) return;
        Matcher progress = PROGRESS.matcher(line);
        Config.StatisticsListener statistics = Config.c_4;
        Config.LogListener log = Config.a;
        if (progress.find()) {
            if (statistics == null) return;
            long time = (Long.parseLong(progress.group(1)) * 3600 + Long.parseLong(progress.group(2)) * 60) * 1000
                    + Math.round(Double.parseDouble(progress.group(3)) * 1000);
            String speed = progress.group(4);
            statistics.apply((int) time, speed == null ? 0 : Float.parseFloat(speed));
        } else if (log != null) {
            log.apply(line);
        }
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        callback.apply(executionId, returnCode);
    }

    /** Stops the FFmpeg process at once; the execution then ends with a non-zero code. */
    public void stop() {
        Process running = process;
        if (running != null) running.destroyForcibly();
    }
}
