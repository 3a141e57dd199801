package com.sollario.reader_sdk.component.object.content;

/**
 * Marks an object the reader's content managers deliver to an IContentListener.
 */
public interface IContent {
}
