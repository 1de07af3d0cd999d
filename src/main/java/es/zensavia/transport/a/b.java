/*
 * Turns a configuration file into a PKCS#11 security provider, then loads a keystore from it and
 * keeps one alias with its private key, certificate and chain. b() reads the file, takes a library
 * path from it with a regular expression, and may append a slot number read through PKCS11JNI. It
 * builds a SunPKCS11 provider from the result, loads the keystore, chooses an alias and installs a
 * key manager built on this instance. c() checks that the key can still be read, reloads once on
 * failure and reports the outcome to the h singleton; g() logs out and may release the native
 * library. Most library calls go through static link helpers, each caching a call site in a
 * numbered Linkage cell, with Qm as the bootstrap that decodes each target.
 */
package es.zensavia.transport.a;

import es.zensavia.transport.util.h;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.security.auth.login.LoginException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.centerinform.transporter.pki.jni.PKCS11JNI;

import sun.security.pkcs11.SunPKCS11;

/**
 * Abstracción de login contra Token, implementado como singleton
 */
public class b {

    private static final Logger LOG = LoggerFactory.getLogger(b.class);

    /**
     * Configuration file read by b(); replace it with a(File) before calling b() or reload() for
     * the change to take effect.
     */
    private File file = new File(a$c.A(""));
    private KeyStore keyStore;
    /**
     * keyPassword starts as the same array reference as storePassword, so both the keystore load
     * and key retrieval use one value until b(char[]) gives the key its own password.
     */
    private char[] storePassword = (char[]) linkObject(a$c.A(""));
    private char[] keyPassword = storePassword;

    /**
     * Set by b() to the SunPKCS11 instance; g() logs out through it as an AuthProvider and then
     * sets it back to null.
     */
    private Provider provider;
    
    private PrivateKey privateKey;
    private X509Certificate certificate;
    private X509Certificate[] chain;

    private boolean installKeyManagers = true;
    /**
     * Null until a(String) sets it or b() chooses one; a non-null alias makes b() skip the
     * automatic choice, and reload() keeps reusing it.
     */
    private String alias = null;

	private String libraryPath;
	private String libraryName;

    private String certName;

	/**
	 * When true, b() appends a slot id to the provider configuration and g() releases the native
	 * library on Windows.
	 */
	public static boolean a_2 = true;
	private static boolean unusedFlag = false;
	public static boolean b_2 = true;

    /**
     * Returns the instance supplied by the call site cached in Linkage cell 2.
     */
    public static b a() {
        return linkInstance();
    }

    private b() {}

    /**
     * Package-visible constructor whose byte argument is ignored; it lets code in this package
     * create an instance while the no-argument constructor stays private.
     */
    b(byte ignored) {
        this();
    }

    /**
     * Checked GeneralSecurityException and IOException are wrapped in IllegalStateException, but
     * runtime exceptions thrown inside, such as those from slotId() or a missing certificate,
     * leave this method unwrapped.
     */
    public final void b()   {
        LOG.debug(a$c.A(""));
        try {

            String canonicalPath = linkString(file);

            LOG.debug(a$c.A(""), canonicalPath);

            String readFileToString = FileUtils.readFileToString(file);

            LOG.trace(readFileToString);

            // Group 1 of the matched expression becomes libraryPath; without a match, libraryPath
            // keeps its previous value (null on the first run), and with a_2 set slotId() then
            // throws.
            Pattern r = linkPattern(a$c.A(""));
            Matcher m = linkMatcher(r, readFileToString);
            if (linkBoolean(m)) {
                libraryPath = linkGroup(m, 1);
                LOG.debug(a$c.A(""), libraryPath);
            } else {
                LOG.warn(a$c.A(""));
            }

            String myConfig = readFileToString;

            // Appends a text from a$c plus the slot id to the file contents; a negative id is
            // clamped, so -1 becomes 0, and the int result is widened to the long that linkAppend
            // expects.
            if (a_2) {
                long slotId = slotId();
                if (slotId < 0 ) slotId = 0;

                myConfig = linkStringValue(linkAppend(linkAppendObject(new StringBuilder(readFileToString), a$c.A("")),slotId));
            }

            LOG.debug(a$c.A(""), myConfig);

            // The configuration text becomes a byte array for the stream-based SunPKCS11
            // constructor; the int returned by linkInt is discarded.
            ByteArrayInputStream readStream = new ByteArrayInputStream((byte[]) linkObjectValue(myConfig));
            SunPKCS11 sunPkcs11 = new SunPKCS11(readStream);
            linkInt(sunPkcs11);
            provider = sunPkcs11;

            keyStore = linkKeyStore(a$c.A(""));

            // The keystore is loaded with a null stream, so only storePassword is supplied.
            linkLoad(keyStore, null, storePassword);

            List<String> aliases = aliases();

            // Only runs when no alias was set and the token lists at least one; with an empty
            // keystore, alias stays null and the key and certificate lookups get null.
            if (alias == null && aliases.size() > 0) {
                alias = chooseAlias(aliases);
            }

            LOG.debug(a$c.A(""), alias);

            // If the entry is not a PrivateKey, the cast throws ClassCastException, which passes
            // the catch clause below unwrapped.
            privateKey = (PrivateKey) linkKey(keyStore, alias, keyPassword);

            certificate = (X509Certificate) linkCertificate(keyStore, alias);

            // IllegalArgumentException is not one of the caught types, so a missing certificate
            // reaches the caller unchanged.
            if (certificate == null) {
                throw new IllegalArgumentException(a$c.A(""));
            }

            chain = (X509Certificate[]) linkChain(keyStore, alias);

            LOG.debug(a$c.A(""), certificate);

            // The single key manager is built with this instance, so it shares the fields filled
            // in above.
            KeyManager[] keyManagers = {
                    new a(this)
            };

            if (installKeyManagers) {
                linkKeyManagers(keyManagers);
            }

            // certName is derived only while it is null, so a reload that finds a different
            // certificate keeps the first name.
            if (certName == null) {
                this.certName = es.zensavia.transport.util.b.a(certificate, a$c.A(""));
            }

            LOG.debug(a$c.A(""));

        } catch (GeneralSecurityException | IOException e) {
            LOG.debug(a$c.A(""));
            throw new IllegalStateException(e);
        }
	}
	
