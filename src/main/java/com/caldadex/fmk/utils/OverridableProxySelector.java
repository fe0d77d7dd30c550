package com.caldadex.fmk.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ProxySelector that selects a different proxy settings than returned by the default ProxySelector.
 * If a host and port pair that matches a particular setting, a fixed (in fact, the List with an only element) proxy specified
 * by the setting gets returned instead of a result of the select method of the default selector.
 * 
 *
 */
public class OverridableProxySelector extends ProxySelector
{
  private final ProxySelector delegate_;
  private Set<HostAndPort> hostAndPorts_ = new CopyOnWriteArraySet<HostAndPort>();
  private List<Proxy> specialProxy_;
  private Map<String, InetAddress> resolvedHosts_ = Collections.synchronizedMap(new HashMap<String, InetAddress>());

  /**
   * Constructor of the OverridableProxySelector class.
   * @param specialHosts the array of host names that match a special proxy.
   * @param ports the array of ports specifying the ports to match a particular proxy.
   * Must have the same length as the specialHosts param.
   * If for a particular element the value is 0, then any port, including -1, matches a proxy if host name matches.
   * For a non 0 value, only requests to exactly this port match a proxy.
   * @param sa if <code>null</code> then a request qualified as special will always go directly.
   * The parameter must be of the InetSocketAddress or similar type.
   */
  private OverridableProxySelector(String[] specialHosts, int[] ports, SocketAddress sa)
  {
    // Captured once. Unmatched URIs go to the selector that was default before this one was
    // installed, and setAsDefault never wraps an existing instance.
    delegate_ = ProxySelector.getDefault();
    setHostsAndPorts(specialHosts, ports);
    makeProxy(sa);
  }
  
  private void setHostsAndPorts(String specialHosts[], int[] ports)
  {
    hostAndPorts_.clear();
    // ports must be at least as long as specialHosts, or an ArrayIndexOutOfBoundsException is
    // thrown; extra ports are ignored.
    for (int i = 0; i < specialHosts.length; ++i) addHostAndPort(specialHosts[i], ports[i]);
    // The cache is cleared so lookups made under the old settings are not reused.
    resolvedHosts_.clear();
  }
  
  private void addHostAndPort(String specialHost, int port)
  {
    // Creating a HostAndPort resolves the host through DNS, so this may block. Pairs with the same
    // name and port collapse into one entry.
    hostAndPorts_.add(new HostAndPort(specialHost, port));
  }
  
