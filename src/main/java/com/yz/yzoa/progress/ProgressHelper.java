/*
 * Wraps an OkHttp response body so that reading it reports download progress. The wrapper passes
 * content type and length through from the original body, and its source is a forwarding source
 * that counts bytes as they pass. The listener gets one start call on the first read, a change
 * call after each chunk with total bytes, average speed and fraction done, and one finish call at
 * the end of the stream.
 */
package com.yz.yzoa.progress;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 为下载的响应体加上进度回调
 */
public class ProgressHelper {

    public static ResponseBody wrapResponseBody(ResponseBody body, ProgressListener listener) {
        return new ProgressResponseBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Build the wrapped source once and reuse it; a fresh buffer on each call would lose
            // buffered bytes and reset the counters.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(progressSource(body.source()));
            }
            return bufferedSource;
        }

        private Source progressSource(Source source) {
            return new ForwardingSource(source) {
                private long totalBytesRead = 0L;
                private long startTime = -1L;
                private boolean finished = false;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // With no listener, the wrapper only passes data through.
                    if (listener == null) {
                        return bytesRead;
                    }
                    long contentLength = contentLength();
                    // Timing starts at the first read, not when the body was created, so waiting
                    // before the first read is not counted.
                    if (startTime < 0) {
                        startTime = SystemClock.elapsedRealtime();
                        listener.onProgressStart(contentLength);
                    }
                    // -1 marks the end of the stream; the flag makes the finish callback fire once
                    // even if read is called again after the end.
                    if (bytesRead == -1) {
                        if (!finished) {
                            finished = true;
                            listener.onProgressFinish();
                        }
                        return bytesRead;
                    }
                    totalBytesRead += bytesRead;
                    // At least 1 ms, so the speed calculation never divides by zero on a very fast
                    // first chunk.
                    long usedTime = Math.max(1L, SystemClock.elapsedRealtime() - startTime);
                    // Average KB/s since the start. Example: 512000 bytes after 2000 ms gives 500
                    // KB / 2 s = 250.
                    float kbsRead = totalBytesRead / 1024f / (usedTime / 1000f);
                    // contentLength is -1 when unknown, so percent stays 0 for any length up to 0.
                    // Example: 512000 of 1024000 bytes gives 0.5, a fraction rather than a
                    // percentage.
                    float percent = contentLength > 0 ? totalBytesRead * 1.0f / contentLength : 0f;
                    listener.onProgressChanged(totalBytesRead, contentLength, kbsRead, percent);
                    return bytesRead;
                }
            };
        }
    }
}
