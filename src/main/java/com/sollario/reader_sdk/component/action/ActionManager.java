package com.sollario.reader_sdk.component.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends actions to every registered listener. The reader keeps the default params here (the
 * current edition and page), which addDefaultParams copies into an action.
 */
public class ActionManager {

    private final List<IActionListener> mListeners = new ArrayList<>();
    private final HashMap<Action.ActionParam, Object> mDefaultParams = new HashMap<>();

    public synchronized void addListener(IActionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(IActionListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void setDefaultParam(Action.ActionParam param, Object value) {
        if (value == null) {
            mDefaultParams.remove(param);
        } else {
            mDefaultParams.put(param, value);
        }
    }

    public synchronized void addDefaultParams(Action action) {
        for (Map.Entry<Action.ActionParam, Object> entry : mDefaultParams.entrySet()) {
            action.addParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Hands the action to a copy of the listener list, so a listener may register or unregister
     * while it handles it.
     */
    public void notify(Action action) {
        List<IActionListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (IActionListener listener : listeners) {
            listener.handleAction(action);
        }
    }
}
