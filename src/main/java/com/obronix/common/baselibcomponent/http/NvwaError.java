package com.obronix.common.baselibcomponent.http;

/**
 * A failure handed to listeners: a code (0 is never used for a failure) and a message.
 */
public class NvwaError {

    public int errorCode;

    public String errorMessage;

    public NvwaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "NvwaError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
