/*
 * Static number helpers: byte counts to readable size strings, objects to ints, and sizes scaled
 * by screen density.
 */
package com.bralelio.code.two.utils;

import android.content.Context;
import android.text.format.Formatter;

public class MathUtil {

    public static String toSize(Context context, int size) {
        return Formatter.formatFileSize(context, size);
    }

    public static int fromObject(Object obj) {
        try {
            // Parsing as a double first lets text like "3.7" become 3 by truncation; if that
            // fails, the integer parse runs and any exception it throws reaches the caller.
            return Double.valueOf(obj.toString()).intValue();
        } catch (Exception e) {
            return Integer.parseInt(obj.toString());
        }
    }

    public static int toDp(int size, Context context) {
        // Adding 0.5f before the cast rounds to nearest, so 10 at density 2.625 gives 26.75, then
        // 26.
        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
