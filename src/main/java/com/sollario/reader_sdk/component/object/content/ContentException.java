package com.sollario.reader_sdk.component.object.content;

/**
 * An error met by the reader while loading or handling content. The reason tells what kind of
 * error it was, the source names the class that met it, and the internal exception, when set, is
 * the cause.
 */
public class ContentException extends Exception {

    public enum Reason {
        EXCEPTION
    }

    private final Reason mReason;
    private final String mSource;
    private Throwable mInternalException;

    public ContentException(Reason reason, String source) {
        super(reason + " in " + source);
        mReason = reason;
        mSource = source;
    }

    public ContentException(Reason reason, String source, Throwable internalException) {
        this(reason, source);
        setInternalException(internalException);
    }

    public Reason getReason() {
        return mReason;
    }

    public String getSource() {
        return mSource;
    }

    public Throwable getInternalException() {
        return mInternalException;
    }

    public void setInternalException(Throwable internalException) {
        mInternalException = internalException;
        if (internalException != null && getCause() == null) {
            initCause(internalException);
        }
    }

    @Override
    public String getMessage() {
        return mInternalException != null ? super.getMessage() + ": " + mInternalException.getMessage() : super.getMessage();
    }
}