  private void makeProxy(SocketAddress sa)
  {
    // Single-element list; Proxy.NO_PROXY means a matching request connects directly.
    specialProxy_ = Arrays.asList(sa == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, sa));
  }
  
  public List<Proxy> select(URI uri)
  {
    // Every match returns the same list, so iteration order does not affect the result.
    for (HostAndPort hostAndPort : hostAndPorts_) {
      if (hostAndPort.matches(uri)) return specialProxy_;
    }
    return delegate_.select(uri);
  }
  
  private InetAddress getInetAddress(URI uri)
  {
    final String host = uri.getHost();
    try {
      // A failed lookup is cached as null, so containsKey stays true and the host is not resolved
      // again until the cache is cleared.
      synchronized (resolvedHosts_) {
        if (!resolvedHosts_.containsKey(host)) {
          InetAddress resolved = InetAddress.getByName(host);
          resolvedHosts_.put(host, resolved);
        }
        return resolvedHosts_.get(host);
      }
    } catch (UnknownHostException e) {
      resolvedHosts_.put(host, null);
      return null;
    }
  }
  
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
  {
    // Clearing the cache makes the next select re-resolve hosts whose addresses may have changed.
    resolvedHosts_.clear();
    delegate_.connectFailed(uri, sa, ioe);
  }
  
  /**
   * Set this OverridableProxySelector as default if it isn't yet there. Install a new (set of) setting(s) instead of an old one otherwise.
   * @param specialHosts the array of host names that match a special proxy.
   * @param ports the array of ports to match a particular proxy.
   *  port == 0 matches any port, including -1. Non 0 value means that only requests to exactly this port match a proxy.
   * @param proxy the proxy to use with the specified hosts and ports.
   *  If <code>null</code> then the requests to the hosts match any port, will always go directly.
   */
  public static void setAsDefault(String[] specialHosts, int[] ports, SocketAddress proxy)
  {
    final ProxySelector old = ProxySelector.getDefault();
    // The existing instance is updated in place so its original delegate is kept.
    if (old instanceof OverridableProxySelector) {
      ((OverridableProxySelector) old).setHostsAndPorts(specialHosts, ports);
      ((OverridableProxySelector) old).makeProxy(proxy);
    }
    else {
      ProxySelector.setDefault(new OverridableProxySelector(specialHosts, ports, proxy));
    }
  }
  
  public String toString()
  {
    return "ProxySelector returns proxy " + specialProxy_ + " for hosts " + hostAndPorts_;
  }
  
  /**
   * Amend the current setting, i.e. add a host and port pair to a new setting.
   * @param host the hosts that match a special proxy.
   * @param port the ports to match a particular proxy.
   * port == 0 matches any port, including -1. Non 0 value means that only requests to exactly this port match a proxy.
   */
  public static void amendHostAndPort(String host, int port)
  {
    final ProxySelector cur = ProxySelector.getDefault();
    // If another selector is the default, the call does nothing.
    if (cur instanceof OverridableProxySelector) ((OverridableProxySelector) cur).addHostAndPort(host, port);
  }
  
  /**
   * amend the current setting, i.e. add a set of hosts and ports to a new setting.
   * @param affectedHosts the array of host names that match a special proxy.
   * @param affectedPorts the array of ports to match a particular proxy.
   * port == 0 matches any port, including -1. Non 0 value means that only requests to exactly this port match a proxy.
   */
  public static void amend(String[] affectedHosts, int[] affectedPorts)
  {
    final ProxySelector cur = ProxySelector.getDefault();
    if (cur instanceof OverridableProxySelector) {
      // affectedPorts must be at least as long as affectedHosts. The resolution cache is not
      // cleared here.
      for (int i = 0; i < affectedHosts.length; ++i) ((OverridableProxySelector) cur).addHostAndPort(affectedHosts[i], affectedPorts[i]);
    }
  }

  
  /**
   * Not static, because matches uses the outer instance's resolution cache.
   */
  private class HostAndPort
  {
    private final String hostName_;
    private final InetAddress hostAddress_;
    private final int port_;
    
    HostAndPort(String host, int port)
    {
      hostName_ = host;
      port_ = port;
      InetAddress addr = null;
      try {
        addr = InetAddress.getByName(host);
      }
      catch (UnknownHostException e) {
        // just don't get addr
      }
      hostAddress_ = addr;
    }
    
    boolean matches(URI uri)
    {
      if (port_ <= 0 || port_ == uri.getPort()) {
        // An exact, case-sensitive name match avoids any DNS lookup. Otherwise the resolved
        // addresses are compared, so an IP literal or alias can also match.
        if (hostName_.equals(uri.getHost())) return true;
        if (hostAddress_ != null) {
          final InetAddress ip = getInetAddress(uri);
          if (hostAddress_.equals(ip)) return true;
        }
      }
      return false;
    }
    
    public String toString()
    {
      return hostName_ + ':' + port_;
    }
    
    public boolean equals(Object obj)
    {
      if (!(obj instanceof HostAndPort)) return false;
      HostAndPort other = (HostAndPort) obj;
      // Equality uses name and port only, not the resolved address, consistent with hashCode.
      return hostName_.equals(other.hostName_) && port_ == other.port_;
    }
    
    public int hashCode()
    {
      return hostName_.hashCode() + port_;
    }
  }
}
