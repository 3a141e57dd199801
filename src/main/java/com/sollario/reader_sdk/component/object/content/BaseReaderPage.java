/*
 * Abstract base for a reader page, holding the page's id and title, both fixed at construction.
 * Subclasses add the content, and Serializable lets pages travel inside a serialized edition.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/**
 * One page of an edition in the reader.
 */
public abstract class BaseReaderPage implements IContent, Serializable {

    private final String mPageId;
    private final String mTitle;

    protected BaseReaderPage(String pageId, String title) {
        mPageId = pageId;
        mTitle = title;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getTitle() {
        return mTitle;
    }
}
