/*
 * Decorates a ResponseBody so that reading it reports progress. source() wraps the delegate's
 * source once in a counting ForwardingSource. Each read may post the bytes so far, the total
 * length, the fraction and a speed to the listener on the main looper. Reports are throttled to at
 * least 20 ms apart, except when the count equals the content length.
 */
package com.quavatro.ingkee.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final ProgressListener2 listener;
    private BufferedSource bufferedSource;
    long lastUpdateTime = 0;
    long lastBytes = 0;

    public ProgressResponseBody(ResponseBody delegate, ProgressListener2 listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so the byte count continues across calls to source().
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0l;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and adds nothing.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                final long totalBytes = delegate.contentLength();
                final long totalRead2 = totalRead;
                final long currentTime = System.currentTimeMillis();
                if (((currentTime - lastUpdateTime) >= 20) || totalRead2 == totalBytes) {
                    // Elapsed whole seconds, bumped to 1 when under a second: 8192 bytes after 20
                    // ms gives td 1 and a speed of 8192.
                    long td = (currentTime - lastUpdateTime) / 1000;
                    if (0 == td) {
                        td += 1;
                    }
                    final long speed = (totalRead2 - lastBytes) / td;
                    // Values are copied into finals first because the Runnable runs later on the
                    // main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(totalRead2, totalBytes, 1.0f * totalRead2 / totalBytes, speed);
                        }
                    });
                    lastUpdateTime = System.currentTimeMillis();
                    lastBytes = totalRead;
                }
                return bytesRead;
            }
        };
    }
}
