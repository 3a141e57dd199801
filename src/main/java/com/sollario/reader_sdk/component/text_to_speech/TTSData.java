/*
 * Holds one article for text-to-speech: the paragraph texts, the paragraph index reading stands
 * at, and display fields, as an IAudioItem that audio queues can hold. Identity is the id alone,
 * so equals and hashCode ignore title, paragraphs and position, and two instances with a null id
 * are equal. Serializable lets the whole object go through Java serialization.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import com.sollario.reader_sdk.component.audio.IAudioItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An article to read aloud, paragraph by paragraph. Two entries with the same id are the same
 * article, so the queue never holds it twice.
 */
public class TTSData implements IAudioItem, Serializable {

    public static final String TYPE = "audio_tts";

    private String id;
    private String title;
    private String image;
    private String genre;
    private String category;
    /**
     * Starts as an empty list rather than null, so getParagraphs and getDuration work on an object
     * built by the no-argument constructor, as Gson in TTSManager builds it.
     */
    private List<String> paragraphs = new ArrayList<>();
    /**
     * The paragraph index reading stands at.
     */
    private int position;

    public TTSData() {
    }

    public TTSData(String id, String title, String image, List<String> paragraphs) {
        this.id = id;
        this.title = title;
        this.image = image;
        setParagraphs(paragraphs);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * The number of paragraphs.
     */
    @Override
    public String getDuration() {
        // The count doubles as the duration because position also counts paragraphs; for example
        // three paragraphs give "3".
        return String.valueOf(paragraphs.size());
    }

    @Override
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<String> paragraphs) {
        // Copies the list, so later changes to the caller's list do not reach this item, and turns
        // null into an empty list.
        this.paragraphs = paragraphs != null ? new ArrayList<>(paragraphs) : new ArrayList<>();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        // Not range-checked here; TTSPlayer clamps the index into the paragraph range before
        // reading from it.
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TTSData)) return false;
        // Comparing only ids lets queue calls such as remove and contains find the article even
        // when it is a different instance with other fields.
        return Objects.equals(id, ((TTSData) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
