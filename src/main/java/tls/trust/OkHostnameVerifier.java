package tls.trust;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * A basic Hostname Verifier.
 * <p/>
 * Thread Safety:
 * The class is immutable and, hence, is thread safe.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
    /**
     * Shared single instance; the constructor is private.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /**
     * These are the type codes in the entries returned by
     * X509Certificate.getSubjectAlternativeNames: 2 is dNSName and 7 is iPAddress.
     */
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;

    private OkHostnameVerifier() {
    }

    /**
     * Returns all the IP address and DNS subject alternative names of {@code certificate}.
     * DNS names support wildcards (like {@code *.android.com} to match
     * {@code developer.android.com}).
     */
    public static List allSubjectAltNames(X509Certificate certificate) {
        // IP names come before DNS names in the result.
        List<String> ipSubjectAltNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        List<String> dnsSubjectAltNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        List<String> result = new ArrayList<>(
            ipSubjectAltNames.size() + dnsSubjectAltNames.size());
        result.addAll(ipSubjectAltNames);
        result.addAll(dnsSubjectAltNames);
        return result;
    }

    private static List getSubjectAltNames(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<String>();
        try {
            // This is null when the certificate has no subject alternative names. Both that case
            // and a parse failure yield an empty list, so nothing can match.
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> subjectAltName : subjectAltNames) {
                // List with 2 elements. First one represents alternative name type (See constants
                // above), second one - alternative name itself.
                if (subjectAltName == null || subjectAltName.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) subjectAltName.get(0);
                if (altNameType == null || altNameType != type) {
                    continue;
                }
                String altName = (String) subjectAltName.get(1);
                if (altName != null) {
                    result.add(altName);
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns true if a DNS subject alternative name of {@code certificate} matches
     * the host name.
     */
    private boolean verifyDnsName(String hostName, X509Certificate certificate) {
        // Only the host name is lowercased here. matchesPattern lowercases the template itself.
        String hostNameLowerCase = hostName.toLowerCase(Locale.US);
        for (String altName : (List<String>) getSubjectAltNames(certificate, ALT_DNS_NAME)) {
            if (matchesPattern(hostNameLowerCase, altName)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        for (int i = 0, size = altNames.size(); i < size; i++) {
            // This is a plain case-insensitive string comparison, so two spellings of the same
            // address, such as "::1" and "0:0:0:0:0:0:0:1", do not match.
            if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyHostname(String hostName, X509Certificate certificate) {
        // IP literals are checked only against IP names, and everything else only against DNS
        // names. The subject CN is never consulted.
        return Util.verifyAsIpAddress(hostName)
            ? verifyIpAddress(hostName, certificate) : verifyDnsName(hostName, certificate);
    }

    /**
     * Returns {@code true} iff the <em>hostName</em> matches the domain name
     * <em>template</em>.
     *
     * @param domainName     the host name, lower case
     * @param template the domain name template, lower case
     * @return true, iff the <code>domainName</code> matches the <code>template</code>.
     */
    public boolean matchesPattern(String domainName, String template) {
        // The domain name is expected to be lowercased already; only the template is lowercased
        // below.
        if (domainName == null || domainName.length() == 0) {
            return false;
        }
        if (domainName.startsWith(".")) {
            return false;
        }
        if (domainName.endsWith("..")) { // e.g. www.android.com..
            return false;
        }
        if (template == null || template.length() == 0) {
            return false;
        }
        if (template.startsWith(".")) { // e.g. .android.com
            return false;
        }
        if (template.endsWith("..")) { // e.g. android.com..
            return false;
        }
        // A trailing dot is appended to both, so "a.com" and "a.com." compare equal.
        if (domainName.endsWith(".") == false) {
            domainName += '.'; // Ensure trailing '.'
        }
        if (template.endsWith(".") == false) {
            template += '.'; // Ensure trailing '.'
        }
        template = template.toLowerCase(Locale.US);

        if (!template.contains("*")) {
            // not a wildcard template
            return domainName.equals(template);
        }

        // Wildcard rules follow in this method.
        // Both domainName and template end with a (.)
        // The only wildcard allowed is a leading "*."
        if (!template.startsWith("*.") || // Must start with "*."
            template.indexOf('*', 1) != -1) { // Must not contain another "*"
            return false;
        }

        // "example.com." is shorter than "*.example.com.", so a wildcard never matches the bare
        // parent domain.
        if (domainName.length() < template.length()) {
            // not '*.<something>'
            return false;
        }
        if ("*.".equals(template)) { // But must not match '*.'
            return false;
        }

        // The domain name must end with the part of the template after '*'
        final String tld = template.substring(1);
        if (!domainName.endsWith(tld)) {
            // zzz.com and xxx.yyy.com will not match
            return false;
        }

        final int length = domainName.length() - tld.length();

        // The domainName without the template should not contain a '.'
        final int i = domainName.lastIndexOf('.', length - 1);
        return i == -1;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first peer certificate, the leaf, is checked. An SSLException such as an
            // unverified peer means no match.
            return verifyHostname(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
