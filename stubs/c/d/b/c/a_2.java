/*
 * Stand-in for an outside library's start-up call, kept under its obfuscated name. The splash
 * calls it and nothing else in the app uses that library, so here it does nothing.
 */
package c.d.b.c;

import android.content.Context;

public class a_2 {
    public static void I(Context context) {
    }
}
