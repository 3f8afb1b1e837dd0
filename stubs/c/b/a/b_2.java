/*
 * Stand-in for the FFmpeg library's execution registry, under its obfuscated name: numbers the
 * executions and lists the ones that are running.
 */
package c.b.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class b_2 {
    public static final AtomicLong a = new AtomicLong();
    static final List<a_2> running = new CopyOnWriteArrayList<>();

    public static List<a_2> a() {
        return new ArrayList<>(running);
    }
}
