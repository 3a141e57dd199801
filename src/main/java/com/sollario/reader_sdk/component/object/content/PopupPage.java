/*
 * A reader page for one article, which takes its title from the popup content, or null when no
 * content is given. It keeps its edition page's thumbnail URL alongside that content.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * A page showing one popup, with the thumbnail of its edition page.
 */
public class PopupPage extends BaseReaderPage {

    private final String mThumbnailUrl;
    private final PopupContentObject mPopupContentObject;

    public PopupPage(String pageId, String thumbnailUrl, PopupContentObject popupContentObject) {
        super(pageId, popupContentObject != null ? popupContentObject.getTitle() : null);
        mThumbnailUrl = thumbnailUrl;
        mPopupContentObject = popupContentObject;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public PopupContentObject getPopupContentObject() {
        return mPopupContentObject;
    }
}
