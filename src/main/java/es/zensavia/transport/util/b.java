package es.zensavia.transport.util;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Utilidades sobre los certificados del Token.
 */
public final class b {

    private b() {}

    /**
     * Valor de un atributo (como CN) del nombre del sujeto del certificado, null si no lo tiene.
     */
    public static String a(X509Certificate certificate, String attribute) {
        try {
            LdapName subject = new LdapName(certificate.getSubjectX500Principal().getName());
            for (Rdn rdn : subject.getRdns()) {
                if (rdn.getType().equalsIgnoreCase(attribute)) {
                    return rdn.getValue().toString();
                }
            }
            return null;
        } catch (InvalidNameException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Los alias, en su orden, cuyo certificado es válido hoy.
     */
    public static String[] b(String[] aliases, X509Certificate[] certs) {
        List<String> valid = new ArrayList<>();
        for (int i = 0; i < aliases.length; i++) {
            try {
                certs[i].checkValidity();
                valid.add(aliases[i]);
            } catch (CertificateException e) {
                // caducado o aún no válido: se descarta
            }
        }
        return valid.toArray(new String[0]);
    }

    /**
     * El alias cuyo certificado sigue siendo válido más tiempo, null si no hay ninguno.
     */
    public static String a(String[] aliases, X509Certificate[] certs) {
        int best = -1;
        for (int i = 0; i < aliases.length; i++) {
            if (best < 0 || certs[i].getNotAfter().after(certs[best].getNotAfter())) {
                best = i;
            }
        }
        return best < 0 ? null : aliases[best];
    }
}
