/*
 * Static error hook that JsonParser calls from each of its catch blocks.
 */
package com.tellerel.likefmapp.utils;

import android.support.annotation.Nullable;

public class Logger {

    private static final String ERROR_TAG = "ERROR_MESSAGE:";

    // Error logging is disabled.
    public static void printError(String message, @Nullable Throwable tr) {
    }

}
