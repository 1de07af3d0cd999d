package es.zensavia.transport.a;

/**
 * Paso de las cadenas de Installer y b.
 */
public final class e$e {

    private e$e() {}

    /**
     * Devuelve la cadena tal cual: las cadenas del código siguen ocultas y aquí no se descifra nada.
     */
    public static String u(String s) {
        return s;
    }
}
