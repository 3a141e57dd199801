package com.sollario.reader_sdk.component.text_to_speech;

/**
 * What a TTS view asks of the reader: play or pause, seek to a paragraph, save or remove the
 * audio, close the panel.
 */
public interface ITTSCallback extends PSTextToSpeechView.ITextToSpeechCallback {
}
