package tls.trust;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.Platform;

/**
 * Returns a trimmed chain of certificates; that is, one that ends with trusted CA certificate.
 */
public abstract class CertificateChainCleaner {
  public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;

  /**
   * The current Platform decides which cleaner to build for this trust manager.
   */
  public static CertificateChainCleaner get(X509TrustManager x509TrustManager) {
    return Platform.get().buildCertificateChainCleaner(x509TrustManager);
  }
}
