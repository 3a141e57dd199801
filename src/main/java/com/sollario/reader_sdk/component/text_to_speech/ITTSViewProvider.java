package com.sollario.reader_sdk.component.text_to_speech;

import android.view.View;

import com.sollario.reader_sdk.component.audio.IAudioItem;

/**
 * The TTS panel the reader shows: the SDK's own view, or the app's through TTSViewFactory.
 */
public interface ITTSViewProvider {

    /**
     * The view the reader puts into its layout.
     */
    View getView();

    /**
     * Shows the panel for the item and starts it.
     */
    void showTTS(IAudioItem audioItem);

    void hideTTS();

    boolean isTTSVisible();

    void setTTSCallback(ITTSCallback callback);

    /**
     * Whether the shown article's audio is saved.
     */
    void setBookMarked(boolean bookMarked);

    /**
     * Reading moved to paragraph index of the item with this id.
     */
    void onParagraphProgressUpdate(String id, int index);

    /**
     * Returns true when the reader may handle the back press itself.
     */
    boolean onBackPressed();

    boolean isAudioPlaying();

    /**
     * True keeps the panel and its audio across page changes.
     */
    boolean shouldPersistDuringPageNavigation();

    /**
     * Back to the initial state, once reading has stopped or ended.
     */
    void resetViews();

    void onDestroy();
}
