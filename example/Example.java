/*
 * Runs an Installer on a base folder and prints its library file, then drives a b object through a
 * fixed order of calls, printing each result. Each half catches any Throwable, so the token half
 * still runs when the installer half fails.
 */
import java.io.File;
import java.util.Arrays;

import es.zensavia.transport.a.Installer;
import es.zensavia.transport.a.b;

/**
 * Uses the library the way a caller would: arguments are the base folder, a PKCS#11 config file and the PIN.
 */
public class Example {

    public static void main(String[] args) {
        // Each argument is optional. With only a folder given, the config falls back to
        // target/token/pkcs11.cfg and the PIN falls back to 1234.
        File folder = new File(args.length > 0 ? args[0] : "target/token");
        File config = new File(args.length > 1 ? args[1] : "target/token/pkcs11.cfg");
        char[] pin = (args.length > 2 ? args[2] : "1234").toCharArray();

        try {
            Installer installer = new Installer();
            installer.setBaseDir(folder);
            installer.install();
            System.out.println("library file: " + installer.getLibraryFile());
        } catch (Throwable error) {
            // Catching Throwable also catches Errors, such as a LinkageError, not just exceptions.
            System.out.println("installer ended in: " + error);
        }

        try {
            // The token is set up with the config, then the PIN, then b(), before any result is
            // read.
            b token = b.a();
            token.a(config);
            token.a(pin);
            token.b();
            System.out.println("alias: " + token.f());
            System.out.println("chain: " + Arrays.toString(token.d()));
            System.out.println("key: " + token.e());
            System.out.println("key checked: " + token.c());
            token.g();
            System.out.println("logged out");
        } catch (Throwable error) {
            System.out.println("token ended in: " + error);
        }
    }
}
