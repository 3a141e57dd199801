package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.view.View;

import com.sollario.reader_sdk.component.audio.IAudioItem;

/**
 * The SDK's own TTS panel: a PSTextToSpeechView. Showing it sets the paragraph seek bar to the
 * item's paragraphs and position and starts reading through the callback, unless that item is
 * already being read. Paragraph progress of other items is ignored. Back closes the panel through
 * the callback and keeps the reader open.
 */
public class PSTextToSpeechViewProvider implements ITTSViewProvider {

    private final PSTextToSpeechView mView;
    private ITTSCallback mCallback;
    private String mShownId;

    public PSTextToSpeechViewProvider(Context context) {
        mView = new PSTextToSpeechView(context);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void showTTS(IAudioItem audioItem) {
        boolean alreadyReading = isAudioPlaying() && audioItem.getId() != null && audioItem.getId().equals(mShownId);
        mShownId = audioItem.getId();
        int paragraphs = audioItem instanceof TTSData ? ((TTSData) audioItem).getParagraphs().size() : 1;
        mView.showTTS(Math.max(paragraphs, 1), audioItem.getPosition());
        if (!alreadyReading && mView.imgPlay != null) {
            // The play button starts the reading: it shows pause and calls togglePlayback(true).
            mView.imgPlay.performClick();
        }
    }

    @Override
    public void hideTTS() {
        mView.hideView();
    }

    @Override
    public boolean isTTSVisible() {
        return mView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setTTSCallback(ITTSCallback callback) {
        mCallback = callback;
        mView.setTextToSpeechCallback(callback);
    }

    @Override
    public void setBookMarked(boolean bookMarked) {
        mView.setBookMarked(bookMarked);
    }

    @Override
    public void onParagraphProgressUpdate(String id, int index) {
        if (id != null && id.equals(mShownId)) {
            mView.onParagraphChange(index);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mCallback != null) {
            mCallback.onClose();
        } else {
            hideTTS();
        }
        return false;
    }

    /** Playing while the pause button shows. */
    @Override
    public boolean isAudioPlaying() {
        return mView.imgPause != null && mView.imgPause.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean shouldPersistDuringPageNavigation() {
        return false;
    }

    @Override
    public void resetViews() {
        mView.resetViews();
    }

    @Override
    public void onDestroy() {
        mView.onDestroy();
    }
}
