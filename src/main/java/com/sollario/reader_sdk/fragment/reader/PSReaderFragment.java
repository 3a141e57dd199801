/*
 * Pages through an edition in a ViewPager fed by ReaderPagesAdapter and keeps the reader's action
 * manager told where the reader stands. onCreate restores the collection and options that
 * newInstance stored and finds the start index. onCreateView builds the pager at that index and
 * listens for selections. onViewCreated then announces the edition. Everything sent is derived
 * from mCurrentPageIndex, which the page listener updates before each notify. The page browser
 * lists titles in an activity container and moves the pager through setCurrentPageIndex.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.ActionManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of an edition in a pager, starting at the options' page. The edition is
 * announced with EDITION_LOADED and every page change with PAGE_CHANGED; the current edition,
 * page id and index are the action manager's default params.
 */
public class PSReaderFragment extends Fragment {

    private static final String TAG = "PSReaderFragment";
    private static final String ARG_PAGE_COLLECTION = "arg_page_collection";
    private static final String ARG_CONTENT_OPTIONS = "arg_content_options";

    private PageCollection mPageCollection;
    private ContentOptions mContentOptions;
    private ViewPager mViewPager;
    private ReaderPagesAdapter mPagesAdapter;
    private int mCurrentPageIndex;

    public static PSReaderFragment newInstance(PageCollection pageCollection, ContentOptions options) {
        PSReaderFragment fragment = new PSReaderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE_COLLECTION, pageCollection);
        args.putSerializable(ARG_CONTENT_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment has to be built
        // through newInstance or given the same two keys.
        Bundle args = requireArguments();
        mPageCollection = (PageCollection) args.getSerializable(ARG_PAGE_COLLECTION);
        mContentOptions = (ContentOptions) args.getSerializable(ARG_CONTENT_OPTIONS);
        // An index outside the page list is kept as is; getCurrentPage then yields null and no
        // page id is attached.
        mCurrentPageIndex = mPageCollection.indexOfPage(mContentOptions.pageId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ps_fragment_reader, container, false);
        mViewPager = view.findViewById(R.id.readerViewPager);
        // The child fragment manager makes the page fragments belong to this fragment, so they go
        // when it goes.
        mPagesAdapter = new ReaderPagesAdapter(getChildFragmentManager(), mPageCollection.getPages(), mContentOptions.fragmentClass);
        mViewPager.setAdapter(mPagesAdapter);
        // This is set without animation and before the listener exists, so the initial position
        // sends no PAGE_CHANGED; only EDITION_LOADED reports it.
        mViewPager.setCurrentItem(mCurrentPageIndex, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The index must change before the defaults and the params are built: a swipe from
                // 0 to 1 then sends PAGE_INDEX 1 with page 1's id.
                mCurrentPageIndex = position;
                updateDefaultParams();
                Action action = new Action(Action.ActionName.PAGE_CHANGED, TAG);
                addDefaultParams(action);
                ReaderManagerInstance.getInstance().getActionManager().notify(action);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs right after onCreateView, so the defaults still hold the starting index from
        // onCreate.
        updateDefaultParams();
        Action action = new Action(Action.ActionName.EDITION_LOADED, TAG);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    @Override
    public void onDestroyView() {
        // With the pager gone, setCurrentPageIndex does nothing until a new view is created; the
        // adapter reference is kept.
        mViewPager = null;
        super.onDestroyView();
    }

    private void updateDefaultParams() {
        ActionManager actionManager = ReaderManagerInstance.getInstance().getActionManager();
        actionManager.setDefaultParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
        actionManager.setDefaultParam(Action.ActionParam.PAGE_INDEX, mCurrentPageIndex);
        BaseReaderPage page = getCurrentPage();
        // When the index lies outside the pages, the default PAGE_ID is given null, whereas
        // addDefaultParams leaves PAGE_ID out.
        actionManager.setDefaultParam(Action.ActionParam.PAGE_ID, page != null ? page.getPageId() : null);
    }

    /** Adds the edition guid and the current page's id and index. */
    public void addDefaultParams(Action action) {
        action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
        action.addParam(Action.ActionParam.PAGE_INDEX, mCurrentPageIndex);
        BaseReaderPage page = getCurrentPage();
        if (page != null) {
            action.addParam(Action.ActionParam.PAGE_ID, page.getPageId());
        }
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setCurrentPageIndex(int index) {
        // A missing view or an index outside 0 to count-1 is ignored silently. A valid change
        // scrolls smoothly and reaches onPageSelected, which sends PAGE_CHANGED.
        if (mViewPager != null && index >= 0 && index < mPagesAdapter.getCount()) {
            mViewPager.setCurrentItem(index);
        }
    }

    public ReaderPagesAdapter getPagesAdapter() {
        return mPagesAdapter;
    }

    public BaseReaderPage getCurrentPage() {
        List<BaseReaderPage> pages = mPageCollection.getPages();
        // With 3 pages, index -1 or 3 gives null instead of an exception.
        return mCurrentPageIndex >= 0 && mCurrentPageIndex < pages.size() ? pages.get(mCurrentPageIndex) : null;
    }

    public PageCollection getPageCollection() {
        return mPageCollection;
    }

    /**
     * Lists the pages' titles in the container; choosing one opens it and hides the list.
     */
    public void showPageBrowser(int containerId) {
        // The container is looked up in the hosting activity, not in this fragment's own view.
        ViewGroup container = requireActivity().findViewById(containerId);
        List<String> titles = new ArrayList<>();
        for (BaseReaderPage page : mPageCollection.getPages()) {
            // A null title becomes an empty row so that row i still stands for page i when it is
            // passed to setCurrentPageIndex.
            titles.add(page.getTitle() != null ? page.getTitle() : "");
        }
        ListView list = new ListView(requireContext());
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setCurrentPageIndex(position);
            hidePageBrowser(containerId);
        });
        // Clearing first means a second call replaces the list instead of stacking another one.
        container.removeAllViews();
        container.addView(list);
        container.setVisibility(View.VISIBLE);
    }

    public void hidePageBrowser(int containerId) {
        ViewGroup container = requireActivity().findViewById(containerId);
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
