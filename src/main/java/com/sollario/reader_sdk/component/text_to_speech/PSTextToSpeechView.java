/*
 * Drives a text-to-speech control panel: close, play, pause and download buttons, a paragraph seek
 * bar and a paragraph counter label. Button presses and seek-bar releases are forwarded to the
 * ITextToSpeechCallback that the host sets with setTextToSpeechCallback. The host drives the view
 * back through showTTS, onParagraphChange, setBookMarked and resetViews. The seek bar's progress
 * is a zero-based paragraph index, while the label shows it one-based. Every method catches any
 * Throwable and reports it to ReaderManager as a ContentException instead of letting it propagate.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.widget.BasicComponentView;

public class PSTextToSpeechView extends BasicComponentView {

    private static final String TAG = "PSTextToSpeechView";

    public PSTextToSpeechView(Context context) {
        super(context);
    }

    public PSTextToSpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSTextToSpeechView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PSTextToSpeechView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // The superclass runs first. setupSeekBar and setUpLanguageTranslations then use seekBar,
        // tvCount, tvTitle, tvDesc and btnClose, which initView assigns. If those fields are still
        // null, the resulting exception is caught and reported here.
        super.init(context);
        try
        {
            setupSeekBar();

            setUpLanguageTranslations();
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_layout_text_to_speech_view;
    }

    /**
     * These views come from rootView in initView and stay null when the layout lacks the id. Only
     * the four text views are null-checked, and only before styling.
     */
    protected TextView tvTitle,tvDesc,tvCount,btnClose ;
    protected AppCompatImageView imgPlay,imgDownload,imgPause;
    protected AppCompatSeekBar seekBar;
    /**
     * Holds the last state passed to setBookMarked, the same flag that picks the download button's
     * icon and description.
     */
    protected boolean isBookMarked;
    /**
     * Null until the host calls setTextToSpeechCallback. Any click or seek release before that
     * throws inside its handler, and the error is reported instead of reaching the host.
     */
    protected ITextToSpeechCallback textToSpeechCallback;
    @Override
    protected void initView() {
        super.initView();
        try
        {
            // All four text views get the same colour key, and only when the lookup found them.
            IStylingManager stylingManager = ReaderManagerInstance.getInstance().getStylingManager();

            tvTitle = rootView.findViewById(R.id.tvTitle);
            if( tvTitle != null ){
                stylingManager.applyTextColor(tvTitle, "reader_text_primary");
            }
            tvDesc = rootView.findViewById(R.id.tvDesc);
            if( tvDesc != null ){
                stylingManager.applyTextColor(tvDesc, "reader_text_primary");
            }
            tvCount = rootView.findViewById(R.id.tvCount);
            if( tvCount != null ){
                stylingManager.applyTextColor(tvCount, "reader_text_primary");
            }
            btnClose = rootView.findViewById(R.id.btnClose);
            if( btnClose != null ){
                stylingManager.applyTextColor(btnClose, "reader_text_primary");
            }
            imgPlay = rootView.findViewById(R.id.imgPlay);
            imgDownload = rootView.findViewById(R.id.imgDownload);
            imgPause = rootView.findViewById(R.id.imgPause);
            seekBar = rootView.findViewById(R.id.seekBar);

            // btnClose is not null-checked here. If the layout lacks it, the exception jumps to
            // the outer catch and none of the later click listeners are attached.
            btnClose.setOnClickListener((o ->{
                try
                {
                    textToSpeechCallback.onClose();
                }catch (Throwable t) {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(t);
                    ReaderManager.reportError(contentException);
                }
            }));

            imgPlay.setOnClickListener((o ->{
                try
                {
                    // Play and pause are separate images with only one visible at a time. The swap
                    // happens before the callback call, so if the callback is missing or throws,
                    // the icons still show the new state.
                    imgPlay.setVisibility(View.GONE);
                    imgPause.setVisibility(View.VISIBLE);
                    textToSpeechCallback.togglePlayback(true); // Will play
                }catch (Throwable t) {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(t);
                    ReaderManager.reportError(contentException);
                }
            }));

            imgPause.setOnClickListener((o ->{
                try
                {
                    imgPause.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    textToSpeechCallback.togglePlayback(false); // Will pause
                }catch (Throwable t) {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(t);
                    ReaderManager.reportError(contentException);
                }
            }));

            // The icon does not change here. It only switches between download and delete when the
            // host calls setBookMarked with the new state.
            imgDownload.setOnClickListener((o ->{
                try
                {
                    textToSpeechCallback.toggleAudioClick();
                }catch (Throwable t) {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    contentException.setInternalException(t);
                    ReaderManager.reportError(contentException);
                }
            }));
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    protected void setupSeekBar()
    {
        try
        {
            // Before showTTS sets a range, the SeekBar's default maximum of 100 applies. At that
            // point the label reads as paragraph 1/101.
            seekBar.setProgress(0);
            updateParagraphLabel(seekBar.getProgress() + 1, seekBar.getMax() + 1);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try
                    {
                        // This runs for user drags and also for programmatic setProgress calls
                        // from onParagraphChange and showTTS. That keeps the label in step with
                        // playback without notifying the callback.
                        updateParagraphLabel(seekBar.getProgress() + 1, seekBar.getMax() + 1);
                    }catch (Throwable t) {
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(t);
                        ReaderManager.reportError(contentException);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try
                    {
                        // The callback hears about a seek only when the finger is lifted. It then
                        // gets one zero-based index rather than every intermediate position during
                        // the drag.
                        textToSpeechCallback.onSeekBarChanged(seekBar.getProgress());
                    }catch (Throwable t) {
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(t);
                        ReaderManager.reportError(contentException);
                    }
                }
            });
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }
    public interface ITextToSpeechCallback{
        void toggleAudioClick();
        void onClose();
        void togglePlayback(boolean play);
        void onSeekBarChanged(int position);
    }

    /**
     * Replaces any earlier callback. All button and seek handlers read this field at the time of
     * the event, so no re-wiring is needed.
     */
    public void setTextToSpeechCallback(ITextToSpeechCallback textToSpeechCallback) {
        this.textToSpeechCallback = textToSpeechCallback;
    }

    public void setBookMarked(boolean isBookMarked)
    {
        try
        {
            this.isBookMarked = isBookMarked;
            // The flag picks a matching pair of resources. True gives the delete icon and delete
            // description, false gives the download icon and download description.
            Drawable drawable = ContextCompat.getDrawable(mContext,isBookMarked ? R.drawable.text_to_speech_delete_white : R.drawable.text_to_speech_download_white);
            String text = mContext.getString(isBookMarked ? R.string.ttsManager_delete_content_description : R.string.ttsManager_download_content_description);
            imgDownload.setContentDescription(text);
            imgDownload.setImageDrawable(drawable);
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * The label is built from the bundled paragraph string first, then overwritten when a
     * non-empty translated paragraphs word exists. The spoken description switches to the
     * translation only when the translated "of" is also non-empty. Otherwise it keeps the resource
     * word with a literal " of ". For example, with progress 2 and max 9, the caller passes 3 and
     * 10, giving "<word> 3/10" and "<word> 3 of 10".
     */
    protected void updateParagraphLabel(int currentParagraphCount,int maxParagraph)
    {
        try
        {
            tvCount.setText(mContext.getString(R.string.paragraph) + " " + currentParagraphCount + "/" + maxParagraph);
            tvCount.setContentDescription(mContext.getString(R.string.paragraph) + " " + currentParagraphCount + " of " + maxParagraph);
            PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
            if(psLanguageTranslations != null)
            {
                if(psLanguageTranslations.paragraphs != null && !TextUtils.isEmpty(psLanguageTranslations.paragraphs))
                {
                    tvCount.setText(psLanguageTranslations.paragraphs + " " + currentParagraphCount + "/" + maxParagraph);
                    if(psLanguageTranslations.of != null && !TextUtils.isEmpty(psLanguageTranslations.of)) {
                        tvCount.setContentDescription(psLanguageTranslations.paragraphs + " " + currentParagraphCount + " " + psLanguageTranslations.of + " " + maxParagraph);
                    }
                }
            }
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * The index is zero-based; the SeekBar limits it to its current range. A real change fires
     * onProgressChanged, which refreshes the label. Nothing is sent back to the callback.
     */
    public void onParagraphChange(int paragraphIndex){
        try
        {
            seekBar.setProgress(paragraphIndex);
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void resetViews() {
        super.resetViews();
        try {
            // Restores the idle state, with the play icon shown and pause hidden, regardless of
            // what the last click did.
            imgPause.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void showTTS(int paragraphCount,int trackIndex)
    {
        try
        {
            // The maximum is one less than the paragraph count so that progress covers indices 0
            // to count-1. For example, 12 paragraphs and trackIndex 4 give max 11 and progress 4,
            // shown as 5/12.
            seekBar.setMax(paragraphCount - 1);
            seekBar.setProgress(trackIndex);
            // The text is written directly rather than left to the listener. setProgress with an
            // unchanged value does not fire onProgressChanged, yet the maximum may have changed.
            // Only the text is updated here, not the content description.
            tvCount.setText(mContext.getString(R.string.paragraph) + " " + (seekBar.getProgress() + 1) + "/" + (seekBar.getMax() + 1));
            PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
            if(psLanguageTranslations != null)
            {
                if(psLanguageTranslations.paragraphs != null && !TextUtils.isEmpty(psLanguageTranslations.paragraphs)) {
                    tvCount.setText(psLanguageTranslations.paragraphs + " " + (seekBar.getProgress() + 1) + "/" + (seekBar.getMax() + 1));
                }
            }
            // The view is shown only after the range and label are filled in, so it never appears
            // with stale counts.
            showView();
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    protected void setUpLanguageTranslations()
    {
        try
        {
            // Translations replace the layout's own title, description and close texts only when
            // present and non-empty. Otherwise the layout defaults stay in place.
            PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
            if(psLanguageTranslations != null)
            {
                //Set title
                if(psLanguageTranslations.textToSpeechTitle != null && !TextUtils.isEmpty(psLanguageTranslations.textToSpeechTitle))
                {
                    tvTitle.setText(psLanguageTranslations.textToSpeechTitle);
                }
                if(psLanguageTranslations.textToSpeechDescription != null && !TextUtils.isEmpty(psLanguageTranslations.textToSpeechDescription))
                {
                    tvDesc.setText(psLanguageTranslations.textToSpeechDescription);
                }
                if(psLanguageTranslations.close != null && !TextUtils.isEmpty(psLanguageTranslations.close))
                {
                    btnClose.setText(psLanguageTranslations.close);
                }
            }
        }catch (Throwable t){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context is cleared after the superclass teardown. Any later call that reads
        // mContext, such as setBookMarked or a label update, will throw and be reported through
        // ReaderManager.
        if (mContext != null)
            mContext = null;
    }
}
