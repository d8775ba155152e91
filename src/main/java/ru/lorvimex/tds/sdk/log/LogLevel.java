/*
 * Maps each SDK log level to the android.util.Log priority that SdkLogger passes to Log.println.
 */
package ru.lorvimex.tds.sdk.log;

import android.util.Log;

public enum LogLevel {
    INFO(Log.INFO),
    ERROR(Log.ERROR);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
