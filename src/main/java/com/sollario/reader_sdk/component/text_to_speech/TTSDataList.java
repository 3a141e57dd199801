package com.sollario.reader_sdk.component.text_to_speech;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of TTS data, as the TTS manager delivers the saved ones.
 */
public class TTSDataList implements IContent {

    private final List<TTSData> mTtsData;

    public TTSDataList(List<TTSData> ttsData) {
        mTtsData = ttsData != null ? ttsData : new ArrayList<>();
    }

    public List<TTSData> getTtsData() {
        return mTtsData;
    }
}
