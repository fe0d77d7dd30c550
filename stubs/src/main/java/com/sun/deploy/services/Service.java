/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.services;

import com.sun.deploy.net.proxy.ProxyHandler;

/** The browser services of the host: here only the automatic proxy handler. */
public interface Service
{
    ProxyHandler getAutoProxyHandler();
}
