/*
 * Builds a chain of ECDSA certificates, root signing intermediate signing leaf, plus an unrelated
 * self-signed authority. It checks that BasicChainCleaner, given an index of trusted roots, links
 * the served certificates from the leaf up to an indexed root. Certificates that sign nothing in
 * the chain are dropped. A chain that reaches no indexed root is refused. Fields are rebuilt for
 * each test instance, so keys are fresh per test.
 */
package tls.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.tls.HeldCertificate;
import org.junit.Test;

public class BasicChainCleanerTest {

    /**
     * certificateAuthority(1) lets one more authority sit below the root; the intermediate's 0
     * lets only end certificates sit below it.
     */
    private final HeldCertificate root = new HeldCertificate.Builder()
            .commonName("root").certificateAuthority(1).ecdsa256().build();
    private final HeldCertificate intermediate = new HeldCertificate.Builder()
            .commonName("intermediate").certificateAuthority(0).signedBy(root).ecdsa256().build();
    private final HeldCertificate leaf = new HeldCertificate.Builder()
            .commonName("leaf").signedBy(intermediate).ecdsa256().build();
    private final HeldCertificate stranger = new HeldCertificate.Builder()
            .commonName("stranger").certificateAuthority(1).ecdsa256().build();

    @Test
    public void ordersTheChainUpToItsTrustedRoot() throws SSLPeerUnverifiedException {
        BasicChainCleaner cleaner = new BasicChainCleaner(new BasicTrustRootIndex(root.certificate()));
        // The stranger is placed between leaf and intermediate, and the root is not served at all.
        // The expected result skips the stranger and appends the root taken from the index.
        List<X509Certificate> served = Arrays.asList(
                leaf.certificate(), stranger.certificate(), intermediate.certificate());

        List<Certificate> cleaned = cleaner.clean(served, "example.com");

        assertEquals(Arrays.asList(leaf.certificate(), intermediate.certificate(), root.certificate()), cleaned);
    }

    @Test
    public void aChainWithoutTrustedRootIsRefused() {
        // The index holds only the stranger, which signed nothing in the served chain, so no path
        // reaches a trusted root.
        BasicChainCleaner cleaner = new BasicChainCleaner(new BasicTrustRootIndex(stranger.certificate()));
        try {
            cleaner.clean(Arrays.asList(leaf.certificate(), intermediate.certificate()), "example.com");
            // Reached only if clean returns normally; the expected exception skips it.
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
