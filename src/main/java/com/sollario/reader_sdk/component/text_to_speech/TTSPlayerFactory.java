package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.util.Log;

/**
 * Factory for creating TTSPlayer instances.
 * <p>
 * A default TTSPlayer is created unless a custom ITTSPlayerFactory has been
 * provided via setCustomFactory():
 * <pre>
 * TTSPlayerFactory.setCustomFactory(new ITTSPlayerFactory() {
 *     &#64;Override
 *     public TTSPlayer createTTSPlayer(Context context) {
 *         return new MyCustomTTSPlayer(context);
 *     }
 * });
 * </pre>
 * <p>
 * You can also customize the integration behavior by providing an IntegrationPolicy:
 * <pre>
 * TTSPlayerFactory.setIntegrationPolicy(new IntegrationPolicy() {
 *     &#64;Override public boolean stopOnReaderPause() { return true; }
 *     &#64;Override public boolean stopOnReaderDestroy() { return true; }
 *     &#64;Override public boolean releaseAudioFocusOnDestroy() { return true; }
 *     &#64;Override public void onReaderPauseHook(TTSPlayer player, ITTSCallback callback) { }
 * });
 * </pre>
 */
public class TTSPlayerFactory {

    /**
     * Factory interface for creating custom TTSPlayer implementations.
     */
    public interface ITTSPlayerFactory {
        TTSPlayer createTTSPlayer(Context context);
    }

    /**
     * Policy controlling how TTS integrates with reader lifecycle.
     * Apps can customize these behaviors for their specific use cases.
     */
    public interface IntegrationPolicy {
        boolean stopOnReaderPause();
        boolean stopOnReaderDestroy();
        boolean releaseAudioFocusOnDestroy();
        void onReaderPauseHook(TTSPlayer player, ITTSCallback callback);
    }

    /**
     * Only the instance is guarded by the synchronized getter. customFactory and integrationPolicy
     * are static, unsynchronized, and shared by every instance.
     */
    private static TTSPlayerFactory instance;
    private static ITTSPlayerFactory customFactory = null;
    private static IntegrationPolicy integrationPolicy = null;

    /**
     * Default integration policy, used when none has been set.
     */
    private enum DefaultIntegrationPolicy implements IntegrationPolicy {
        /**
         * The defaults stop playback on reader pause and destroy, release audio focus on destroy,
         * and take no action in the pause hook.
         */
        INSTANCE;

        @Override
        public boolean stopOnReaderPause() {
            return true;
        }

        @Override
        public boolean stopOnReaderDestroy() {
            return true;
        }

        @Override
        public boolean releaseAudioFocusOnDestroy() {
            return true;
        }

        @Override
        public void onReaderPauseHook(TTSPlayer player, ITTSCallback callback) {
            // no-op by default
        }
    }

    public static synchronized TTSPlayerFactory getInstance() {
        if (instance == null) {
            instance = new TTSPlayerFactory();
        }
        return instance;
    }

    /**
     * Passing null restores the default player. The change affects only players created after this
     * call.
     */
    public static void setCustomFactory(ITTSPlayerFactory factory) {
        Log.d("TTS_SYNC", "Factory.setCustomFactory: " + (factory != null ? factory.getClass().getSimpleName() : "null"));
        customFactory = factory;
    }

    public static boolean hasCustomFactory() {
        return customFactory != null;
    }

    /**
     * Set custom integration policy for TTS lifecycle behavior.
     * Pass null to use default behavior.
     *
     * @param policy The integration policy to use, or null for defaults
     */
    public static void setIntegrationPolicy(IntegrationPolicy policy) {
        Log.d("TTS_SYNC", "Factory.setIntegrationPolicy");
        integrationPolicy = policy;
    }

    /**
     * Get current integration policy. Returns default if none set.
     *
     * @return The current integration policy or default
     */
    public static IntegrationPolicy getIntegrationPolicy() {
        return integrationPolicy != null ?
                integrationPolicy : DefaultIntegrationPolicy.INSTANCE;
    }

    /**
     * A custom factory that returns null or throws falls back to a plain TTSPlayer. The throwable
     * is logged, not rethrown, so callers always get a player.
     */
    public TTSPlayer createTTSPlayer(Context context) {
        Log.d("TTS_SYNC", "Factory.createTTSPlayer: customFactory=" + (customFactory != null ? customFactory.getClass().getSimpleName() : "null"));
        if (customFactory != null) {
            try {
                TTSPlayer custom = customFactory.createTTSPlayer(context);
                if (custom != null) {
                    Log.d("TTS_SYNC", "Factory.createTTSPlayer: using custom " + custom.getClass().getSimpleName());
                    return custom;
                }
            } catch (Throwable t) {
                Log.e("TTS_SYNC", "Factory.createTTSPlayer: custom factory failed", t);
            }
        }
        Log.d("TTS_SYNC", "Factory.createTTSPlayer: using default TTSPlayer");
        return new TTSPlayer(context);
    }
}
