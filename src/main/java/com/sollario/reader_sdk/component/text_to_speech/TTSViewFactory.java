package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.util.Log;

/**
 * Makes the reader's TTS panel: the host's, when it registered a provider factory with
 * setCustomProviderFactory, else the SDK's PSTextToSpeechView. A custom factory that returns null
 * or throws falls back to the SDK's panel.
 */
public class TTSViewFactory {

    /**
     * Makes a host's TTS panel for a reader.
     */
    public interface ITTSViewProviderFactory {
        ITTSViewProvider createTTSViewProvider(Context context, ITTSCallback callback);
    }

    private static TTSViewFactory sInstance;
    private static ITTSViewProviderFactory sCustomProviderFactory;

    public static synchronized TTSViewFactory getInstance() {
        if (sInstance == null) {
            sInstance = new TTSViewFactory();
        }
        return sInstance;
    }

    /**
     * Null restores the SDK's panel.
     */
    public static void setCustomProviderFactory(ITTSViewProviderFactory factory) {
        sCustomProviderFactory = factory;
    }

    public static boolean hasCustomProviderFactory() {
        return sCustomProviderFactory != null;
    }

    /**
     * The provider gets the callback as its TTS callback.
     */
    public ITTSViewProvider createTTSViewProvider(Context context, ITTSCallback callback) {
        ITTSViewProvider provider = null;
        if (sCustomProviderFactory != null) {
            try {
                provider = sCustomProviderFactory.createTTSViewProvider(context, callback);
            } catch (Throwable t) {
                Log.e("TTS_SYNC", "TTSViewFactory: custom provider failed", t);
            }
        }
        if (provider == null) {
            provider = new PSTextToSpeechViewProvider(context);
        }
        provider.setTTSCallback(callback);
        return provider;
    }
}
