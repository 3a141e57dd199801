package com.sollario.reader_sdk.component.action;

/**
 * Receives the actions sent through the action manager.
 */
public interface IActionListener {
    /**
     * @return true when the action was handled
     */
    boolean handleAction(Action action);
}
