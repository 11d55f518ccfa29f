package com.wellara.conn.core;

public class InkeConnException extends Exception {

    public InkeConnException(String message) {
        super(message);
    }

    /** The config gave no server address to dial (no config URL, or an empty list). */
    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }

    /** The device has no network. */
    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("no network");
        }
    }
}
