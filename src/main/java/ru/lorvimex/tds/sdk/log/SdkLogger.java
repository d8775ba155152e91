package ru.lorvimex.tds.sdk.log;

import android.util.Log;

/**
 * Writes the SDK's messages and exceptions to Android's log under one tag.
 */
public class SdkLogger {

    private static final String TAG = "TdsSdk";

    public static void log(LogLevel level, String message) {
        Log.println(level.priority, TAG, message);
    }

    public static void log(LogLevel level, Throwable throwable) {
        Log.println(level.priority, TAG, Log.getStackTraceString(throwable));
    }
}
