package pb;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.RealInterceptorChain;

/** Opens a connection to the target server and proceeds to the next interceptor. */
public final class ConnectInterceptor implements Interceptor {
  public final OkHttpClient client;

  public ConnectInterceptor(OkHttpClient client) {
    this.client = client;
  }

  /**
   * Creates the stream for this request on the allocation's connection and hands both to the next
   * interceptor.
   */
  @Override public Response intercept(Chain chain) throws IOException {
    // The cast holds only inside OkHttp's own chain; any other Chain throws ClassCastException.
    RealInterceptorChain realChain = (RealInterceptorChain) chain;
    Request request = realChain.request();
    StreamAllocation streamAllocation = realChain.streamAllocation();

    // Requests other than GET get the extensive health checks.
    boolean doExtensiveHealthChecks = !request.method().equals("GET");

    // Arguments run left to right: newStream picks or opens the connection first, so connection()
    // returns that one. An IOException from newStream reaches the caller.
    return realChain.proceed(request, streamAllocation,
        streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
  }
}
