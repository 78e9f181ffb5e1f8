/*
 * Builds a trimmed certificate chain from the first presented certificate up to a trusted
 * certificate held by a TrustRootIndex. clean extends the result one issuer at a time, preferring
 * a trusted issuer from the index over a signer taken from the rest of the presented chain. It
 * returns on reaching a self-signed trusted certificate, or when no further issuer exists after a
 * trusted one was added, and throws otherwise.
 */
package tls.trust;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * A certificate chain cleaner that uses the certificates in a {@link TrustRootIndex} to
 * remove unnecessary certificates from chains.
 */
public final class BasicChainCleaner extends CertificateChainCleaner {
  private final TrustRootIndex trustRoots;

  public BasicChainCleaner(TrustRootIndex trustRootIndex) {
    this.trustRoots = trustRootIndex;
  }

  /**
   * Returns true only when the issuer name equals the other certificate's subject and the
   * signature verifies with its public key; verification errors give false.
   */
  private boolean isIssuedBy(X509Certificate x509Certificate, X509Certificate otherx509Certificate) {
    if (!x509Certificate.getIssuerDN().equals(otherx509Certificate.getSubjectDN())) {
      return false;
    } else {
      try {
        x509Certificate.verify(otherx509Certificate.getPublicKey());
        return true;
      } catch (GeneralSecurityException ex) {
        return false;
      }
    }
  }

  @Override
  public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
    // Certificates used as issuers are removed from this copy so none is appended twice; an empty
    // chain makes removeFirst throw.
    Deque<Certificate> deque = new ArrayDeque<Certificate>(chain);
    List<Certificate> certificates = new ArrayList<Certificate>();
    certificates.add(deque.removeFirst());
    boolean isTrustedCALessFlag = false;
    int i = 0;
    // At most 9 issuers are followed.
    while (i < 9) {
      X509Certificate x509Certificate = (X509Certificate) certificates.get(certificates.size() - 1);
      X509Certificate trustedCA = this.trustRoots.findByIssuerAndSignature(x509Certificate);
      if (trustedCA != null) {
        // A leaf that is itself the trusted certificate is not added a second time.
        if (certificates.size() > 1 || !x509Certificate.equals(trustedCA)) {
          certificates.add(trustedCA);
        }
        if (this.isIssuedBy(trustedCA, trustedCA)) {
          return certificates;
        }
        isTrustedCALessFlag = true;
      } else {
        // Example: for a leaf, an intermediate and a root where only the root is indexed, the
        // intermediate is taken from here. The index then supplies the self-signed root, and three
        // certificates are returned.
        Iterator<Certificate> iterator = deque.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
          X509Certificate signingCert = (X509Certificate) iterator.next();
          if (isIssuedBy(x509Certificate, signingCert)) {
            iterator.remove();
            certificates.add(signingCert);
            found = true;
            break;
          }
        }
        if (!found) {
          if (isTrustedCALessFlag) {
            return certificates;
          }
          throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed "
            + x509Certificate);
        }
      }
      i++;
    }
    throw new SSLPeerUnverifiedException("Certificate chain too long: " + certificates);
  }
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    } else if (!(other instanceof BasicChainCleaner)) {
      return false;
    } else {
      BasicChainCleaner basicChainCleaner = (BasicChainCleaner) other;
      return basicChainCleaner.trustRoots.equals(trustRoots);
    }
  }
  @Override
  public int hashCode() {
    return this.trustRoots.hashCode();
  }
}
