/*
 * Builds the pager's page fragments by reflection from one fragment class and hands each its page.
 * instantiateItem records each fragment it returns, destroyItem forgets it, and getItem returns a
 * recorded fragment before creating a new one.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;

import java.util.List;

/**
 * One fragment of the given class per page; each gets its page as the ARG_PAGE argument.
 * getItem returns the fragment already shown at that position when there is one.
 */
@SuppressWarnings("deprecation")
public class ReaderPagesAdapter extends FragmentStatePagerAdapter {

    public static final String ARG_PAGE = "arg_page";

    private final List<BaseReaderPage> mPages;
    private final Class<? extends Fragment> mFragmentClass;
    private final SparseArray<Fragment> mShown = new SparseArray<>();

    public ReaderPagesAdapter(FragmentManager fragmentManager, List<BaseReaderPage> pages, Class<? extends Fragment> fragmentClass) {
        // Only the current page's fragment is resumed; the others are held at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is held by reference, so getCount and the page arguments follow later changes
        // to it.
        mPages = pages;
        mFragmentClass = fragmentClass;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment shown = mShown.get(position);
        if (shown != null) {
            return shown;
        }
        try {
            // The class needs an accessible no-argument constructor; a reflective failure is
            // rethrown as IllegalStateException naming the class.
            Fragment fragment = mFragmentClass.getDeclaredConstructor().newInstance();
            Bundle args = new Bundle();
            args.putSerializable(ARG_PAGE, mPages.get(position));
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mFragmentClass, e);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super reuses a fragment it already holds or restored, and otherwise calls getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mShown.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The record is dropped before the fragment is destroyed, so getItem cannot hand back a
        // destroyed fragment.
        mShown.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getTitle();
    }
}
