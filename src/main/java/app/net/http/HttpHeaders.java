package app.net.http;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;

import okio.ByteString;

/** Utilities for reading HTTP headers. */
public abstract class HttpHeaders {

  /** Returns the Content-Length of {@code response}, or -1 if it is absent or malformed. */
  public static long contentLength(Response response) {
    return contentLength(response.headers());
  }

  /** Returns the Content-Length in {@code headers}, or -1 if it is absent or malformed. */
  public static long contentLength(Headers headers) {
    return parseContentLength(headers.get("Content-Length"));
  }

  /**
   * Negative numbers parse as they are, so only null or non-numeric text gives -1; "-5" returns
   * -5.
   */
  private static long parseContentLength(String s) {
    if (s == null) return -1L;
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException e) {
      return -1L;
    }
  }

  /** Returns true if {@code response} has a body. */
  public static boolean hasBody(Response response) {
    // HEAD requests never yield a body regardless of the response headers.
    if (response.request().method().equals("HEAD")) {
      return false;
    }

    int responseCode = response.code();
    // Any code outside 1xx except 204 and 304 counts as having a body. For example, 200 and 404
    // return true here, while 101 and 204 fall through.
    if ((responseCode < 100 || responseCode >= 200)
        && responseCode != 204
        && responseCode != 304) {
      return true;
    }

    // For these codes, a body is present only if the headers announce one.
    if (contentLength(response) != -1
        || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
      return true;
    }

    return false;
  }

  public static int parseSeconds(String headerValue, int defaultValue) {
    try {
      long seconds = Long.parseLong(headerValue);
      // The value is clamped to 0..Integer.MAX_VALUE: "-3" gives 0 and "9999999999" gives
      // 2147483647. Null, non-numeric or out-of-long-range text gives defaultValue.
      return seconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : seconds < 0 ? 0 : (int) seconds;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Saves the cookies that {@code headers} set for {@code url} into {@code cookieJar}. */
  public static void receiveHeaders(CookieJar cookieJar, HttpUrl url, Headers headers) {
    // Headers are not parsed at all when cookies are disabled.
    if (cookieJar == CookieJar.NO_COOKIES) return;

    List<Cookie> cookies = Cookie.parseAll(url, headers);
    // The jar is called only when at least one cookie was parsed.
    if (cookies.isEmpty()) return;

    cookieJar.saveFromResponse(url, cookies);
  }

  /**
   * Returns the next index in {@code input} at or after {@code pos} that contains a character from
   * {@code characters}. Returns the input length if none of the requested characters can be found.
   */
  public static int skipUntil(String input, int pos, String characters) {
    // A pos already at or past the end is returned unchanged. skipUntil("a,b", 0, ",") returns 1.
    for (; pos < input.length(); pos++) {
      if (characters.indexOf(input.charAt(pos)) != -1) {
        break;
      }
    }
    return pos;
  }

  /** Returns the index of the next character in {@code input} at or after {@code pos} that is not a space or tab. */
  public static int skipWhitespace(String input, int pos) {
    for (; pos < input.length(); pos++) {
      char c = input.charAt(pos);
      if (c != ' ' && c != '\t') {
        break;
      }
    }
    return pos;
  }
  
	private static final ByteString quotedStringDelimiters = ByteString
			.encodeUtf8("\"\\");

	private static final ByteString headerTokenDelimiters = ByteString
			.encodeUtf8("\t ,=");
}
