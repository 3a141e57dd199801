package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A reader panel built from a layout: init inflates getLayout() into rootView and calls
 * initView(). showView and hideView switch it between VISIBLE and GONE.
 */
public abstract class BasicComponentView extends FrameLayout {

    protected Context mContext;
    protected View rootView;

    public BasicComponentView(Context context) {
        super(context);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    protected abstract int getLayout();

    protected void initView() {
    }

    public void showView() {
        setVisibility(View.VISIBLE);
    }

    public void hideView() {
        setVisibility(View.GONE);
    }

    public boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }

    /** Puts the panel's controls back in their first state. */
    public void resetViews() {
    }

    public void onDestroy() {
    }
}
