/*
 * A process-wide singleton holds the reader's managers behind synchronized accessors. The
 * ReaderManager constructor registers itself through setReaderManager, which empties the
 * factory-made caches so that the next getter call asks the newly registered reader manager. Each
 * lazy creation happens under the instance lock, so a factory runs at most once per registration
 * even when callers race. The TTS player is kept across registrations that share an Application,
 * and each request hands it a new callback.
 */
package com.sollario.reader_sdk;

import android.content.Context;

import com.sollario.reader_sdk.component.action.ActionManager;
import com.sollario.reader_sdk.component.classes.ClassManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.courier.CourierManager;
import com.sollario.reader_sdk.component.crash.ICrashReporter;
import com.sollario.reader_sdk.component.crash.PSCrashReporter;
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.text_to_speech.TTSManager;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The reader's single set of managers. The security, tracking, sharing, config and embedding
 * managers come from the started ReaderManager's factories, each made the first time it is asked
 * for (null while no reader manager is started). The others are the reader's own.
 */
public class ReaderManagerInstance {

    /**
     * Assigned only by getInstance, the first time it is called.
     */
    private static ReaderManagerInstance sInstance;

    /**
     * Locks on the class, so two threads racing on the first call still get the same instance.
     */
    public static synchronized ReaderManagerInstance getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderManagerInstance();
        }
        return sInstance;
    }

    /**
     * Null until a ReaderManager is constructed; every lazy getter below checks it before calling
     * a factory.
     */
    private ReaderManager mReaderManager;
    /**
     * These caches are filled on demand and set back to null by setReaderManager. If a factory
     * returns null, the field stays null and the next call asks the factory again.
     */
    private ISecurityManager mSecurityManager;
    private ITrackingManager mTrackingManager;
    private ISharingManager mSharingManager;
    private IConfigManager mConfigManager;
    private IEmbeddingManager mEmbeddingManager;
    /**
     * Built directly from the application rather than through a ReaderManager factory, yet reset
     * in the same way.
     */
    private TTSManager mTTSManager;
    /**
     * Unlike the managers, setReaderManager keeps this unless the new reader manager reports a
     * different Application.
     */
    private TTSPlayer mTtsPlayer;

    private final ActionManager mActionManager = new ActionManager();
    private final ClassManager mClassManager = new ClassManager();
    private final CourierManager mCourierManager = new CourierManager();
    private final IStylingManager mStylingManager = new PSStylingManager();
    /**
     * Not final because setCrashReporter can replace it; ReaderManager.reportError reads it
     * through getCrashReporter.
     */
    private ICrashReporter mCrashReporter = new PSCrashReporter();
    /**
     * HashSet is not thread-safe, so it is read and written only inside synchronized methods.
     */
    private final Set<String> mPermissions = new HashSet<>();

    /**
     * Makes this the started reader manager; managers made by a previous one are dropped, and the
     * TTS player too when the application is another.
     */
    synchronized void setReaderManager(ReaderManager readerManager) {
        // Compares Applications by reference. On the first registration mReaderManager is null, so
        // a player already made from a callback's context is kept.
        if (mReaderManager != null && mReaderManager.getApplication() != readerManager.getApplication()) {
            mTtsPlayer = null;
        }
        mReaderManager = readerManager;
        // Without this reset the getters would keep returning managers built by the previous
        // reader manager's factories, and a subclass's overrides would never be used.
        mSecurityManager = null;
        mTrackingManager = null;
        mSharingManager = null;
        mConfigManager = null;
        mEmbeddingManager = null;
        mTTSManager = null;
    }

    /**
     * Creation happens under the instance lock, so concurrent first calls produce one manager.
     */
    public synchronized ISecurityManager getSecurityManager() {
        if (mSecurityManager == null && mReaderManager != null) {
            mSecurityManager = mReaderManager.getNewSecurityManager(mReaderManager);
        }
        return mSecurityManager;
    }

    public synchronized ITrackingManager getTrackingManager() {
        if (mTrackingManager == null && mReaderManager != null) {
            mTrackingManager = mReaderManager.getNewTrackingManager(mReaderManager);
        }
        return mTrackingManager;
    }

    public synchronized ISharingManager getSharingManager() {
        if (mSharingManager == null && mReaderManager != null) {
            mSharingManager = mReaderManager.getNewSharingManager(mReaderManager);
        }
        return mSharingManager;
    }

    public synchronized IConfigManager getConfigManager() {
        if (mConfigManager == null && mReaderManager != null) {
            mConfigManager = mReaderManager.getNewConfigManager(mReaderManager);
        }
        return mConfigManager;
    }

    public synchronized IEmbeddingManager getEmbeddingManager() {
        if (mEmbeddingManager == null && mReaderManager != null) {
            mEmbeddingManager = mReaderManager.getNewEmbeddingManager(mReaderManager);
        }
        return mEmbeddingManager;
    }

    public synchronized TTSManager getTTSManager() {
        if (mTTSManager == null && mReaderManager != null) {
            mTTSManager = new TTSManager(mReaderManager.getApplication());
        }
        return mTTSManager;
    }

    /**
     * These three fields are final and set at construction, so their getters need no lock.
     */
    public ActionManager getActionManager() {
        return mActionManager;
    }

    public ClassManager getClassManager() {
        return mClassManager;
    }

    public CourierManager getCourierManager() {
        return mCourierManager;
    }

    public synchronized IStylingManager getStylingManager() {
        return mStylingManager;
    }

    public synchronized ICrashReporter getCrashReporter() {
        return mCrashReporter;
    }

    /**
     * A null reporter makes reportError's call throw; reportError catches that and only logs the
     * error.
     */
    public synchronized void setCrashReporter(ICrashReporter crashReporter) {
        mCrashReporter = crashReporter;
    }

    /**
     * Nothing is permitted until the host grants it.
     */
    public synchronized boolean hasPermission(String permission) {
        // An exact, case-sensitive match against the last collection given to setPermissions.
        return mPermissions.contains(permission);
    }

    public synchronized void setPermissions(Collection<String> permissions) {
        // Replaces the set rather than merging into it: setPermissions(["a"]) followed by
        // setPermissions(["b"]) leaves only "b". A null collection throws at addAll after the
        // clear, which leaves the set empty.
        mPermissions.clear();
        mPermissions.addAll(permissions);
    }

    /**
     * The one TTS player, made by TTSPlayerFactory on first use with the application's context (or
     * the caller's, when it is a context and no reader manager is started; with neither it throws).
     * Every call makes the given callback the player's callback.
     */
    public synchronized TTSPlayer getTtsPlayer(TTSPlayer.TTSPlayerCallback callback) {
        if (mTtsPlayer == null) {
            // The registered application takes precedence over the callback's context.
            Context context = mReaderManager != null ? mReaderManager.getApplication() : null;
            if (context == null && callback instanceof Context) {
                // The application context is used because the player lives in this singleton and
                // outlives the calling activity.
                context = ((Context) callback).getApplicationContext();
            }
            if (context == null) {
                throw new IllegalStateException("Build the ReaderManager before asking for the TTS player");
            }
            mTtsPlayer = TTSPlayerFactory.getInstance().createTTSPlayer(context);
        }
        // An existing player also gets the new callback, so the most recent caller receives its
        // events.
        mTtsPlayer.setTtsPlayerCallback(callback);
        return mTtsPlayer;
    }
}
