package com.obronix.common.newimcomponent.net.error;

/**
 * A server reply or push that does not hold the IM data expected.
 */
public class ImDataException extends RuntimeException {
    public ImDataException(String message) {
        super(message);
    }
}
