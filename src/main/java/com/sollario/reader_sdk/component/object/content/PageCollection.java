package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An edition as the reader shows it: its guid, title and pages in reading order.
 */
public class PageCollection implements IContent, Serializable {

    private final String mEditionGuid;
    private final String mTitle;
    private final ArrayList<BaseReaderPage> mPages;

    public PageCollection(String editionGuid, String title, List<? extends BaseReaderPage> pages) {
        mEditionGuid = editionGuid;
        mTitle = title;
        mPages = pages != null ? new ArrayList<>(pages) : new ArrayList<>();
    }

    public String getEditionGuid() {
        return mEditionGuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<BaseReaderPage> getPages() {
        return mPages;
    }

    /** The index of the page with this id, or 0 when there is none. */
    public int indexOfPage(String pageId) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).getPageId() != null && mPages.get(i).getPageId().equals(pageId)) {
                return i;
            }
        }
        return 0;
    }
}
