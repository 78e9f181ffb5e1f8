package app.net.http;

import java.net.ProtocolException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import http2.StreamResetException;

import okhttp3.internal.http2.ConnectionShutdownException;

import okio.Sink;

/** Writes HTTP requests and reads their responses. */
public interface HttpTransport {
  /** Returns a sink to which the request body is written. */
  Sink openRequestBody(Request request, long contentLength);

  void writeRequest(Request request) throws ConnectionShutdownException;

  /**
   * flushRequest, finishRequest and cancel declare no checked exceptions, unlike writeRequest and
   * readResponseHeaders.
   */
  void flushRequest();

  /** Read and return response headers. */
  Response.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, StreamResetException;

  /** Returns a stream that reads the response body. */
  ResponseBody openResponseBody(Response response);
  
  void finishRequest();

  void cancel();
}
