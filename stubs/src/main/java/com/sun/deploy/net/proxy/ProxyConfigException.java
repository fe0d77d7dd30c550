/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.net.proxy;

/** Thrown when proxy settings cannot be applied (type only). */
public class ProxyConfigException extends Exception
{
    private static final long serialVersionUID = 1L;
}
