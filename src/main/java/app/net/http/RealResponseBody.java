/*
 * Holds a body's content type string, declared length and source, and returns them unchanged,
 * except that the type is parsed into a MediaType on each call.
 */
package app.net.http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * An HTTP response body whose content is streamed from a {@link BufferedSource}.
 */
public final class RealResponseBody extends ResponseBody {
  private final String contentType;
  private final long contentLength;
  private final BufferedSource source;

  public RealResponseBody(String contentType, long contentLength, BufferedSource source) {
    this.contentType = contentType;
    this.contentLength = contentLength;
    this.source = source;
  }

  @Override public MediaType contentType() {
    // A null type string gives null instead of being parsed.
    return contentType != null ? MediaType.parse(contentType) : null;
  }

  @Override public long contentLength() {
    return contentLength;
  }

  @Override public BufferedSource source() {
    return source;
  }
}
