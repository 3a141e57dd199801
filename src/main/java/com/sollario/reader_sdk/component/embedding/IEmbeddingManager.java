package com.sollario.reader_sdk.component.embedding;

/**
 * Turns a piece of content into the HTML document a reader page shows.
 */
public interface IEmbeddingManager {
    String embed(String title, String bodyHtml);
}
