/*
 * Each Action is a plain message: an ActionName, a free-form source string used only by toString,
 * and a map from ActionParam keys to untyped values. addParam returns the action itself so params
 * can be chained after the constructor, and getParam returns null for a key never added.
 */
package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

/**
 * Something that happened in the reader, or that the reader is asked to do: a name, the source
 * that sent it, and named parameters.
 */
public class Action {

    public enum ActionName {
        OPEN_PAGEBROWSER,
        OPEN_SAVED_POPUPS,
        CLOSE_VIEW,
        FONT_ADJUSTER,
        FONT_ADJUSTER_VISIBILITY_CHANGED,
        FONT_SIZE_CHANGED,
        TOGGLE_TTS_DIALOG,
        TTS_TOGGLE_VISIBILITY,
        TTS_DIALOG_VISIBILITY_CHANGED,
        TTS_TOGGLE_PLAY,
        TTS_SEEKBAR_CHANGED,
        TTS_PLAY_COMPLETES,
        TTS_SAVED,
        TTS_REMOVED,
        OPEN_PREVIOUS_PAGE,
        OPEN_NEXT_PAGE,
        PAGE_CHANGED,
        EDITION_LOADED,
        SHARE,
        LOGIN
    }

    public enum ActionParam {
        STATE,
        VISIBILITY,
        EDITION_GUID,
        PAGE_ID,
        PAGE_INDEX,
        FLAG,
        FONT_SIZE,
        TTS_DATA,
        TTS_SEEK_VALUE
    }

    private final ActionName mName;
    private final String mSource;
    /**
     * Holds one value per key, so adding a key again replaces its earlier value; values are
     * Object, so readers must cast to whatever type the sender put in.
     */
    private final HashMap<ActionParam, Object> mParams = new HashMap<>();

    public Action(ActionName name, String source) {
        mName = name;
        mSource = source;
    }

    public ActionName getName() {
        return mName;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it change this action.
     */
    public HashMap<ActionParam, Object> getParams() {
        return mParams;
    }

    public Object getParam(ActionParam param) {
        return mParams.get(param);
    }

    public Action addParam(ActionParam param, Object value) {
        mParams.put(param, value);
        return this;
    }

    @Override
    public String toString() {
        return "Action{" + mName + " from " + mSource + " " + mParams + "}";
    }
}
