package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.sollario.reader_sdk.component.audio.IAudioInterface;
import com.sollario.reader_sdk.component.audio.IAudioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads TTSData aloud through Android's TextToSpeech, one paragraph per utterance. Each paragraph
 * that starts is reported by onParagraphChange, and the end of the last one by
 * onPageReadComplete(true). Every method is meant for the main thread; the engine's callbacks are
 * brought there.
 */
public class TTSPlayer implements IAudioInterface {

    private static final String TAG = "TTS_SYNC";

    public interface TTSPlayerCallback {
        void onParagraphChange(String id, int paragraphIndex);

        void onPageReadComplete(boolean isCompleted);
    }

    protected final Context mContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IAudioItem> queue = new ArrayList<>();
    private final TextToSpeech textToSpeech;
    /**
     * Who follows the reading: the first taker (the app's audio helper, which keeps the queue) and
     * the reader showing the article, which a later reader replaces.
     */
    private final List<TTSPlayerCallback> ttsPlayerCallbacks = new CopyOnWriteArrayList<>();

    private TTSData currentItem;
    private int paragraphIndex;
    private boolean playing;
    /**
     * Set while the engine is still starting, so reading begins once it is ready.
     */
    private boolean engineReady;
    private float speechRate = 1.0f;

    public TTSPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        textToSpeech = new TextToSpeech(mContext, status -> mainHandler.post(() -> {
            engineReady = status == TextToSpeech.SUCCESS;
            Log.d(TAG, "TTSPlayer.onInit: ready=" + engineReady);
            if (engineReady && playing) {
                speakCurrent();
            }
        }));
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mainHandler.post(() -> onParagraphDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                Log.e(TAG, "TTSPlayer.onError: " + utteranceId);
                mainHandler.post(() -> onParagraphDone(utteranceId));
            }
        });
    }

    /**
     * The first taker stays; a later one replaces the reader before it. Null drops the latest taker
     * (the reader going away), so the app's audio helper keeps following the reading.
     */
    public void setTtsPlayerCallback(TTSPlayerCallback callback) {
        if (ttsPlayerCallbacks.contains(callback)) {
            return;
        }
        if (ttsPlayerCallbacks.size() > 1 || (callback == null && !ttsPlayerCallbacks.isEmpty())) {
            ttsPlayerCallbacks.remove(ttsPlayerCallbacks.size() - 1);
        }
        if (callback != null) {
            ttsPlayerCallbacks.add(callback);
        }
    }

    /**
     * Starts the article at its stored paragraph.
     */
    public void play(TTSData data) {
        play(data, true);
    }

    @Override
    public void play(IAudioItem item, boolean playWhenReady) {
        if (!(item instanceof TTSData)) {
            return;
        }
        TTSData data = (TTSData) item;
        // The article being read goes on as it is, not from its paragraph's start again.
        if (playing && data.equals(currentItem)) {
            return;
        }
        // A new article starts at its stored paragraph; the current one goes on where it stands.
        if (currentItem == null || !currentItem.equals(data)) {
            textToSpeech.stop();
            currentItem = data;
            paragraphIndex = clamp(data.getPosition(), data);
        }
        Log.d(TAG, "TTSPlayer.play: id=" + data.getId() + ", paragraph=" + paragraphIndex);
        if (playWhenReady) {
            playing = true;
            speakCurrent();
        }
    }

    @Override
    public void play() {
        resume();
    }

    @Override
    public void resume() {
        if (currentItem != null) {
            playing = true;
            speakCurrent();
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "TTSPlayer.pause: id=" + getCurrentId());
        playing = false;
        textToSpeech.stop();
    }

    /**
     * Stops reading; the article stays current at its paragraph.
     */
    @Override
    public void stop() {
        Log.d(TAG, "TTSPlayer.stop: id=" + getCurrentId());
        playing = false;
        textToSpeech.stop();
    }

    public void stopTTS() {
        stopTTS(getCurrentId(), false);
    }

    /**
     * Stops reading when id is the current article, or is null. isKill tells a stop for good (the
     * reader going away) from a passing one.
     */
    public void stopTTS(String id, boolean isKill) {
        if (id == null || id.equals(getCurrentId())) {
            stop();
        }
    }

    @Override
    public void reset() {
        stop();
        queue.clear();
        currentItem = null;
        paragraphIndex = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void skip(int skip) {
        stop();
    }

    /**
     * Ends the current article as if read to the end.
     */
    @Override
    public void skipToNext() {
        if (currentItem != null) {
            stop();
            onArticleComplete();
        }
    }

    @Override
    public void addItem(int index, IAudioItem item) {
        if (!(item instanceof TTSData)) {
            return;
        }
        queue.remove(item);
        if (index > -1 && index <= queue.size()) {
            queue.add(index, item);
        } else {
            queue.add(item);
        }
    }

    @Override
    public void removeItem(IAudioItem item) {
        queue.remove(item);
    }

    @Override
    public List<IAudioItem> getQueue() {
        return queue;
    }

    @Override
    public IAudioItem getCurrentItem() {
        return currentItem;
    }

    public String getCurrentId() {
        return currentItem != null ? currentItem.getId() : null;
    }

    /**
     * Moves reading to the paragraph; reading goes on from there if it was on.
     */
    @Override
    public void seekTo(long position) {
        if (currentItem == null) {
            return;
        }
        paragraphIndex = clamp((int) position, currentItem);
        currentItem.setPosition(paragraphIndex);
        if (playing) {
            speakCurrent();
        }
    }

    /**
     * The seek bar of the article with this id moved to the paragraph.
     */
    public void onSeekBarChange(String id, int position) {
        if (id != null && id.equals(getCurrentId())) {
            seekTo(position);
            return;
        }
        for (IAudioItem item : queue) {
            if (item.getId() != null && item.getId().equals(id)) {
                item.setPosition(position);
            }
        }
    }

    @Override
    public float getCurrentPosition() {
        return paragraphIndex;
    }

    @Override
    public long getCurrentDuration() {
        return currentItem != null ? currentItem.getParagraphs().size() : 0;
    }

    /**
     * One-based paragraph number.
     */
    @Override
    public String formattedPosition() {
        return String.valueOf(currentItem != null ? paragraphIndex + 1 : 0);
    }

    @Override
    public String formattedDuration() {
        return String.valueOf(getCurrentDuration());
    }

    @Override
    public String formattedTimer() {
        return formattedPosition() + "/" + formattedDuration();
    }

    @Override
    public boolean getIsLastItem() {
        return queue.size() <= 1;
    }

    @Override
    public float getAudioSpeed() {
        return speechRate;
    }

    private void speakCurrent() {
        if (currentItem == null || !playing) {
            return;
        }
        List<String> paragraphs = currentItem.getParagraphs();
        if (paragraphIndex >= paragraphs.size()) {
            playing = false;
            onArticleComplete();
            return;
        }
        if (!engineReady) {
            // onInit speaks it once the engine is up
            return;
        }
        currentItem.setPosition(paragraphIndex);
        for (TTSPlayerCallback callback : ttsPlayerCallbacks) {
            callback.onParagraphChange(currentItem.getId(), paragraphIndex);
        }
        textToSpeech.speak(paragraphs.get(paragraphIndex), TextToSpeech.QUEUE_FLUSH, null,
                utteranceId(currentItem, paragraphIndex));
    }

    private void onParagraphDone(String utteranceId) {
        // A paragraph stopped by pause, seek or a new article reports done too: only the one
        // being read counts.
        if (currentItem == null || !playing || !utteranceId(currentItem, paragraphIndex).equals(utteranceId)) {
            return;
        }
        paragraphIndex++;
        speakCurrent();
    }

    private void onArticleComplete() {
        TTSData done = currentItem;
        Log.d(TAG, "TTSPlayer.onArticleComplete: id=" + (done != null ? done.getId() : null));
        if (done != null) {
            done.setPosition(0);
            queue.remove(done);
        }
        currentItem = null;
        paragraphIndex = 0;
        for (TTSPlayerCallback callback : ttsPlayerCallbacks) {
            callback.onPageReadComplete(true);
        }
    }

    private static String utteranceId(TTSData data, int index) {
        return data.getId() + "#" + index;
    }

    private static int clamp(int index, TTSData data) {
        int size = data.getParagraphs().size();
        return Math.max(0, Math.min(index, Math.max(size - 1, 0)));
    }
}
