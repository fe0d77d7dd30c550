package com.caldadex.fmk.realtime.proxies.https;

import com.sun.deploy.net.proxy.BrowserProxyInfo;
import com.sun.deploy.net.proxy.ProxyConfigException;
import com.sun.deploy.net.proxy.ProxyHandler;
import com.sun.deploy.net.proxy.ProxyInfo;
import com.sun.deploy.net.proxy.ProxyUnavailableException;

import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Wrapper for a system provided ProxyHandler. getProxyInfo returns a DIRECT
 * ProxyInfo instead of asking the delegate as long as this handler has not
 * been marked as "configured".
 */
public class OutDelegatingProxyHandler implements ProxyHandler {
	
	/** Object used for logging */
	protected final static Logger logger_ = LogManager.getLogger(OutDelegatingProxyHandler.class);	
	
	/** The wrapped ProxyHandler which will receive delagated calls */
	private final ProxyHandler delegate;
	
	/** Whether this handler has been marked as configured yet (until then getProxyInfo is not delegated) */
	private volatile boolean configured;
	
	/** Only instance constructor */
	public OutDelegatingProxyHandler(ProxyHandler theDelegate) {
		// No null check: every method except getProxyInfo before configuration calls the delegate
		// directly.
		delegate = theDelegate;
	}


	@Override
	public boolean isSupported(int theType) {
		return delegate.isSupported(theType);
	}

	@Override
	public boolean isProxyCacheSupported() {
		return delegate.isProxyCacheSupported();
	}

	/**
	 * init is always forwarded, whether or not this handler is configured.
	 */
	@Override
	public void init(BrowserProxyInfo theProxyInfo) throws ProxyConfigException {
		delegate.init(theProxyInfo);
	}
	
	/**
	 * volatile so a flag set on one thread is seen by getProxyInfo on another. Passing false
	 * returns the handler to answering DIRECT.
	 */
	public void setConfigured(boolean theConfigured) {
		configured = theConfigured;
	}

	@Override
	public ProxyInfo[] getProxyInfo(URL theUrl) throws ProxyUnavailableException {
		if(configured) {
			return delegate.getProxyInfo(theUrl);
		}
		else {
			logger_.warn("Trying to fetch url [" + theUrl + "] before ProxyHandler is configured");
			// A single entry with no proxy host, which the class comment calls DIRECT. The
			// delegate is not asked.
			return new ProxyInfo[] {new ProxyInfo(null)}; 
		}
	}

}
