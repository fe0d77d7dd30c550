/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.services;

import com.sun.deploy.net.proxy.ProxyHandler;

/** Holds the browser service in use; starts with one that offers no proxy handler. */
public final class ServiceManager
{
    private static volatile Service service__ = new Service()
    {
        public ProxyHandler getAutoProxyHandler()
        {
            return null;
        }

        public String toString()
        {
            return "default service";
        }
    };

    private ServiceManager() {}

    public static Service getService()
    {
        return service__;
    }

    public static void setService(Service service)
    {
        service__ = service;
    }
}
