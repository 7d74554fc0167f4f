/*
 * Pairs a Throwable with an extra string; both fields are final, set once by the constructor and
 * then only read.
 */
package com.hw.photomovie.model;

public class ThrowableWithExtra {
    private final String mExtra;
    private final Throwable mThrowable;

    public String getExtra() {
        return mExtra;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    public ThrowableWithExtra(Throwable throwable, String extra) {
        mThrowable = throwable;
        mExtra = extra;
    }
}
