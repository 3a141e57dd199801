package com.sollario.reader_sdk.component.security;

/**
 * Tells whether the reader's user is signed in or subscribed, and asks for a sign-in when
 * content needs one.
 */
public interface ISecurityManager {
    boolean isLoggedIn();

    boolean hasSubscription();

    /** Starts the host's sign-in. */
    void requestLogin();
}
