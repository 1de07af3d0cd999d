package es.zensavia.transport.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Estado de la comprobación del Token, implementado como singleton.
 */
public final class h {

    private static final Logger LOG = LoggerFactory.getLogger(h.class);

    private static final h INSTANCE = new h();

    private volatile boolean failing;
    private volatile String message;

    private h() {}

    public static h a() {
        return INSTANCE;
    }

    /**
     * Indica si la comprobación está fallando.
     */
    public boolean b() {
        return failing;
    }

    public void a(boolean failing) {
        this.failing = failing;
    }

    /**
     * Guarda el mensaje del fallo.
     */
    public void a(String message) {
        this.message = message;
    }

    /**
     * Informa del estado actual bajo esa etiqueta.
     */
    public void b(String label) {
        if (failing) {
            LOG.error("{}: {}", label, message);
        } else {
            LOG.info("{}: OK", label);
        }
    }
}
