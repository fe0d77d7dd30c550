/*
 * Stand-in for the Java plug-in / Web Start host runtime (deploy.jar), which Java 17 no longer ships.
 * Only the members the browser proxy integration calls.
 */
package com.sun.deploy.net.proxy;

import java.net.URL;

/** Finds the proxies for a URL. */
public interface ProxyHandler
{
    boolean isSupported(int type);

    boolean isProxyCacheSupported();

    void init(BrowserProxyInfo info) throws ProxyConfigException;

    ProxyInfo[] getProxyInfo(URL url) throws ProxyUnavailableException;
}
