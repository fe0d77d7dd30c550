/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.net.proxy;

/** Thrown when no proxy can be found for a URL (type only). */
public class ProxyUnavailableException extends Exception
{
    private static final long serialVersionUID = 1L;
}
