package com.sollario.reader_sdk.component.object.config;

import com.sollario.reader_sdk.component.action.Action;

/**
 * One button of the reader's floating menu: the action it sends, its label and its state (a
 * SELECTED button is highlighted).
 */
public class PSConfigItemState {

    public enum ITEM_STATE {
        DEFAULT,
        SELECTED
    }

    private final Action.ActionName mAction;
    private final String mTitle;
    private ITEM_STATE mState = ITEM_STATE.DEFAULT;

    public PSConfigItemState(Action.ActionName action, String title) {
        mAction = action;
        mTitle = title;
    }

    public Action.ActionName getAction() {
        return mAction;
    }

    public String getTitle() {
        return mTitle;
    }

    public ITEM_STATE getState() {
        return mState;
    }

    public void setState(ITEM_STATE state) {
        mState = state;
    }
}
