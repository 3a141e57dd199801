/*
 * The text size panel maps seek bar progress to a percentage as 80 + progress * 10. initView sets
 * the bar from the stored size, and only moves made by the user save a new size to the preferences
 * and broadcast FONT_SIZE_CHANGED through the shared action manager. getFontSize is static, so
 * pages can read the chosen size without this view existing.
 */
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.widget.BasicComponentView;

/**
 * The text size panel. Its seek bar picks a text size from 80% to 200% in steps of 10%; the
 * choice is kept in the preferences and sent as FONT_SIZE_CHANGED with FONT_SIZE (a percentage)
 * to the reader's pages.
 */
public class FontAdjusterView extends BasicComponentView {

    private static final String PREFS = "ps_reader_prefs";
    private static final String KEY_FONT_SIZE = "font_size";
    /**
     * Progress 0 stands for 80%, and each progress step adds STEP, so progress 2 is 100%.
     */
    private static final int MIN_FONT_SIZE = 80;
    private static final int STEP = 10;
    public static final int DEFAULT_FONT_SIZE = 100;

    protected SeekBar seekBar;

    public FontAdjusterView(Context context) {
        super(context);
    }

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAdjusterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_layout_font_adjuster_view;
    }

    /** The chosen text size as a percentage. */
    public static int getFontSize(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    @Override
    protected void initView() {
        super.initView();
        seekBar = rootView.findViewById(R.id.fontSizeSeekBar);
        // Inverts the mapping used in onProgressChanged, so the default 100% gives (100 - 80) / 10
        // = 2. A stored size between steps rounds down by integer division, so 95% gives 1.
        seekBar.setProgress((getFontSize(mContext) - MIN_FONT_SIZE) / STEP);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags count, because changes made in code would otherwise save and
                // broadcast the size again.
                if (fromUser) {
                    setFontSize(MIN_FONT_SIZE + progress * STEP);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Accepts any int without a range check. It saves first, with apply writing in the background,
     * then notifies listeners synchronously on the calling thread. FONT_SIZE carries an Integer
     * percentage, so progress 4 sends 120.
     */
    public void setFontSize(int fontSize) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_FONT_SIZE, fontSize).apply();
        Action action = new Action(Action.ActionName.FONT_SIZE_CHANGED, "FontAdjusterView");
        action.addParam(Action.ActionParam.FONT_SIZE, fontSize);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }
}
