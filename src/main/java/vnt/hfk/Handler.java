package vnt.hfk;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Manejador de las URL de recursos: tras su propio esquema va la URL del recurso, que es la que se abre.
 */
public class Handler extends URLStreamHandler {

    public Handler() {}

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String wrapped = url.toExternalForm().substring(url.getProtocol().length() + 1);
        return new URL(wrapped).openConnection();
    }
}
