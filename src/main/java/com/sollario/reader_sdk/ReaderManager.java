package com.sollario.reader_sdk;

import android.app.Application;
import android.util.Log;

import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager;
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.security.PSSecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.component.tracking.PSTrackingManager;

/**
 * Starts the reader SDK for the host application. Building one makes it the started reader of
 * ReaderManagerInstance. Host apps extend it and override the getNew...Manager factories to hand
 * the reader their own managers; each factory is called once, the first time the reader needs
 * that manager.
 */
public class ReaderManager implements IReaderManager {

    private static final String TAG = "PS_ReaderManager";

    private final Application mApplication;

    public ReaderManager(Application application) {
        mApplication = application;
        ReaderManagerInstance.getInstance().setReaderManager(this);
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    public ISecurityManager getNewSecurityManager(IReaderManager readerManager) {
        return new PSSecurityManager(readerManager);
    }

    public ITrackingManager getNewTrackingManager(IReaderManager readerManager) {
        return new PSTrackingManager(readerManager);
    }

    public ISharingManager getNewSharingManager(IReaderManager readerManager) {
        return new PSSharingManager(readerManager);
    }

    public IConfigManager getNewConfigManager(IReaderManager readerManager) {
        return new PSConfigManager(readerManager);
    }

    public IEmbeddingManager getNewEmbeddingManager(IReaderManager readerManager) {
        return new PSEmbeddingManager(readerManager);
    }

    /**
     * Hands a caught error to the crash reporter; it never throws.
     */
    public static void reportError(ContentException contentException) {
        try {
            ReaderManagerInstance.getInstance().getCrashReporter()
                    .reportCrash(contentException, contentException.getMessage());
        } catch (Throwable t) {
            Log.e(TAG, "reportError", contentException);
        }
    }
}
