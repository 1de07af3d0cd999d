// Stand-in for the token vendor's JNI wrapper over the native PKCS#11 library (a device's driver),
// which no registry serves. It only keeps what it is given and talks to no device.
package ru.centerinform.transporter.pki.jni;

public class PKCS11JNI {

    private final String libraryName;
    private final String libraryPath;
    private final long flags;

    public PKCS11JNI(String libraryPath) {
        this(null, libraryPath, 0L);
    }

    public PKCS11JNI(String libraryPath, long flags) {
        this(null, libraryPath, flags);
    }

    public PKCS11JNI(String libraryName, String libraryPath, long flags) {
        this.libraryName = libraryName;
        this.libraryPath = libraryPath;
        this.flags = flags;
    }
}
