package com.pelmeto.util;

import android.util.Log;

import java.util.Locale;

public class LogUtils {


    /**
     * A null trace gives an empty string; otherwise one frame per line between "----" markers.
     */
    public static String stackTraceToString(StackTraceElement[] aStackTrace) {
        if (aStackTrace != null) {
            StringBuilder result = new StringBuilder("----\n");
            for (StackTraceElement element : aStackTrace) {
                result.append(element.toString() + "\n");
            }
            result.append("\n----");
            return result.toString();
        }
        return "";
    }

    /***
     * This method logs the calling class and method together with the given integer values,
     * useful for debugging.
     *
     * @param TAG log tag
     * @param argv values to log
     */
    @Deprecated
    public static void logMethodInvocation(String TAG, int... argv) {
        // Index 0 is this method, so index 1 is its caller.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        Log.d(TAG, String.format("%s::%s argv = %s", ste.getClassName(), ste.getMethodName(), intArrayToString(argv)));
    }

    /**
     * Each value is followed by a space, e.g. {3, 7} gives "3 7 "; null or empty input gives "".
     */
    private static String intArrayToString(int[] ints) {
        StringBuilder sb = new StringBuilder();
        if (ints != null) {
            for (int i : ints) {
                sb.append(String.format(Locale.getDefault(), "%d ", i));
            }
        }

        return sb.toString();
    }

}
