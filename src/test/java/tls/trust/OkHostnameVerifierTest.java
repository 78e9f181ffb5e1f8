/*
 * Issues throwaway certificates with the given subject alternative names and checks
 * OkHostnameVerifier against them. Exact names match regardless of case. A leading wildcard covers
 * exactly one label. IP addresses are compared only with address entries.
 */
package tls.trust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;

import okhttp3.tls.HeldCertificate;
import org.junit.Test;

public class OkHostnameVerifierTest {

    private static X509Certificate certificate(String... altNames) {
        // The common name "test" is never a requested host, so each result rests on the
        // alternative names alone.
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("test").ecdsa256();
        for (String name : altNames) {
            builder.addSubjectAlternativeName(name);
        }
        return builder.build().certificate();
    }

    @Test
    public void acceptsTheNameInTheCertificateAndRefusesAnother() {
        X509Certificate certificate = certificate("www.example.com");
        // Only the case differs from the certificate's name, and the match still holds.
        assertTrue(OkHostnameVerifier.INSTANCE.verifyHostname("WWW.Example.com", certificate));
        assertFalse(OkHostnameVerifier.INSTANCE.verifyHostname("mail.example.com", certificate));
    }

    @Test
    public void wildcardCoversOneLabelOnly() {
        X509Certificate certificate = certificate("*.example.com");
        assertTrue(OkHostnameVerifier.INSTANCE.verifyHostname("a.example.com", certificate));
        // Two labels in front of the suffix, or none as on the next line, fall outside the
        // wildcard's single label.
        assertFalse(OkHostnameVerifier.INSTANCE.verifyHostname("a.b.example.com", certificate));
        assertFalse(OkHostnameVerifier.INSTANCE.verifyHostname("example.com", certificate));
    }

    @Test
    public void addressesMatchOnlyAddressNames() {
        // Mixes an address entry with a DNS entry; the second address must match neither.
        X509Certificate certificate = certificate("10.0.0.1", "example.com");
        assertTrue(OkHostnameVerifier.INSTANCE.verifyHostname("10.0.0.1", certificate));
        assertFalse(OkHostnameVerifier.INSTANCE.verifyHostname("10.0.0.2", certificate));
    }
}
