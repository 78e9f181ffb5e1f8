package app.net.http;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Builds the request line of an HTTP/1.1 request. */
  public abstract class RequestLine{
	  
  public static String get(Request request, Proxy.Type proxyType) {
	  StringBuilder requestLine = new StringBuilder();
	  requestLine.append(request.method());
	  requestLine.append(' ');
	  if (usesProxy(request, proxyType)) {
		  requestLine.append(request.url());
	  } else {
		  requestLine.append(requestPath(request.url()));
	  }
	  requestLine.append(" HTTP/1.1"); // Always HTTP/1.1.
	  return requestLine.toString();
  }

  /**
   * Returns true if the request line should contain the full URL with host
   * and port (like "GET http://android.com/foo HTTP/1.1") or only the path
   * (like "GET /foo HTTP/1.1").
   */
  private static boolean usesProxy(Request request, Proxy.Type proxyType) {
	  // Only plain HTTP through an HTTP proxy gets the full URL; HTTPS, direct and SOCKS
	  // connections use the path.
	  return !request.isHttps() && proxyType == Proxy.Type.HTTP;
  }

  /**
   * Returns the path to request, like the '/' in 'GET / HTTP/1.1'.
   * Includes the query component if it exists.
   */
  public static String requestPath(HttpUrl url) {
	  String path = url.encodedPath();
	  String query = url.encodedQuery();
	  // The '?' is added only when the query is non-null; path "/a" with query "x=1" gives
	  // "/a?x=1".
	  return query != null ? (path + '?' + query) : path;
  }
}
