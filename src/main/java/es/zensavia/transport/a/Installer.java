/*
 * Copies resources found on the classpath into subfolders under a caller-supplied base directory,
 * adds a library location to a static search-path array of ClassLoader, and can write a
 * configuration file that points at it. A caller constructs an Installer, which records the
 * platform string and operating-system flags, and must call setBaseDir before install;
 * getLibraryFile and the static findResource can also be used on their own. install creates one
 * subfolder per entry and copies each resource into it, then chooses the library file and
 * optionally registers it through addLibraryPath. It writes the configuration file only when the
 * tag rules allow. Almost every library call in the class goes through a private static wrapper,
 * which lazily links a ConstantCallSite in its own slot of Linkage.cells using the Ql bootstrap
 * and then calls the target with invokeExact.
 */
package es.zensavia.transport.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vnt.hfk.Handler;

/**
 <p/>
 Instalador de librería nativa.
 <p/>
 */
public class Installer {

    /**
     Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Installer.class);

    /**
     Nombre de la carpeta.
     */
    private static String folderName = a$c.A("");

    /**
     * Static flag that boxFlag boxes and install passes as the second format argument for the
     * configuration content; it is private, and no method in this class changes it from true.
     */
    private static boolean verbose = true;


    /**
     Recursos a copiar.
     */
    private final List<String> resources = new ArrayList<>();


    /**
     * Names of the four subfolders that install creates under the target folder, in array order.
     * Unless running on Linux, install also copies every resource from the resources list into
     * each of them.
     */
    private String[] entries = { //
            a$c.A(""), a$c.A(""), //
            a$c.A(""), a$c.A("") //
    };

    /**
     Localización.
     */

    private File baseDir = null;


    /**
     * Obtained once per instance from propertyOrDefault with two arguments; install logs it and
     * uses it in the three tests that decide whether the configuration file is written.
     */
    private final String tag = propertyOrDefault(a$c.A(""), a$c.A(""));

    /**
     Plataforma.
     */
    private final String platform;

    /**
     Ruta de la librería.
     */
    private String libraryPath;


    /**
     Añadir a la ruta de librerías.
     */
    private static boolean addPath = true;

    /**
     Librería a cargar.
     */
    private String libFile;

    /**
     * Snapshot of SystemUtils.IS_OS_LINUX taken in the constructor; install uses it to skip
     * copying binaries, while its other Linux checks read SystemUtils directly.
     */
    private final boolean isLinux;


    /**
     <p/>
     Nuevo instalador de librería.
     <p/>
     */
    public Installer() {
        // The platform string comes from the slot 2 call site and later drives the choice of
        // library file name in install, where a null value is accepted.
        this.platform = toText(a$c.A(""));
        LOG.debug(a$c.A(""), this.platform);
        LOG.debug(a$c.A(""), SystemUtils.OS_NAME);
        // The boolean flags are turned into Boolean objects through their own call sites before
        // being handed to the SLF4J placeholders.
        LOG.debug(a$c.A(""), boxWindows(SystemUtils.IS_OS_WINDOWS));
        LOG.debug(a$c.A(""), boxLinux(SystemUtils.IS_OS_LINUX));
        this.isLinux = SystemUtils.IS_OS_LINUX;
        // folderName is static, so when b.a_2 is set this reassignment affects every Installer,
        // including the value install later uses to build libraryPath.
        if (b.a_2) {
            folderName = a$c.A("");
        }
        // resources receives its single entry here, the folder name as it stands after the line
        // above; install looks for that name inside each entry subfolder.
        this.resources.add(folderName);
    }


