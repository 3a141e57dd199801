package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;

/**
 * A manager that delivers content asynchronously to a listener.
 */
public interface IContentManager {

    /**
     * Receives the result of a content request: the content, or the reason it failed.
     */
    interface IContentListener<T extends IContent> {
        void deliverContent(T content);

        void failed(ContentException ex);
    }
}
