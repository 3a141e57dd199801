package com.sollario.reader_sdk.util;

import java.util.Map;

/**
 * The host's translations of the reader's texts. getInstance() is null until the host sets them;
 * a null or empty text keeps the reader's own string.
 */
public class PSLanguageTranslations {

    private static PSLanguageTranslations sInstance;

    public static synchronized PSLanguageTranslations getInstance() {
        return sInstance;
    }

    public static synchronized void setInstance(PSLanguageTranslations translations) {
        sInstance = translations;
    }

    public String textToSpeechTitle;
    public String textToSpeechDescription;
    public String close;
    public String paragraphs;
    public String of;
    public String textToSpeechAudioSaved;
    public String textToSpeechAudioRemoved;
    public String textToSpeechAudioSaveFailed;
    public String textToSpeechAudioRemoveFailed;

    /**
     * Reads the texts from a translation map keyed by the field names.
     */
    public static PSLanguageTranslations fromMap(Map<String, String> map) {
        PSLanguageTranslations t = new PSLanguageTranslations();
        if (map != null) {
            t.textToSpeechTitle = map.get("textToSpeechTitle");
            t.textToSpeechDescription = map.get("textToSpeechDescription");
            t.close = map.get("close");
            t.paragraphs = map.get("paragraphs");
            t.of = map.get("of");
            t.textToSpeechAudioSaved = map.get("textToSpeechAudioSaved");
            t.textToSpeechAudioRemoved = map.get("textToSpeechAudioRemoved");
            t.textToSpeechAudioSaveFailed = map.get("textToSpeechAudioSaveFailed");
            t.textToSpeechAudioRemoveFailed = map.get("textToSpeechAudioRemoveFailed");
        }
        return t;
    }
}
