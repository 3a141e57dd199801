package com.sollario.reader_sdk.component.crash;

import android.util.Log;

/**
 * Default crash reporting: the error goes to the log.
 */
public class PSCrashReporter implements ICrashReporter {
    @Override
    public void reportCrash(Throwable throwable, String message) {
        Log.e("PS_Crash", message, throwable);
    }
}
