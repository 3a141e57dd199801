package com.sollario.livesdk.media;

import androidx.lifecycle.LiveData;
import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.ListenableFuture;
import com.sollario.reader_sdk.component.audio.IAudioInterface;
import com.sollario.reader_sdk.component.audio.IAudioItem;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;

import java.util.ArrayList;

/**
 * The app's audio: one queue of podcast episodes and articles read aloud, whose head is what
 * plays. A Java interface, so that Kotlin callers read queue, currentItem, itemCount and
 * backButtonType as properties.
 */
public interface SDKAudioHelper {

    /**
     * The player for the item's kind: the media controller for an AudioItem, the TTS player for
     * TTSData, null otherwise.
     */
    IAudioInterface getAudioController(IAudioItem item);

    /**
     * The player of the current item; with none, the TTS player, which is always there (it tells
     * the banner that the last item has ended).
     */
    default IAudioInterface getAudioController() {
        IAudioInterface controller = getAudioController(getCurrentItem());
        return controller != null ? controller : getDefaultTTSPlayer();
    }

    ListenableFuture<MediaController> getMediaControllerFuture();

    /**
     * Queues the item: at the head and started when playNow is set, else at the end.
     */
    void audioPressed(IAudioItem audioItem, boolean playNow);

    LiveData<Boolean> isAudioPlaying();

    /**
     * True once the last queued item has ended.
     */
    LiveData<Boolean> onAudioCompletion();

    void skip(int skip);

    void stop();

    void pause();

    void reset();

    void resetMediaController();

    void removeListener();

    void play();

    ArrayList<IAudioItem> getQueue();

    IAudioItem getCurrentItem();

    int getItemCount();

    void addItemToQueue(int index, IAudioItem item);

    void removeItemFromQueue(IAudioItem item);

    TTSPlayer getDefaultTTSPlayer();

    int getBackButtonType();

    void setBackButtonType(int backButtonType);

    /**
     * Pauses what plays; unload also empties the queue.
     */
    default void PauseCancelAndUnloadAudio(boolean unload) {
        pause();
        if (unload) {
            reset();
        }
    }
}
