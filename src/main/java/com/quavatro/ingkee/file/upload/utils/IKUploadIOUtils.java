package com.quavatro.ingkee.file.upload.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the upload utilities.
 */
final class IKUploadIOUtils {

    private IKUploadIOUtils() {
    }

    /** Closes a stream that may be null, ignoring a failure to close. */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the data was already read
        }
    }
}
