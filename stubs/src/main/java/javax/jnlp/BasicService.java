/*
 * Stand-in for the Java Web Start host runtime (javax.jnlp), which Java 17 no longer ships.
 * Only the members called; nothing here provides the service, so the client sees no Web Start.
 */
package javax.jnlp;

import java.net.URL;

/** Web Start basic service: code base of the application and showing documents in the browser. */
public interface BasicService
{
    URL getCodeBase();

    boolean showDocument(URL url);
}
