/*
 * In-memory index of trusted certificates keyed by subject name; it finds which trusted
 * certificate issued and signed a given certificate. Equality and hash code follow the map from
 * subjects to certificate sets.
 */
package tls.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * A simple index of trusted root certificates that have been loaded into memory.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
  /**
   * Maps each subject X500Principal to a LinkedHashSet of certificates with that subject, in the
   * order given; equal certificates collapse into one entry.
   */
  private final Map certsBySubject = new LinkedHashMap();

  public BasicTrustRootIndex(X509Certificate... x509CertificateArr) {
    int i  = 0;
    for (; i < x509CertificateArr.length; i++) {
      X509Certificate x509Certificate = x509CertificateArr[i];
      X500Principal x500Principal = x509Certificate.getSubjectX500Principal();
      Set set = (Set) this.certsBySubject.get(x500Principal);
      if (set == null) {
        set = new LinkedHashSet(1);
        this.certsBySubject.put(x500Principal, set);
      }
      set.add(x509Certificate);
    }
  }
  @Override
  public X509Certificate findByIssuerAndSignature(X509Certificate x509Certificate) {
    X500Principal x500Principal = x509Certificate.getIssuerX500Principal();
    Set<X509Certificate> set = (Set) this.certsBySubject.get(x500Principal);
    if (set == null) {
      return null;
    } else {
      Iterator<X509Certificate> iterator = set.iterator();
      while (iterator.hasNext()) {
        X509Certificate candidate = iterator.next();
        PublicKey publicKey = candidate.getPublicKey();
        try {
          x509Certificate.verify(publicKey);
          return candidate;
        } catch (Exception exception) {}
      }
      return null;
    }
  }
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    } else if (!(other instanceof BasicTrustRootIndex)) {
      return false;
    } else {
      BasicTrustRootIndex basicTrustRootIndex = (BasicTrustRootIndex) other;
      return basicTrustRootIndex.certsBySubject.equals(certsBySubject);
    }
  }
  @Override
  public int hashCode() {
    return this.certsBySubject.hashCode();
  }
}
