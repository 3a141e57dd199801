package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.IReaderManager;

/**
 * Default security: without a host sign-in nobody is signed in or subscribed, and a sign-in
 * request has nowhere to go.
 */
public class PSSecurityManager implements ISecurityManager {

    protected final IReaderManager mReaderManager;

    public PSSecurityManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean hasSubscription() {
        return false;
    }

    @Override
    public void requestLogin() {
    }
}
