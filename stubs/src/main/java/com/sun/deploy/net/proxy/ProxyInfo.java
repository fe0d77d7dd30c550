/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.net.proxy;

/** One proxy as "host:port"; a null text means a direct connection. */
public class ProxyInfo
{
    private final String proxy_;

    public ProxyInfo(String proxy)
    {
        proxy_ = proxy;
    }

    public String toString()
    {
        return proxy_ == null ? "DIRECT" : proxy_;
    }
}
