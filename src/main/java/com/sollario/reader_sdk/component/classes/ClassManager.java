package com.sollario.reader_sdk.component.classes;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;

/**
 * The classes the reader opens: the fragment that shows one popup page, and the host's activity
 * that lists the saved popups (set by the host app; null until then).
 */
public class ClassManager {

    private final Class<? extends Fragment> mPopupsClass = PopupPageFragment.class;
    private Class<? extends Activity> mSavedPopupsClass;

    public Class<? extends Fragment> getPopupsClass() {
        return mPopupsClass;
    }

    public Class<? extends Activity> getSavedPopupsClass() {
        return mSavedPopupsClass;
    }

    public void setSavedPopupsClass(Class<? extends Activity> savedPopupsClass) {
        mSavedPopupsClass = savedPopupsClass;
    }
}
