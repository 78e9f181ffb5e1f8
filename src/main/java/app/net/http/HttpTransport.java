package app.net.http;

import java.net.ProtocolException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import http2.a_2;
import http2.n_2;

import wb.r_2;

/** Writes HTTP requests and reads their responses. */
public interface HttpTransport {
  /** Returns a sink to which the request body is written. */
  r_2 openRequestBody(Request request, long contentLength);

  void writeRequest(Request request) throws a_2;

  /**
   * flushRequest, finishRequest and cancel declare no checked exceptions, unlike writeRequest and
   * readResponseHeaders.
   */
  void flushRequest();

  /** Read and return response headers. */
  Response.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, n_2;

  /** Returns a stream that reads the response body. */
  ResponseBody openResponseBody(Response response);
  
  void finishRequest();

  void cancel();
}
