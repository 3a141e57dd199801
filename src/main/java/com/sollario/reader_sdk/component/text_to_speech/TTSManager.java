/*
 * Stores the saved TTS articles as one Gson JSON array under a single key of a private
 * SharedPreferences file. Each save, removal or query reads the whole list and changes it in
 * memory. Where the list changes, it is written back inside a block synchronized on this manager,
 * so concurrent calls on one instance do not lose each other's edits. The listener is then called
 * outside the lock, on the calling thread. Any failure, including an unknown id on removal, goes
 * to the listener's failed method as a ContentException with reason EXCEPTION.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved TTS audio: the TTS data the reader saved, kept in the preferences so they
 * outlive the app. Results go to the listener at once: the saved list after a save or removal.
 */
public class TTSManager implements IContentManager {

    private static final String TAG = "TTSManager";
    private static final String PREFS = "ps_tts_saved";
    private static final String KEY_SAVED = "saved_tts";

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public TTSManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized boolean isTTSAudioSaved(String id) {
        return indexOf(readSaved(), id) >= 0;
    }

    public void saveTTSAudio(TTSData data, IContentListener<IContent> listener) {
        try {
            List<TTSData> saved;
            synchronized (this) {
                saved = readSaved();
                // An article that is already saved is replaced in place and keeps its order, so
                // the list never holds one id twice; a new article goes to the end.
                int index = indexOf(saved, data.getId());
                if (index >= 0) {
                    saved.set(index, data);
                } else {
                    saved.add(data);
                }
                writeSaved(saved);
            }
            listener.deliverContent(new TTSDataList(saved));
        } catch (Throwable t) {
            listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    public void removeTTSAudio(String id, IContentListener<IContent> listener) {
        try {
            List<TTSData> saved;
            synchronized (this) {
                saved = readSaved();
                int index = indexOf(saved, id);
                if (index < 0) {
                    // Removing an id that is not saved counts as a failure and reaches the
                    // listener through the catch below, instead of an unchanged list being
                    // delivered.
                    throw new IllegalArgumentException("No saved TTS audio " + id);
                }
                saved.remove(index);
                writeSaved(saved);
            }
            listener.deliverContent(new TTSDataList(saved));
        } catch (Throwable t) {
            listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    public void getAllSavedTTS(IContentListener<TTSDataList> listener) {
        try {
            List<TTSData> saved;
            synchronized (this) {
                saved = readSaved();
            }
            listener.deliverContent(new TTSDataList(saved));
        } catch (Throwable t) {
            listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    private List<TTSData> readSaved() {
        String json = mPrefs.getString(KEY_SAVED, null);
        // A missing key gives an empty list, and Gson returning null for the stored text is
        // treated the same way.
        List<TTSData> saved = json != null ? mGson.fromJson(json, new TypeToken<List<TTSData>>() {}.getType()) : null;
        return saved != null ? saved : new ArrayList<>();
    }

    private void writeSaved(List<TTSData> saved) {
        // commit writes synchronously, so the preferences hold the new list before the listener
        // hears of it, at the cost of disk work on the calling thread.
        mPrefs.edit().putString(KEY_SAVED, mGson.toJson(saved)).commit();
    }

    private static int indexOf(List<TTSData> saved, String id) {
        for (int i = 0; i < saved.size(); i++) {
            // Entries with a null id never match, and a null id never matches any entry, so
            // indexOf returns -1 for it.
            if (saved.get(i).getId() != null && saved.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
