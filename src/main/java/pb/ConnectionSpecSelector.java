package pb;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

/**
 * Walks the connection specs in order, remembering where the last compatible one was found so each
 * retry falls back to a later spec.
 */
public final class ConnectionSpecSelector {

  /**
   * Raw list of ConnectionSpec, tried in list order. The cast at each get fails on any other
   * element.
   */
  private final List connectionSpecs;
  /**
   * Where the next search starts. It only grows, so each selector walks the list once.
   */
  private int nextModeIndex = 0;
  /**
   * Set on each successful configureSecureSocket and read by connectionFailed.
   */
  private boolean isFallbackPossible;
  /**
   * Turns true on the first failure and never goes back.
   */
  private boolean isFallback;

  public ConnectionSpecSelector(List connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  /**
   * Configures the supplied {@link SSLSocket} with the next compatible {@link ConnectionSpec}
   * and returns that spec.
   *
   * @throws UnknownServiceException if no compatible connection spec is left.
   */
  public ConnectionSpec configureSecureSocket(SSLSocket sslSocket)
      throws UnknownServiceException {
    // Search resumes after the spec used last time, so a spec is never tried twice on the same
    // selector.
    int modeIndex = nextModeIndex;
    //noinspection ForLoopReplaceableByForEach
    int connectionSpecsSize = connectionSpecs.size();
    ConnectionSpec connectionSpecFound = null;
    // Example: specs [A, B, C], A incompatible and B compatible. The first call returns B and sets
    // the index to 2, so the next call checks only C.
    for (int i = modeIndex; i < connectionSpecsSize; i++) {
      ConnectionSpec connectionSpec = (ConnectionSpec) connectionSpecs.get(i);
      if (connectionSpec.isCompatible(sslSocket)) {
        connectionSpecFound = connectionSpec;
        // Marks the next starting point; if no spec matches, the index is left unchanged.
        nextModeIndex = i + 1;
        break;
      }
    }

    // An empty list, or no match from the index on, throws here before any flag changes.
    if (connectionSpecFound == null) {
      throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + isFallback + ", modes=" + connectionSpecs
          + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    // Records whether a later compatible spec exists, which decides whether a failure may be
    // retried.
    isFallbackPossible = isFallbackPossible(sslSocket);

    // Passes the fallback flag so a retry can configure the socket differently from the first
    // attempt.
    Internal.instance.apply(connectionSpecFound, sslSocket, isFallback);

    return connectionSpecFound;
  }

  /**
   * Reports an attempt to establish a connection has failed. Returns true if {@code e} is
   * recoverable, and a connection failure should continue; false if a connection failure should be
   * propagated immediately.
   */
  public boolean connectionFailed(IOException e) {
    // Any future attempt to connect using this strategy will be a fallback.
    isFallback = true;

    // No other compatible connection spec is left to fall back to.
    if (!isFallbackPossible) {
      // Before any configureSecureSocket call this is false, so no failure is retried.
      return false;
    }

    // ProtocolException and InterruptedIOException, timeouts among them, are never retried.
    if (e instanceof ProtocolException) {
      return false;
    }

    if (e instanceof InterruptedIOException) {
      return false;
    }

    // A handshake failure is retried unless its cause is a certificate problem.
    boolean handshakeFailure = e instanceof SSLHandshakeException;
    // A certificate problem during the handshake is not retried.
    if (handshakeFailure && e.getCause() instanceof CertificateException) {
      return false;
    }
    // Must stay before the final return. It is an SSLException and would otherwise be retried.
    if (e instanceof SSLPeerUnverifiedException) {
      return false;
    }
    // Only SSL-level failures are retried; plain I/O errors reaching here return false.
    return handshakeFailure || e instanceof SSLProtocolException || e instanceof SSLException;
  }

  /**
   * Checks from the current index whether any remaining spec suits the socket.
   */
  private boolean isFallbackPossible(SSLSocket socket) {
    // nextModeIndex already points past the spec just chosen, so only later specs count.
    for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
      ConnectionSpec connectionSpec = (ConnectionSpec) connectionSpecs.get(i);
      if (connectionSpec.isCompatible(socket)) {
        return true;
      }
    }
    return false;
  }
}