	/**
	 * Runs the key check with one reload allowed.
	 */
	public final boolean c() {
		return verify(true);
	}
	
    /**
     * Synchronized so that a check and the reload it may trigger do not interleave with another
     * thread's check. keyStore must already be loaded by b(). Each h call below is guarded by the
     * result of h.b(), so a pass or a failure changes h only when h.b() says the opposite state is
     * recorded; two failures in a row update it once.
     */
    private synchronized boolean verify(boolean retry) {
        if (keyStore == null) throw new IllegalStateException(a$c.A(""));

        boolean ok = false;
        h checkSingleton = h.a();
        String label = linkText(a$c.A(""), a$c.A(""));
        try {
            LOG.debug(a$c.A(""), alias);
            Key key = linkGetKey(keyStore, alias, keyPassword);
            if (key == null) {
                throw new IllegalStateException(a$c.A(""));
            }
            // The result is discarded; any exception from the key lands in the catch below and
            // counts as a failure.
            key.getAlgorithm();
            if(checkSingleton.b()) {
                checkSingleton.a(false);
                checkSingleton.b(label);
            }
            ok = true;
        } catch (Exception e){   // cualquier problema al verificar la llave privada invalida el uso de este token
            LOG.error(a$c.A(""), e);
            // Si se produce un problema intentar volver a cargar el token.
            if (retry) {
                // After a successful reload, the second call with retry false makes its own h
                // update and returns its result directly; if the reload fails, the failure is
                // recorded here instead.
                if (reload()) {
                    return verify(false);
                }
            }
            if(!checkSingleton.b()) {
                checkSingleton.a(true);
                checkSingleton.a(linkMessage(e));
                checkSingleton.b(label);
            }
        }

        return ok;
    }

    /**
     * Catches only RuntimeException, which covers the IllegalStateException and
     * IllegalArgumentException that b() can throw; any Error passes through.
     */
    private boolean reload() {
        boolean ok = false;
        try {
            linkVoidObject(e$e.u(""));
            b();
            ok = true;
        } catch (RuntimeException e) {
            LOG.error(e$e.u(""), e);
        }
        return ok;
    }
	
	/**
	 * Returns the stored reference itself, null before b() has completed.
	 */
	public final X509Certificate[] d(){
		return chain;
	}

	public final PrivateKey e(){
		return privateKey;
	}

	/**
	 * Stores the array by reference and changes only storePassword, so keyPassword keeps pointing
	 * at the array it already had.
	 */
	public final void a(char[] password ){
		storePassword=password;
	}
	
	public final void b(char[] password ){
		keyPassword=password;
	}

    /**
     * Copies the keystore aliases into a list in enumeration order.
     */
    private List<String> aliases(){
        Enumeration<String> aEnum = linkEnumeration(keyStore);
        List<String> list = new ArrayList<>();
        while (aEnum.hasMoreElements()) {
            list.add(aEnum.nextElement());
        }
        return list;
    }

