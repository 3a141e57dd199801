package com.sollario.reader_sdk.component.audio;

/**
 * One entry of the audio queue: a podcast episode or an article read aloud. The type tells them
 * apart: "audio_podcast" or "audio_tts".
 */
public interface IAudioItem {
    String getId();

    String getTitle();

    String getType();

    String getGenre();

    String getDuration();

    String getCategory();

    String getImage();

    /**
     * Where playback stands or resumes: the paragraph index for text-to-speech.
     */
    int getPosition();

    void setPosition(int position);
}
