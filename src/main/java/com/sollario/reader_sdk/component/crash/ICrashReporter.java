package com.sollario.reader_sdk.component.crash;

/**
 * Receives the errors the reader catches.
 */
public interface ICrashReporter {
    void reportCrash(Throwable throwable, String message);
}
