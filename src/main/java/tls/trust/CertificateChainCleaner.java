package tls.trust;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;

/**
 * Returns a trimmed chain of certificates; that is, one that ends with trusted CA certificate.
 */
public abstract class CertificateChainCleaner extends okhttp3.internal.tls.CertificateChainCleaner {
  public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;

  /**
   * The current Platform decides which cleaner to build for this trust manager.
   */
  public static okhttp3.internal.tls.CertificateChainCleaner get(X509TrustManager x509TrustManager) {
    return Platform.get().buildCertificateChainCleaner(x509TrustManager);
  }
}
