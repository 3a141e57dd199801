package com.sollario.reader_sdk.component.content;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * What the reader opens: the kind of page, the fragment class that shows each page, and the page
 * to open first (null opens the first page).
 */
public class ContentOptions implements Serializable {
    public String pageType;
    public Class<? extends Fragment> fragmentClass;
    public String pageId;
}
