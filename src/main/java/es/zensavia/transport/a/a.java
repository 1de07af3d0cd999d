/*
 * Serves one client identity to JSSE. Every client alias query answers with token.f(), and the
 * chain and key come from token.d() and token.e() only when the requested alias equals that value.
 * Server alias lookups return null, so no server identity is offered.
 */
package es.zensavia.transport.a;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Gestor de claves de cliente sobre el Token: sirve su alias, su cadena y su llave privada.
 */
public class a implements X509KeyManager {

    private final b token;

    public a(b token) {
        this.token = token;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // f() is called again on every query, so the answer follows the token's current alias. A
        // null from f() gives an array holding one null.
        return new String[]{token.f()};
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return token.f();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        // Null means no alias matches, which is how X509KeyManager reports that there is none.
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return isTokenAlias(alias) ? token.d() : null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return isTokenAlias(alias) ? token.e() : null;
    }

    private boolean isTokenAlias(String alias) {
        // A null alias fails at once, without reading f().
        return alias != null && alias.equals(token.f());
    }
}
