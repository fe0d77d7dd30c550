/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.net.proxy;

import com.sun.deploy.services.ServiceManager;

/** Proxy selection of the host runtime; reset() takes the proxy handler of the current service again. */
public final class DeployProxySelector
{
    private static volatile ProxyHandler autoProxyHandler__;

    private DeployProxySelector() {}

    public static void reset()
    {
        autoProxyHandler__ = ServiceManager.getService().getAutoProxyHandler();
    }
}