    public final String f() {
        return alias;
    }

    /**
     * b() only calls this with a non-empty list, but the check still covers any other caller. The
     * first pass loads a certificate for each alias at the same index and passes both arrays to
     * util.b.b, which returns the aliases to keep. Certificates are then loaded again for just
     * those aliases before util.b.a picks one. For example, aliases [x, y, z] filtered to [z] give
     * the chooser ([z], [cert of z]); a null choice throws.
     */
    private String chooseAlias(List<String> aliases){
        if (aliases.isEmpty()) throw new IllegalStateException(e$e.u(""));
        X509Certificate[]  certs = new X509Certificate[aliases.size()];
        String[] allAliases = new String[aliases.size()];
        for (int i = 0; i < aliases.size(); i++) {
            allAliases[i] = aliases.get(i);
            certs[i] = (X509Certificate) linkCertificateByAlias(keyStore, allAliases[i]);
        }
        String[] validAliases = es.zensavia.transport.util.b.b(allAliases, certs);
        certs = new X509Certificate[validAliases.length];
        for (int i = 0; i < validAliases.length; i++) {
            certs[i] = (X509Certificate) linkCertificateByName(keyStore, validAliases[i]);
        }
        String chosenAlias = es.zensavia.transport.util.b.a(validAliases, certs);

        if (chosenAlias == null) throw new IllegalStateException(e$e.u(""));

        return chosenAlias;
    }

    public final void a(String alias) {
        this.alias = alias;
    }

    public final void a(File file){
		this.file = file;
	}