    /**
     <p/>
     Instalar librería.
     <p/>
     */
    public final void install() {

        // The outer catch hands any throwable to rethrow unchanged, so callers see the
        // IllegalStateException raised below, or any unchecked error, exactly as thrown.
        try {

            // Directorio base
            if (this.baseDir == null) {
                // setBaseDir must run before install; when it has not, nothing is created and this
                // exception reaches the caller.
                throw new IllegalStateException(e$e.u(""));
            }

            // Any IOException or ReflectiveOperationException raised in this block is logged and
            // wrapped in an IllegalStateException, including a MalformedURLException passed
            // through findResource and reflective failures from addLibraryPath.
            try {
                // Carpeta destino
                File targetDir = new File(this.baseDir, e$e.u(""));
                // The boolean result of the mkdirs call site is not checked, so a false return
                // does not stop the install at this point.
                mkdirs(targetDir);

                // Directorios
                for (String subFolder : this.entries) {
                    // Each entry folder is resolved under the target folder and created only when
                    // the exists call site reports it missing.
                    File nativeDir = new File(targetDir, subFolder);
                    if (!exists(nativeDir)) {
                        mkdir(nativeDir);
                    }
                    // No instalamos binarios en linux
                    if (this.isLinux) {
                        // On Linux the entry folder is still created, but nothing is copied into
                        // it.
                        LOG.info(e$e.u(""));
                    } else {

                        // Instalar todos
                        for (String resource : this.resources) {
                            // The classpath name is built innermost first: the prefix seeds the
                            // builder, then the subfolder, a separator and finally the resource
                            // name are appended. For subfolder x and resource y the pieces are
                            // prefix, x, separator, y in that order.
                            String entryName = toStr(append(append2(append3(new StringBuilder(e$e.u("")), subFolder), e$e.u("")), resource));
                            // findResource runs configure before every lookup, so the system
                            // properties are checked again for each resource.
                            URL sharedLib = findResource(Installer.class, entryName);
                            // A resource missing for this subfolder is logged and skipped, so an
                            // entry folder may end up empty.
                            if (sharedLib == null) {
                                LOG.debug(e$e.u(""), entryName);
                                continue;
                            }
                            File dest = new File(nativeDir, resource);
                            LOG.debug(e$e.u(""), resource, nativeDir);
                            // FileUtils.copyURLToFile creates missing parent folders and
                            // overwrites an existing dest. The URL is read through the Handler
                            // that findResource attached to it.
                            FileUtils.copyURLToFile(sharedLib, dest);

                            //  Crear enlace simbólico

                            if (this.isLinux && isFile(dest) && endsWith(resource, e$e.u(""))) {
                                Path origin = toPath(dest);
                                String soFile = toStr2(append4(append5(new StringBuilder(), StringUtils.substringBefore(resource, e$e.u(""))), e$e.u("")));
                                File soDest = new File(nativeDir, soFile);
                                Path soDestPath = toPath2(soDest);
                                LOG.debug(toStr3(append6(new StringBuilder(e$e.u("")), soDestPath)));
                                deleteIfExists(soDestPath);
                                createSymbolicLink(soDestPath, origin, new FileAttribute[0]);
                            }
                        }
                    }
                }

                // Librería original
                LOG.debug(e$e.u(""), this.platform);
                // A null platform, or one that contains the first marker, selects the first file
                // name; otherwise the second is used. The null test comes first, so contains is
                // not reached with a null platform.
                String nativeFile = this.platform == null || contains(this.platform, e$e.u("")) ? e$e.u("") : e$e.u("");
                // On Linux a suffix is appended to the chosen name before it is resolved against
                // the target folder.
                if (SystemUtils.IS_OS_LINUX) {
                    nativeFile = toStr4(append7(append8(new StringBuilder(), nativeFile), e$e.u("")));
                }
                File libFolder = new File(targetDir, nativeFile);
                // libFile keeps the absolute form of the chosen library location, and that is the
                // string passed to addLibraryPath.
                this.libFile = absolutePath(libFolder);
                LOG.debug(e$e.u(""), this.libFile);
                // addPath is static and starts true. addLibraryPath itself skips a path that is
                // already present, so repeated installs with the same base folder do not grow the
                // array.
                if (addPath) {
                    addLibraryPath(this.libFile);
                }

                // Fichero de configuración
                File propsFile = new File(targetDir, e$e.u(""));
                LOG.debug(toStr5(append9(new StringBuilder(e$e.u("")), this.tag)));
                // The file is written when the tag equals the first value, or when the props file
                // does not exist yet and the tag contains the second value. A tag that matches
                // neither writes nothing, whether or not the file exists. In the skip branch, a
                // tag matching the third value only produces a debug line.
                if (!equalsText(e$e.u(""), this.tag) && (exists2(propsFile) || !containsText(e$e.u(""), this.tag))) {
                    if (matches(e$e.u(""), this.tag)) {
                        LOG.debug(e$e.u(""));
                    }
                } else {
                    // propFormat is the format string that later receives libraryPath and the
                    // boxed verbose flag as its arguments.
                    String propFormat = e$e.u("");
                    // When b.b_2 is set, libraryPath is not recomputed and keeps the value given
                    // to setLibraryPath, which is null if that setter was never called.
                    // StringUtils.replaceChars then returns null for a null input.
                    if (!b.b_2) {
                        this.libraryPath = canonicalPath(new File(libFolder, folderName));
                    }
                    // On Linux the canonical path of a different child replaces the one just
                    // computed, so the Linux value wins whenever both branches run.
                    if (SystemUtils.IS_OS_LINUX && !b.b_2) {
                        this.libraryPath = canonicalPath2(new File(libFolder, e$e.u("")));
                    }
                    // Backslashes become forward slashes, so for example C:\lib\x becomes C:/lib/x
                    // in the written content.
                    this.libraryPath = StringUtils.replaceChars(this.libraryPath, '\\', '/');
                    // SystemUtils.JAVA_VERSION_INT encodes a 1.8 runtime as 180 and a 1.7 runtime
                    // as 170, so the first gets the path wrapped in the opening and closing pieces
                    // and the second does not.
                    if (SystemUtils.JAVA_VERSION_INT >= 180) {
                        this.libraryPath = toStr6(append10(append11(new StringBuilder(e$e.u("")), this.libraryPath), e$e.u("")));
                    }
                    String propContent = format(propFormat, new Object[]{this.libraryPath, boxFlag(verbose)});
                    LOG.debug(e$e.u(""), absolutePath2(libFolder));
                    // Opening a FileWriter on propsFile creates the file or truncates an existing
                    // one before anything is written.
                    FileWriter fileWriter = new FileWriter(propsFile);
                    Throwable throwable = null;
                    // If writing fails, the writer is closed, any failure from that close is added
                    // as suppressed to the write failure, and the write failure is rethrown. On
                    // success, close3 closes the writer once after the block.
                    try {
                        try {
                            // The content is turned into bytes with a named charset, and
                            // IOUtils.write decodes those bytes back to chars using the encoding
                            // named in its third argument before writing them to the Writer.
                            IOUtils.write((byte[]) getBytes(propContent, e$e.u("")), fileWriter, e$e.u(""));
                        } catch (Throwable t) {
                            throwable = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (throwable != null) {
                            try {
                                close(fileWriter);
                            } catch (Throwable t2) {
                                addSuppressed(throwable, t2);
                            }
                        } else {
                            close2(fileWriter);
                        }
                        throw t;
                    }
                    close3(fileWriter);
                }
            } catch (IOException | ReflectiveOperationException ex) {
                // The failure is logged with its stack trace before being wrapped, so the original
                // exception appears in the log as well as in the cause chain.
                LOG.error(e$e.u(""), ex);
                throw new IllegalStateException(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    // Añade la ruta a las rutas de librerías del ClassLoader si aún no está
    private static void addLibraryPath(String libraryPath) throws ReflectiveOperationException {
        // The named declared field of ClassLoader is handled as a static field, which is why the
        // get and set below pass null as the instance.
        Field libraryPathField = getDeclaredField(ClassLoader.class, a$c.A(""));
        setAccessible(libraryPathField, true);
        String[] currentArray = (String[]) fieldGet(libraryPathField, null);
        // If an equal path is already in the array, the method ends without changes, so duplicate
        // calls leave a single copy.
        for (String path : currentArray) {
            if (equalsStr(path, libraryPath)) {
                return;
            }
        }
        // The array returned with length + 1 gets the new path in its last slot and is stored back
        // into the field. For example, [a, b] plus c gives [a, b, c], with the existing order
        // kept.
        String[] newArray = (String[]) copyOf(currentArray, currentArray.length + 1);
        newArray[newArray.length - 1] = libraryPath;
        fieldSet(libraryPathField, null, newArray);
    }


    /**
     <p/>
     Fije la localización de la carpeta base.
     <p/>
     */
    public final void setBaseDir(File baseDir) {
        // Must be called before install, and getLibraryFile resolves against this same value.
        this.baseDir = baseDir;
    }

    /**
     <p/>
     Cambia la ruta de la librería nativa.
     <p/>
     */
    public final void setLibraryPath(String origLibPath) {
        // Only reaches the configuration file when b.b_2 is set; otherwise install overwrites
        // libraryPath before using it.
        this.libraryPath = origLibPath;
    }

    /**
     <p/>
     Fichero de librería.
     <p/>
     */
    public final File getLibraryFile() {
        // Resolves two fixed names under baseDir without checking it. With a null baseDir, File
        // ignores the parent, so the result is relative to the working directory.
        File folder = new File(this.baseDir, e$e.u(""));
        return new File(folder, e$e.u(""));
    }

    /**
     <p/>
     Localiza un recurso y lo devuelve con el manejador propio.
     <p/>
     */
    static URL findResource(Class clazz, String resourceName) {
        // Any throwable, including a checked MalformedURLException from the URL constructor,
        // leaves through rethrow unchanged. Callers can therefore catch it as an IOException even
        // though none is declared.
        try {
            // configure runs on every call, not just the first one.
            configure();
            URL res;
            // A resource that cannot be found gives null rather than an exception.
            if ((res = getResource(clazz, resourceName)) == null) {
                return null;
            }
            // The spec is a prefix followed by the resource's external form. Passing a null
            // context together with an explicit Handler makes the new URL use that handler instead
            // of the one its protocol would otherwise select.
            return new URL(null, toStr7(append12(append13(new StringBuilder(), a$c.A("")), externalForm(res))), new Handler());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     <p/>
     Configura propiedades del sistema.
     <p/>
     */
    private static void configure() {
        // An unset property is set to a default. A property that is already set is left alone when
        // it equals the expected value; otherwise it is replaced by its current value followed by
        // two fixed pieces, each step through its own call site.
        if (getProperty(e$e.u("")) == null) {
            setProperty(e$e.u(""), e$e.u(""));
        } else {
            if (!equalsProp(getProperty2(e$e.u("")), e$e.u(""))) {
                setProperty2(e$e.u(""),
                        toStr8(append14(append15(append16(new StringBuilder(), getProperty3(e$e.u(""))), e$e.u("")), e$e.u(""))));
            }
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as is, checked or not, without
     * being declared. The RuntimeException return type lets callers write throw rethrow(t), so the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }


    // Método de arranque: descifra el destino de cada llamada y lo enlaza
    private static Object Ql(Object lookup, Object key, Object type, Object data) {
        MethodHandle handle;
        try {
            // The four 32-bit mixing words start at zero on every call, so the same key and data
            // always produce the same result.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] keyWords = new int[4];
            char[] keyChars;
            // A char[] key is used directly; a String key fails the cast and is converted with
            // toCharArray instead.
            try {
                keyChars = (char[]) key;
            } catch (Exception ex) {
                keyChars = ((String) key).toCharArray();
            }
            // Two consecutive key chars are packed into one int with the second in the high 16
            // bits; for example, chars 0x0001 and 0x0002 give 0x00020001. Only the first eight
            // chars are read.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            char[] chs;
            // When data arrives as a char[] it is transformed in place, so the caller's array is
            // changed.
            try {
                chs = (char[]) data;
            } catch (Exception ex) {
                chs = ((String) data).toCharArray();
            }
            int length = chs.length;
            // At every eighth char, starting at index 0, the four words advance through 48 more
            // rounds, continuing from their previous values rather than starting over.
            for (int p = 0; p < length; p++) {
                if (p % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round mixes a word into its partner with shifts, then adds the key
                        // word chosen by round % 4 plus the round number; int overflow simply
                        // wraps around.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Within each block of eight, positions 0 and 4 use the high 16 bits of state0, 1
                // and 5 the low 16 bits of state1 (the char cast drops the rest), 2 and 6 the high
                // bits of state2, and 3 and 7 the low bits of state3.
                switch (p % 8) {
                    case 0: {
                        chs[p] = (char) (state0 >> 16 ^ chs[p]);
                        break;
                    }
                    case 1: {
                        chs[p] = (char) (state1 ^ chs[p]);
                        break;
                    }
                    case 2: {
                        chs[p] = (char) (state2 >> 16 ^ chs[p]);
                        break;
                    }
                    case 3: {
                        chs[p] = (char) (state3 ^ chs[p]);
                        break;
                    }
                    case 4: {
                        chs[p] = (char) (state0 >> 16 ^ chs[p]);
                        break;
                    }
                    case 5: {
                        chs[p] = (char) (state1 ^ chs[p]);
                        break;
                    }
                    case 6: {
                        chs[p] = (char) (state2 >> 16 ^ chs[p]);
                        break;
                    }
                    case 7: {
                        chs[p] = (char) (state3 ^ chs[p]);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // The result is laid out as a kind char, a class-name length, the class name, a
            // method-name length, the method name and a descriptor. For example, with chs[1] = 5
            // the class name is chs[2..6], chs[7] holds the name length, say 3, the name is
            // chs[8..10], and the descriptor runs from index 11 to the end.
            Class cls = Class.forName(new String(chs, 2, chs[1]));
            MethodHandle mh;
            switch (chs[0]) {
                case '\u00b8': {
                    // The descriptor is resolved with this class's loader, so every type it names
                    // must be visible from that loader.
                    mh = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(chs, chs[1] + 3, chs[chs[1] + 2]), MethodType.fromMethodDescriptorString(new String(chs, chs[1] + chs[chs[1] + 2] + 3, chs.length - (chs[1] + chs[chs[1] + 2] + 3)), Installer.class.getClassLoader()));
                    break;
                }
                default: {
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(chs, chs[1] + 3, chs[chs[1] + 2]), MethodType.fromMethodDescriptorString(new String(chs, chs[1] + chs[chs[1] + 2] + 3, chs.length - (chs[1] + chs[chs[1] + 2] + 3)), Installer.class.getClassLoader()));
                    break;
                }
            }
            // asType adapts the found handle to the call-site type. For example, a handle typed
            // (String)int fits a site typed (Object)int by adding a cast on the argument.
            handle = mh.asType((MethodType) type);
        } catch (Exception ex) {
            // Any lookup, index or cast error is replaced by a BootstrapMethodError that carries
            // no cause.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite keeps this target permanently, which is what allows each wrapper to
        // cache its site once and reuse it.
        return new ConstantCallSite(handle);
    }

    /**
     * Lazily links slot 0, then calls its target with two Object arguments and expects a String
     * back. Each wrapper below repeats this pattern with its own slot and method type.
     */
    private static String propertyOrDefault(Object n0, Object n1) {
        // The slot is read first, so linking, including the bootstrap call, normally happens once
        // per slot.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is built from the lookup, a key, the (Object, Object)String type and
                // the data. If two threads race, keep stores only the first result and both
                // threads use it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType2(), ""), null);
            } catch (LinkageError x) {
                // A linking failure is cached in the slot, so later calls rethrow the same error
                // instead of linking again.
                linked = Linkage.keep(0, null, x);
            }
        }
        try {
            // invokeExact needs an exact symbolic match, so the (String) cast and the Object
            // parameters must stay in step with stringType2, or a WrongMethodTypeException
            // results.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            // Linkage.pass rethrows whatever the target threw, checked or not, without wrapping
            // it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the method handle for Ql rather than a call site, so every other slot resolves
     * the bootstrap through here before linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Ql is looked up with bootstrapType, which has four Object parameters and an
                // Object result, matching its declaration.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Installer.class, "Ql", bootstrapType()), null);
            } catch (ReflectiveOperationException x) {
                // Linkage.failure maps a reflective failure to the matching LinkageError, which is
                // then cached like any other failure.
                linked = Linkage.keep(1, null, Linkage.failure(x));
            } catch (LinkageError x) {
                linked = Linkage.keep(1, null, x);
            }
        }
        // get rethrows a cached error, so a Ql lookup failure makes every wrapper that still has
        // to link fail the same way.
        return (MethodHandle) linked.get();
    }

    /**
     * (Object, Object, Object, Object)Object, the signature under which Ql is looked up and then
     * invoked by Linkage.site.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (Object, Object)String, shared by propertyOrDefault, setProperty and setProperty2.
     */
    private static MethodType stringType2() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 2, typed (Object)String; the constructor stores its result as the platform string.
     */
    private static String toText(Object n0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(2, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object)String, used by the single-argument wrappers that return text.
     */
    private static MethodType stringType1() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 3 returns a Boolean for a primitive boolean argument; the constructor logs the Windows
     * flag with it.
     */
    private static Boolean boxWindows(boolean n0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(3, null, x);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (boolean)Boolean; because the parameter is primitive, callers must pass a boolean, not a
     * Boolean, for invokeExact to match.
     */
    private static MethodType boxBooleanType() {
        Class<?>[] params = {boolean.class};
        return MethodType.methodType(Boolean.class, params);
    }

    /**
     * Slot 4 has the same type as slot 3 but is a separate call site, used for the Linux flag in
     * the constructor's log.
     */
    private static Boolean boxLinux(boolean n0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(4, null, x);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5, typed (Object)boolean; install calls it on the target folder and ignores the result.
     */
    private static boolean mkdirs(Object n0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(5, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object)boolean, shared by single-argument test wrappers such as exists, mkdir, isFile,
     * exists2 and deleteIfExists.
     */
    private static MethodType booleanType1() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 6; install treats a false result as the signal to create the entry subfolder.
     */
    private static boolean exists(Object n0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(6, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 7; install calls it only after exists has returned false for the same folder.
     */
    private static boolean mkdir(Object n0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(7, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 8 turns the builder that holds the classpath name into the String passed to
     * findResource.
     */
    private static String toStr(Object n0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(8, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 9 appends the resource name last when the classpath name is built. It returns the
     * builder, so the calls can be nested.
     */
    private static StringBuilder append(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(9, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)StringBuilder, shared by every append wrapper, with the builder as the first
     * argument and the piece to add as the second.
     */
    private static MethodType builderType() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Slot 10 adds the separator between the subfolder and the resource name.
     */
    private static StringBuilder append2(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(10, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 11 adds the subfolder to the builder seeded with the prefix; it is the innermost call,
     * so it runs first.
     */
    private static StringBuilder append3(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(11, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12, typed (Object)boolean and applied to the copied destination file.
     */
    private static boolean isFile(Object n0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(12, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 13, typed (Object, Object)boolean, with the text as the first argument and the suffix
     * as the second.
     */
    private static boolean endsWith(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(13, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)boolean, shared by the two-argument tests endsWith, contains, equalsText,
     * containsText, matches, equalsStr and equalsProp.
     */
    private static MethodType booleanType2() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 14 returns a Path for the File it receives.
     */
    private static Path toPath(Object n0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(14, null, x);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object)Path, used by both Path conversion wrappers.
     */
    private static MethodType pathType() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(Path.class, params);
    }

    /**
     * Slot 15, an (Object)String site kept separate from slot 8, so each call point links on its
     * own.
     */
    private static String toStr2(Object n0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(15, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 16, another (Object, Object)StringBuilder site, which adds the closing piece of a name.
     */
    private static StringBuilder append4(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(16, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 17 receives the part of the resource name before the first marker, as
     * StringUtils.substringBefore returns it.
     */
    private static StringBuilder append5(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(17, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 18 has the same type as slot 14 but its own call site.
     */
    private static Path toPath2(Object n0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(18, null, x);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 19 produces the text of a debug message.
     */
    private static String toStr3(Object n0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(19, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 20 appends a Path, passed as an Object, to a message builder.
     */
    private static StringBuilder append6(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(20, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 21, typed (Object)boolean; install discards its result.
     */
    private static boolean deleteIfExists(Object n0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(21, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 22 takes two paths and a zero-length attribute array and returns a Path.
     */
    private static Path createSymbolicLink(Object n0, Object n1, FileAttribute[] n2) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(22, null, x);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1, n2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object, FileAttribute[])Path; the array parameter keeps its exact type, so callers
     * must pass a FileAttribute[] and not an Object.
     */
    private static MethodType linkType() {
        Class<?>[] params = {Object.class, Object.class, FileAttribute[].class};
        return MethodType.methodType(Path.class, params);
    }

    /**
     * Slot 23 tests the platform string; install checks for null before calling it.
     */
    private static boolean contains(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(23, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 24 finishes the Linux file name that append8 and append7 build.
     */
    private static String toStr4(Object n0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(24, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 25 adds the Linux suffix after the chosen name.
     */
    private static StringBuilder append7(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(25, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 26 seeds an empty builder with the chosen file name.
     */
    private static StringBuilder append8(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(26, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 27, typed (Object)String; its result becomes libFile.
     */
    private static String absolutePath(Object n0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(27, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 28 builds the debug line that reports the tag.
     */
    private static String toStr5(Object n0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(28, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 29 appends the tag, which may be any string that propertyOrDefault returned.
     */
    private static StringBuilder append9(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(29, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 30 compares the fixed value, passed first, with the tag; a tag equal to it always leads
     * to the file being written.
     */
    private static boolean equalsText(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(30, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 31 is separate from slot 6 and checks the configuration file; an existing file blocks
     * the write unless the tag equals the first value.
     */
    private static boolean exists2(Object n0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(31, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 32; when the file is absent, a tag that contains the second value allows the write.
     */
    private static boolean containsText(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(32, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 33 only decides whether a debug line is logged in the skip branch.
     */
    private static boolean matches(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(33, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 34 resolves the library folder's child named by folderName; an IOException from its
     * target reaches the IOException catch in install.
     */
    private static String canonicalPath(Object n0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(34, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 35 is the Linux counterpart of slot 34 and resolves a different child of the same
     * folder.
     */
    private static String canonicalPath2(Object n0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(35, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 36 finishes the wrapped path used when JAVA_VERSION_INT is at least 180.
     */
    private static String toStr6(Object n0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(36, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 37 appends the closing piece after the path.
     */
    private static StringBuilder append10(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(37, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 38 appends the path after the opening piece the builder starts with.
     */
    private static StringBuilder append11(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(38, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 39 takes the format as an Object and the arguments as an Object[], which must stay an
     * array type for invokeExact to match.
     */
    private static String format(Object n0, Object[] n1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(39, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object[])String, used only by format.
     */
    private static MethodType formatType() {
        Class<?>[] params = {Object.class, Object[].class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 40 supplies the verbose flag as a Boolean for the format arguments.
     */
    private static Boolean boxFlag(boolean n0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(40, null, x);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 41 is separate from slot 27 and is used only for a debug message.
     */
    private static String absolutePath2(Object n0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(41, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 42 returns an Object, which install casts to byte[] before IOUtils.write; any other
     * runtime type would fail that cast.
     */
    private static Object getBytes(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(42, null, x);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)Object, shared by getBytes and fieldGet.
     */
    private static MethodType objectType2() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Slot 43 closes the writer after a failed write; a failure from this close is added as
     * suppressed.
     */
    private static void close(Object n0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(43, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object)void; because the target is void, invokeExact is called as a plain statement with no
     * cast.
     */
    private static MethodType voidType1() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 44 attaches the close failure, the second argument, to the write failure, the first
     * argument.
     */
    private static void addSuppressed(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(44, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)void, used only by addSuppressed.
     */
    private static MethodType voidType2() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 45 is the close in the catch path taken when no write failure was recorded.
     */
    private static void close2(Object n0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(45, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 46 is the close on the success path, run after the write returns.
     */
    private static void close3(Object n0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(46, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 47, whose primitive boolean second parameter is matched by accessibleType.
     */
    private static void setAccessible(Object n0, boolean n1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", accessibleType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(47, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, boolean)void, used only by setAccessible.
     */
    private static MethodType accessibleType() {
        Class<?>[] params = {Object.class, boolean.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 48 returns the Field that addLibraryPath reads and replaces. A failed lookup passes
     * through unchanged, and a NoSuchFieldException is caught by install as a
     * ReflectiveOperationException.
     */
    private static Field getDeclaredField(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fieldType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(48, null, x);
            }
        }
        try {
            return (Field) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)Field, used only by getDeclaredField.
     */
    private static MethodType fieldType() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(Field.class, params);
    }

    /**
     * Slot 49 reads the field; addLibraryPath passes null as the instance and casts the result to
     * String[].
     */
    private static Object fieldGet(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(49, null, x);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 50 compares each existing path, passed first, with the new one.
     */
    private static boolean equalsStr(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(50, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 51 takes an Object[] and the new length and returns an Object, which addLibraryPath
     * casts back to String[].
     */
    private static Object copyOf(Object[] n0, int n1) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(51, null, x);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object[], int)Object, used only by copyOf.
     */
    private static MethodType copyType() {
        Class<?>[] params = {Object[].class, int.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Slot 52 stores the longer array; the null second argument again targets the static field.
     */
    private static void fieldSet(Object n0, Object n1, Object n2) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType3(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(52, null, x);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(n0, n1, n2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object, Object)void, used only by fieldSet.
     */
    private static MethodType voidType3() {
        Class<?>[] params = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 53 looks up the resource relative to the class passed first; a null result makes
     * findResource return null.
     */
    private static URL getResource(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(53, null, x);
            }
        }
        try {
            return (URL) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)URL, used only by getResource.
     */
    private static MethodType urlType() {
        Class<?>[] params = {Object.class, Object.class};
        return MethodType.methodType(URL.class, params);
    }

    /**
     * Slot 54 finishes the spec string given to the URL constructor.
     */
    private static String toStr7(Object n0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(54, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 55 appends the external form after the prefix.
     */
    private static StringBuilder append12(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(55, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 56 puts the prefix into an empty builder.
     */
    private static StringBuilder append13(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(56, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 57 renders the found URL as text for the spec.
     */
    private static String externalForm(Object n0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(57, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 58; a null result is what sends configure into its first branch.
     */
    private static String getProperty(Object n0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(58, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 59 returns a String that configure ignores.
     */
    private static String setProperty(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(59, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 60 compares the current value, passed first, with the expected one.
     */
    private static boolean equalsProp(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(60, null, x);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 61 is a second read site, used for the comparison in configure.
     */
    private static String getProperty2(Object n0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(61, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 62 stores the extended value in the second branch of configure.
     */
    private static String setProperty2(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType2(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(62, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 63 finishes the extended value.
     */
    private static String toStr8(Object n0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(63, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 64 appends the last fixed piece.
     */
    private static StringBuilder append14(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(64, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 65 appends the middle fixed piece.
     */
    private static StringBuilder append15(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(65, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 66 puts the current value, read through slot 67, into an empty builder.
     */
    private static StringBuilder append16(Object n0, Object n1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(66, null, x);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(n0, n1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 67 is the highest index in use, which is why Linkage.cells has 68 slots.
     */
    private static String getProperty3(Object n0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType1(), ""), null);
            } catch (LinkageError x) {
                linked = Linkage.keep(67, null, x);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Per-slot record holding either a linked value or the LinkageError that linking raised; its
     * fields are final, and records are published through the cells array.
     */
    private static final class Linkage {
        /**
         * One slot per wrapper index from 0 to 67, with slot 1 holding the Ql handle; an index of
         * 68 or more would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(68);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so when threads race the first stored record
         * wins, and every caller gets that stored record back, not necessarily the one it created.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, and it is the same Error instance each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the given arguments, where args[2] must be the requested
         * MethodType; the result must be a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                // Errors, such as the BootstrapMethodError from Ql, pass through as they are; any
                // other throwable is wrapped in a new BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
         * otherwise illegal access, missing method and missing field each get their own error
         * type, and anything else becomes an IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the exception's own cause when there is one, and otherwise
            // the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as Installer.rethrow; every wrapper uses it, so checked
         * exceptions from targets reach the catch blocks in install unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }


}
