/*
 * Wraps an Apache HttpMime multipart entity so that writing it reports upload progress to a
 * listener. Each constructor stores the listener and passes the other arguments to the matching
 * superclass constructor. Each writeTo call wraps the target stream in a new CountingOutputStream,
 * so the count starts at zero on every write. The total given to that stream is the entity's
 * content length, read just before writing starts.
 */
package melvivio.stime.module.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class TyaMultipartEntity extends MultipartEntity {
    private final TyaMultipartEntity.ProgressListener listener;

    public TyaMultipartEntity(final TyaMultipartEntity.ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public TyaMultipartEntity(final HttpMultipartMode mode, final TyaMultipartEntity.ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public TyaMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
                              final TyaMultipartEntity.ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new TyaMultipartEntity.CountingOutputStream(outstream, this.listener, getContentLength()));
    }

    public static interface ProgressListener {
        void transferred(long num, float total);
    }

    /**
     * Forwards every write to the wrapped stream, then adds the written length to a running total
     * and calls the listener with that total and the full size. If the wrapped write throws, the
     * count is not advanced and the listener is not called. The listener must be non-null, or the
     * first write throws a NullPointerException.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private long transferred;
        private float totalSize;
        private final TyaMultipartEntity.ProgressListener listener;

        public CountingOutputStream(final OutputStream out, final TyaMultipartEntity.ProgressListener listener, long total) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.totalSize = total;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // This writes to out directly instead of calling super. FilterOutputStream's bulk
            // write loops over write(int), which is overridden below, so each byte would be
            // counted twice.
            out.write(b, off, len);
            this.transferred += len;
            // With a total of 1000, writes of 400 and then 600 bytes report (400, 1000.0) and then
            // (1000, 1000.0).
            this.listener.transferred(this.transferred, this.totalSize);
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred, this.totalSize);
        }
    }
}
