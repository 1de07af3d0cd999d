package es.zensavia.transport.a;

/**
 * Paso de las cadenas de Installer y b.
 */
public final class a$c {

    private a$c() {}

    /**
     * Devuelve la cadena tal cual: las cadenas del código siguen ocultas y aquí no se descifra nada.
     */
    public static String A(String s) {
        return s;
    }
}
