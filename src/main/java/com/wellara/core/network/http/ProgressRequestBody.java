/*
 * Request body that streams a file from disk for PUT uploads and reports the running byte count to
 * a ProgressListener after each chunk, tagged with the id given at construction.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件特殊RequestBody
 */
public class ProgressRequestBody extends RequestBody {

    int id; // 资源文件唯一ID
    java.io.File file;
    MediaType contentType;

    ProgressListener listener;

    public ProgressRequestBody(int id, MediaType contentType, java.io.File file, ProgressListener listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // totalSize is fixed before streaming starts. The done flag is true only when the running
        // count equals it exactly.
        final long totalSize = contentLength();
        long uploadSize = 0;

        // A read or write failure ends the upload: OkHttp then fails the call.
        try (Source source = Okio.source(file)) {
            Buffer buf = new Buffer();
            // Reads up to 2048 bytes per pass and flushes each chunk so progress follows the bytes
            // handed to the connection. For example, a 5000-byte file reports 2048, 4096, then
            // 5000 with done true.
            for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                sink.write(buf, readCount);
                sink.flush();
                uploadSize += readCount;

                if (listener != null) {
                    listener.onProgress(totalSize, uploadSize, (totalSize == uploadSize), id);
                }
            }
        }
    }

}
