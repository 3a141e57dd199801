package com.sollario.reader_sdk.component.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class PSThreadManager {

    private static PSThreadManager sInstance;

    public static synchronized PSThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new PSThreadManager();
        }
        return sInstance;
    }

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /** Posts the work to the UI thread's queue. */
    public void submitOnUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }
}
