package com.sollario.reader_sdk;

import android.app.Application;

/**
 * The started reader, as its managers see it.
 */
public interface IReaderManager {
    Application getApplication();
}
