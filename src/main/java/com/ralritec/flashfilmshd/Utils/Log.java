/*
 * Sends debug text to Android's log under tag Nzm.
 */
package com.ralritec.flashfilmshd.Utils;

public class Log {

    public static void log(String text) {
        // Concatenation logs a null text as "null".
        android.util.Log.d("Nzm", "" + text);
    }
}
