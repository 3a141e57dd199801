/*
 * Logs each tracking event, the name followed by the params map's string form, under the
 * PS_Tracking tag, and sends it nowhere else.
 */
package com.sollario.reader_sdk.component.tracking;

import android.util.Log;

import com.sollario.reader_sdk.IReaderManager;

import java.util.HashMap;

/**
 * Default tracking: without a host tracker the events are only logged.
 */
public class PSTrackingManager implements ITrackingManager {

    protected final IReaderManager mReaderManager;

    public PSTrackingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        Log.d("PS_Tracking", eventName + " " + params);
    }
}
