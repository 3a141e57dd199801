package com.sollario.reader_sdk.component.tracking;

import java.util.HashMap;

/**
 * Receives the reader's tracking events: an event name and its %PLACEHOLDER% keyed params.
 */
public interface ITrackingManager {
    void trackEvent(String eventName, HashMap<String, Object> params);
}
