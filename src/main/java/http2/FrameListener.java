/*
 * Callback contract for per-stream HTTP/2 frame events: header blocks, data payloads and stream
 * resets. It comes with a shared NO_OP instance that accepts every event. Data callbacks get the
 * source positioned at the payload, plus the byte count to consume.
 */
package http2;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okio.BufferedSource;

public interface FrameListener {
  boolean onHeaders(int streamId, List headers);
  boolean onHeadersEnd(int streamId, List headers, boolean last);
  boolean onData(int streamId, BufferedSource in, int length, boolean last) throws IOException;
  void onReset(int streamId, ErrorCode error);

  /** Accepts every frame and skips the data. */
  FrameListener NO_OP = new FrameListener() {
    @Override public boolean onHeaders(int streamId, List headers) {
      return true;
    }

    @Override public boolean onHeadersEnd(int streamId, List headers, boolean last) {
      return true;
    }

    @Override
    public boolean onData(int streamId, BufferedSource source, int length, boolean last) throws IOException {
      // Consumes exactly length bytes so the source is left just past this payload.
      source.skip(length);
      return true;
    }

    @Override public void onReset(int streamId, ErrorCode errorCode) {
    }
  };
}
