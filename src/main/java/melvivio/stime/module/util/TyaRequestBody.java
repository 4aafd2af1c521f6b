/*
 * Wraps an OkHttp MultipartBody and reports upload progress while it is written. The content type
 * and length come straight from the wrapped body. writeTo routes the body through a new
 * CountingSink, which it also stores in mCountingSink, so each write restarts the count from zero.
 */
package melvivio.stime.module.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class TyaRequestBody extends RequestBody {

    public static interface ProgressListener {
        void transferred(long num, float size);
    }

    public static class CountingSink extends ForwardingSink {

        private long transferred;
        private float totalSize;
        private final ProgressListener listener;

        public CountingSink(final Sink out, final ProgressListener listener, final long total) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalSize = total;
        }

        @Override
        public void write(final Buffer source, final long byteCount) throws IOException {
            // The bytes are forwarded first, so the count grows only after the delegate accepts
            // them. Progress therefore arrives per buffered chunk, not per byte.
            super.write(source, byteCount);
            this.transferred += byteCount;
            this.listener.transferred(this.transferred, this.totalSize);
        }
    }

    protected CountingSink mCountingSink;
    private final ProgressListener listener;
    private final MultipartBody multipartBody;

    public TyaRequestBody(final MultipartBody multipartBody, final ProgressListener listener) {
        this.multipartBody = multipartBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return multipartBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return multipartBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        mCountingSink = new CountingSink(sink, listener, contentLength());
        // MultipartBody writes to a BufferedSink, so the counting sink is wrapped in a buffer. The
        // counting sink sees bytes only as that buffer emits them.
        BufferedSink bufferedSink = Okio.buffer(mCountingSink);
        multipartBody.writeTo(bufferedSink);
        // Without this flush, the last buffered bytes could stay in the buffer, and the listener
        // would never see the full count.
        bufferedSink.flush();
    }
}
