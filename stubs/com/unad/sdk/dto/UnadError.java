/* Stand-in for the ad service's error report. */
package com.unad.sdk.dto;

public class UnadError {
    private final int mCode;
    private final String mMessage;

    public UnadError(final int code, final String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
