package com.sollario.reader_sdk.component.audio;

import java.util.List;

/**
 * A player of IAudioItems, as the audio helper drives it: the media controller for podcasts and
 * the text-to-speech player for articles.
 */
public interface IAudioInterface {

    /**
     * Loads the item, resuming it when it is already the current one, and starts it when
     * playWhenReady is set.
     */
    void play(IAudioItem item, boolean playWhenReady);

    /**
     * Plays the current item on.
     */
    void play();

    void resume();

    void pause();

    void stop();

    /**
     * Stops and forgets the current item and the queue.
     */
    void reset();

    boolean isPlaying();

    /**
     * Leaves the current item; the caller picks what plays next.
     */
    void skip(int skip);

    /**
     * Ends the current item so that the next one follows.
     */
    void skipToNext();

    /**
     * Index -1 appends.
     */
    void addItem(int index, IAudioItem item);

    void removeItem(IAudioItem item);

    List<IAudioItem> getQueue();

    IAudioItem getCurrentItem();

    /**
     * Milliseconds for a podcast, the paragraph index for text-to-speech.
     */
    void seekTo(long position);

    /**
     * Milliseconds for a podcast, the paragraph index for text-to-speech.
     */
    float getCurrentPosition();

    /**
     * Seconds for a podcast, the paragraph count for text-to-speech.
     */
    long getCurrentDuration();

    String formattedPosition();

    String formattedDuration();

    /**
     * The short progress text the banner shows.
     */
    String formattedTimer();

    boolean getIsLastItem();

    float getAudioSpeed();
}
