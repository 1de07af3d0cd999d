// Stand-in for Java 8's PKCS#11 provider, so that the SunPKCS11(InputStream) call compiles: no Java 8 JDK
// is served here and JDK 9 and later dropped that constructor. At run a JDK's own class of this name is
// the one loaded, not this one.
package sun.security.pkcs11;

import java.io.InputStream;
import java.security.AuthProvider;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public final class SunPKCS11 extends AuthProvider {

    public SunPKCS11(InputStream config) {
        super("SunPKCS11", 1.8d, "PKCS#11 provider stand-in");
    }

    @Override
    public void login(Subject subject, CallbackHandler handler) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void setCallbackHandler(CallbackHandler handler) {
    }
}
