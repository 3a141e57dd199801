package com.sollario.reader_sdk.component.text_to_speech;

import android.text.Html;
import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.PopupContentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the TTS data of a popup: its title is read first, then each paragraph of its body, as
 * plain text. The id is the popup's id.
 */
public class TTSDataParser {

    private TTSDataParser() {
    }

    /**
     * @return the TTS data, or null when the popup has nothing to read
     */
    public static TTSData parseTTSContent(PopupContentObject popup) {
        if (popup == null) {
            return null;
        }
        List<String> paragraphs = new ArrayList<>();
        if (!TextUtils.isEmpty(popup.getTitle())) {
            paragraphs.add(popup.getTitle().trim());
        }
        paragraphs.addAll(parseParagraphs(popup.getBody()));
        if (paragraphs.isEmpty()) {
            return null;
        }
        return new TTSData(popup.getId(), popup.getTitle(), popup.getImage(), paragraphs);
    }

    /**
     * Splits HTML into the plain text of its paragraphs: a paragraph ends at a closing block tag
     * (p, div, li, h1-h6), a line break or a blank line. Empty paragraphs are dropped.
     */
    public static List<String> parseParagraphs(String html) {
        List<String> paragraphs = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return paragraphs;
        }
        String marked = html.replaceAll("(?i)</(p|div|li|h[1-6])\\s*>|<br\\s*/?>", "\n\n");
        for (String part : marked.split("\\n\\s*\\n")) {
            String text = Html.fromHtml(part, Html.FROM_HTML_MODE_LEGACY).toString()
                    .replace('\u00a0', ' ')
                    .replaceAll("\\s+", " ")
                    .trim();
            if (!text.isEmpty()) {
                paragraphs.add(text);
            }
        }
        return paragraphs;
    }
}
