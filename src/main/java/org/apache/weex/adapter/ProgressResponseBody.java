package org.apache.weex.adapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports the bytes read while it is consumed.
 */
public class ProgressResponseBody extends ResponseBody {

  public interface ProgressListener {
    /**
     * @param totalBytes     bytes read so far
     * @param remainingBytes bytes still to read, -1 when the length is unknown
     * @param done           the body has been read to the end
     */
    void update(long totalBytes, long remainingBytes, boolean done);
  }

  private final ResponseBody responseBody;
  private final ProgressListener progressListener;
  private BufferedSource bufferedSource;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
    this.responseBody = responseBody;
    this.progressListener = progressListener;
  }

  @Override
  public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override
  public long contentLength() {
    return responseBody.contentLength();
  }

  @Override
  public BufferedSource source() {
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(source(responseBody.source()));
    }
    return bufferedSource;
  }

  private Source source(Source source) {
    return new ForwardingSource(source) {
      long totalBytesRead = 0L;

      @Override
      public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        boolean done = bytesRead == -1;
        if (!done) {
          totalBytesRead += bytesRead;
        }
        long contentLength = responseBody.contentLength();
        long remaining = contentLength == -1 ? -1 : contentLength - totalBytesRead;
        if (progressListener != null) {
          progressListener.update(totalBytesRead, remaining, done);
        }
        return bytesRead;
      }
    };
  }
}
