/*
 * Checks the certificate helpers in util.b against PEM certificates read from /certs on the test
 * classpath. Each test builds alias and certificate arrays in matching order, because the helpers
 * pair them by index.
 */
package es.zensavia.transport.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificatesTest {

    private static X509Certificate load(String name) throws Exception {
        // For example, load("short") opens /certs/short.pem. Try-with-resources closes the stream
        // after one X.509 certificate is parsed.
        try (InputStream in = CertificatesTest.class.getResourceAsStream("/certs/" + name + ".pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void subjectAttributeFoundOrNull() throws Exception {
        X509Certificate cert = load("short");
        assertEquals("Corto", b.a(cert, "CN"));
        // A missing attribute gives null rather than an exception.
        assertNull(b.a(cert, "OU"));
    }

    @Test
    public void expiredCertificateLeftOutInOrder() throws Exception {
        String[] aliases = {"short", "expired", "long"};
        X509Certificate[] certs = {load("short"), load("expired"), load("long")};
        // Only the alias whose checkValidity throws is dropped, and the input order is kept.
        assertArrayEquals(new String[]{"short", "long"}, b.b(aliases, certs));
    }

    @Test
    public void longestValidChosenOrNullWhenNone() throws Exception {
        String[] aliases = {"short", "long", "expired"};
        X509Certificate[] certs = {load("short"), load("long"), load("expired")};
        // The choice compares only getNotAfter and never calls checkValidity. The expired
        // certificate stays a candidate, so long is expected to end latest.
        assertEquals("long", b.a(aliases, certs));
        // With empty arrays, best stays at -1 and the method returns null.
        assertNull(b.a(new String[0], new X509Certificate[0]));
    }
}
