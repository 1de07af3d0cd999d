/*
 * Checks that Handler reads the URL it wraps: the bytes read through a wrap: URL must equal those
 * read straight from the resource.
 */
package vnt.hfk;

import static org.junit.Assert.assertArrayEquals;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class HandlerTest {

    @Test
    public void opensTheResourceItWraps() throws Exception {
        URL resource = HandlerTest.class.getResource("/certs/short.pem");
        // Passing the Handler here means the wrap scheme needs no registration. Handler drops the
        // first five characters, which are "wrap" plus the colon.
        URL wrapped = new URL(null, "wrap:" + resource.toExternalForm(), new Handler());
        try (InputStream direct = resource.openStream(); InputStream viaHandler = wrapped.openStream()) {
            assertArrayEquals(IOUtils.toByteArray(direct), IOUtils.toByteArray(viaHandler));
        }
    }
}