    /**
     * A non-null library name makes slotId() and release() use the three-argument PKCS11JNI
     * constructor.
     */
    public final void b(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * Desinstalamos esta Singleton para que pueda recuperar otro proveedor PKCS#11
     */
    public final void g() {

        // A LoginException from logout is logged at info and ignored; if linkNotify throws,
        // provider is not cleared, but the finally block still runs release() on Windows when a_2
        // is set.
        try {
            try {
                if (provider != null) {
                    linkLogout((AuthProvider) provider);
                }
            } catch (LoginException e) {
                LOG.info(a$c.A(""), e);
            }
            linkNotify(a$c.A(""));
            provider = null;
        } finally {
            if (a_2 && SystemUtils.IS_OS_WINDOWS)
                release();
        }
	}

    /**
     * Obtiene un id de slot de la biblioteca PKCS#11
     * @return identificador del slot
     */
    private int slotId() {
        // libraryPath must already come from the regular expression in b(); the id is read through
        // PKCS11JNI, and any failure is wrapped in IllegalStateException, which propagates out of
        // b() unwrapped.
        LOG.debug(a$c.A(""));
        if (libraryPath == null)
            throw new IllegalStateException(a$c.A(""));

        try {

            final PKCS11JNI pkcs11JNI;

            if (libraryName == null) {
                pkcs11JNI = new PKCS11JNI(libraryPath);
            } else {
                pkcs11JNI = new PKCS11JNI(libraryName, libraryPath, 1L);
            }

            return linkIntPair(pkcs11JNI, a$c.A(""));
        } catch (Exception e) {
            throw new IllegalStateException(a$c.A(""), e);
        }
    }
	
	/**
	 * Uses 0L as the last constructor argument, where slotId() uses 1L; errors are logged and not
	 * rethrown, so g() still finishes.
	 */
	private void release() {
		LOG.info(a$c.A(""));
		if (libraryPath == null) {
			LOG.error(a$c.A(""));
			return;
		}
		try {
				LOG.info(a$c.A(""));
				PKCS11JNI pkcs11JNI;
				if (libraryName == null) {
					pkcs11JNI = new PKCS11JNI(libraryPath, 0L);
				} else {
					pkcs11JNI = new PKCS11JNI(libraryName, libraryPath, 0L);
				}
                linkRelease(pkcs11JNI);
                LOG.info(a$c.A(""));
		} catch (Exception e) {
				LOG.error(a$c.A(""), e);
		}
	}

    // Cada llamada dinámica se enlaza una sola vez y se guarda en su celda de Linkage
    private static CallSite linkSite(int cell, String name, MethodType type, String descriptor) {
        // A failed bind is stored in the cell as its LinkageError, so later calls rethrow it
        // without binding again. BootstrapMethodError, which bind uses to wrap non-Error failures,
        // is a LinkageError and is cached too. keep() uses compareAndSet, so when two threads
        // race, both get the first value stored.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), name, type, descriptor), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    /**
     * Cell 1 holds the handle to Qm with four Object parameters; no link helper uses cell 1, and
     * the helpers take 0 and 2 to 29 of the 30 cells. Reflective failures are turned into the
     * matching LinkageError by failure().
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(b.class, "Qm",
                        MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class)), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Every helper follows one pattern: a fixed cell, a MethodType whose types exactly match the
     * invokeExact call, and pass() to rethrow anything thrown unchanged. Changing a cast or an
     * argument type without changing the MethodType makes invokeExact throw
     * WrongMethodTypeException.
     */
    private static Object linkObject(Object argument) {
        try {
            return (Object) linkSite(0, "", MethodType.methodType(Object.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static b linkInstance() {
        try {
            return (b) linkSite(2, "", MethodType.methodType(b.class), "").getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString(Object argument) {
        try {
            return (String) linkSite(3, "", MethodType.methodType(String.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean linkBoolean(Object argument) {
        try {
            return (boolean) linkSite(4, "", MethodType.methodType(boolean.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Matcher linkMatcher(Object first, Object second) {
        try {
            return (Matcher) linkSite(5, "", MethodType.methodType(Matcher.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Pattern linkPattern(Object argument) {
        try {
            return (Pattern) linkSite(6, "", MethodType.methodType(Pattern.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter is a primitive int in both the MethodType and the call, as invokeExact
     * requires.
     */
    private static String linkGroup(Object first, int second) {
        try {
            return (String) linkSite(7, "", MethodType.methodType(String.class, Object.class, int.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkStringValue(Object argument) {
        try {
            return (String) linkSite(8, "", MethodType.methodType(String.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter is a primitive long, which is why b() widens the slot id before
     * appending it.
     */
    private static StringBuilder linkAppend(Object first, long second) {
        try {
            return (StringBuilder) linkSite(9, "", MethodType.methodType(StringBuilder.class, Object.class, long.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder linkAppendObject(Object first, Object second) {
        try {
            return (StringBuilder) linkSite(10, "", MethodType.methodType(StringBuilder.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object linkObjectValue(Object argument) {
        try {
            return (Object) linkSite(11, "", MethodType.methodType(Object.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkInt(Object argument) {
        try {
            return (int) linkSite(12, "", MethodType.methodType(int.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static KeyStore linkKeyStore(Object argument) throws GeneralSecurityException {
        try {
            return (KeyStore) linkSite(13, "", MethodType.methodType(KeyStore.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A void target, so no result is cast; IOException and GeneralSecurityException from the
     * target escape through pass().
     */
    private static void linkLoad(Object first, Object second, char[] third) throws IOException, GeneralSecurityException {
        try {
            linkSite(14, "", MethodType.methodType(void.class, Object.class, Object.class, char[].class), "").getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Key linkKey(Object first, Object second, char[] third) throws GeneralSecurityException {
        try {
            return (Key) linkSite(15, "", MethodType.methodType(Key.class, Object.class, Object.class, char[].class), "").getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Certificate linkCertificate(Object first, Object second) throws GeneralSecurityException {
        try {
            return (Certificate) linkSite(16, "", MethodType.methodType(Certificate.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object linkChain(Object first, Object second) throws GeneralSecurityException {
        try {
            return (Object) linkSite(17, "", MethodType.methodType(Object.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkKeyManagers(KeyManager[] managers) {
        try {
            linkSite(18, "", MethodType.methodType(void.class, KeyManager[].class), "").getTarget().invokeExact(managers);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkText(Object first, Object second) {
        try {
            return (String) linkSite(19, "", MethodType.methodType(String.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Key linkGetKey(Object first, Object second, char[] third) {
        try {
            return (Key) linkSite(20, "", MethodType.methodType(Key.class, Object.class, Object.class, char[].class), "").getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkMessage(Object argument) {
        try {
            return (String) linkSite(21, "", MethodType.methodType(String.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkVoidObject(Object argument) {
        try {
            linkSite(22, "", MethodType.methodType(void.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Enumeration linkEnumeration(Object argument) {
        try {
            return (Enumeration) linkSite(23, "", MethodType.methodType(Enumeration.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Certificate linkCertificateByAlias(Object first, Object second) {
        try {
            return (Certificate) linkSite(24, "", MethodType.methodType(Certificate.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Certificate linkCertificateByName(Object first, Object second) {
        try {
            return (Certificate) linkSite(25, "", MethodType.methodType(Certificate.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkLogout(Object argument) throws LoginException {
        try {
            linkSite(26, "", MethodType.methodType(void.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkNotify(Object argument) {
        try {
            linkSite(27, "", MethodType.methodType(void.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkIntPair(Object first, Object second) {
        try {
            return (int) linkSite(28, "", MethodType.methodType(int.class, Object.class, Object.class), "").getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkRelease(Object argument) {
        try {
            linkSite(29, "", MethodType.methodType(void.class, Object.class), "").getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Método de arranque de las llamadas dinámicas: con la clave del nombre descifra
     * la clase, el método y su descriptor, y devuelve el enlace fijo a ese método.
     */
    private static Object Qm(Object lookup, Object name, Object type, Object encoded) {
        // Builds the call site for a dynamic call: it decodes the encoded text in place using a
        // key derived from the name, then finds the method it describes.
        MethodHandle handle;
        try {
            char[] key = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
            int[] seed = new int[4];
            // Packs the first eight characters of the name into four ints, two per int, with the
            // higher-indexed character in the upper 16 bits.
            seed[0] = key[1] << 16 | key[0];
            seed[1] = key[3] << 16 | key[2];
            seed[2] = key[5] << 16 | key[4];
            seed[3] = key[7] << 16 | key[6];

            // When encoded is already a char[], the caller's array itself is overwritten by the
            // decoding below.
            char[] data = encoded instanceof char[] ? (char[]) encoded : ((String) encoded).toCharArray();
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            // Four int states start at zero and carry over from block to block. At positions 0, 8,
            // 16 and so on, 48 rounds mix them with the seed, relying on int overflow wrapping and
            // arithmetic right shifts. Position mod 4 picks the state: 0 and 2 use the upper 16
            // bits, while 1 and 3 keep the low 16 bits through the char cast. For example,
            // position 9 gets no new mixing and is combined with the low bits of s1.
            for (int pos = 0; pos < data.length; pos++) {
                // el estado se renueva cada 8 caracteres
                if (pos % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                switch (pos % 4) {
                    case 0:
                        data[pos] = (char) (s0 >> 16 ^ data[pos]);
                        break;
                    case 1:
                        data[pos] = (char) (s1 ^ data[pos]);
                        break;
                    case 2:
                        data[pos] = (char) (s2 >> 16 ^ data[pos]);
                        break;
                    default:
                        data[pos] = (char) (s3 ^ data[pos]);
                        break;
                }
            }

            // data: [tipo de llamada, longitud de la clase, clase, longitud del nombre, nombre, descriptor]
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
            // With a class name of 5 characters, the class occupies indices 2 to 6, the method
            // name length sits at index 7, and the name starts at index 8; the descriptor fills
            // the rest.
            int nameStart = data[1] + 3;
            int nameLength = data[data[1] + 2];
            String methodName = new String(data, nameStart, nameLength);
            int descriptorStart = nameStart + nameLength;
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart), b.class.getClassLoader());
            MethodHandle target;
            // 0xB8 es el código de invokestatic
            if (data[0] == '\u00b8') {
                target = caller.findStatic(owner, methodName, methodType);
            } else {
                target = caller.findVirtual(owner, methodName, methodType);
            }
            // asType adapts the handle to the requested type, which is exactly what Linkage.bind
            // later compares; ConstantCallSite fixes the target, so caching it in a cell is
            // consistent.
            handle = target.asType((MethodType) type);
        } catch (Exception e) {
            // Any Exception becomes a BootstrapMethodError with no cause; Errors thrown inside
            // pass through unchanged.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * One immutable entry per cell, holding either a bound value or the LinkageError to rethrow.
     */
    private static final class Linkage {
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(30);
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        /**
         * The first entry stored in a cell wins; the returned entry may have been stored by
         * another thread.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * A stored error is thrown again on every call, so a cell that failed to bind fails the
         * same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are lookup, name, type and descriptor, so arguments[2] is the requested
         * MethodType that the target must equal. A result that is not a CallSite, or a type
         * mismatch, is wrapped in BootstrapMethodError, while Errors pass through.
         */
        static Object bind(MethodHandle f, Object... arguments) {
            try {
                Object c = f.invokeWithArguments(arguments);
                if (!(c instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) c).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return c;
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object bindConstant(MethodHandle f, Object... arguments) {
            try {
                if (f.type().parameterCount() < 2 || f.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(f.invokeWithArguments(arguments));
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise later checks override the
         * IncompatibleClassChangeError default; for example, NoSuchMethodException becomes
         * NoSuchMethodError, whose cause is the exception's own cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError e2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                e2 = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                e2 = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                e2 = new NoSuchFieldError(e.getMessage());
            }
            e2.initCause(e.getCause() != null ? e.getCause() : e);
            return e2;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
