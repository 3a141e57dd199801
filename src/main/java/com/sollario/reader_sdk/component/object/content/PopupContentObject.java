package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/**
 * The content of a popup (an article): its id, title, HTML body, image and share link.
 */
public class PopupContentObject implements IContent, Serializable {

    private final String mId;
    private final String mTitle;
    private final String mBody;
    private final String mImage;
    private final String mShareLink;

    public PopupContentObject(String id, String title, String body, String image, String shareLink) {
        mId = id;
        mTitle = title;
        mBody = body;
        mImage = image;
        mShareLink = shareLink;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The article's text as HTML. */
    public String getBody() {
        return mBody;
    }

    public String getImage() {
        return mImage;
    }

    public String getShareLink() {
        return mShareLink;
    }
}
