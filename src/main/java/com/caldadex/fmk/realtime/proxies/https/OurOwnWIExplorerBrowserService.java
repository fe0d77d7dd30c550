/*
 * Builds a dynamic proxy that implements the deploy Service interface and answers each call with
 * the Internet Explorer implementations of the deploy classes. The static initializer looks up the
 * Service methods and the implementation classes by name once. invoke then compares each
 * dispatched Method against the cached ones and routes it to a private helper. Most helpers create
 * a fresh instance of a looked-up class on every call and return null when that class was not
 * found or construction throws. The handler holds no instance state, so all proxies share only the
 * static lookups.
 */
package com.caldadex.fmk.realtime.proxies.https;

import com.sun.deploy.net.cookie.CookieHandler;
import com.sun.deploy.net.offline.OfflineHandler;
import com.sun.deploy.net.proxy.BrowserProxyConfig;
import com.sun.deploy.net.proxy.ProxyHandler;
import com.sun.deploy.security.BrowserAuthenticator;
import com.sun.deploy.security.CertStore;
import com.sun.deploy.security.CredentialManager;
import com.sun.deploy.services.Service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Invocation handler backing a dynamic proxy of the deploy {@link Service}
 * that provides the Windows Internet Explorer implementations.
 */
class OurOwnWIExplorerBrowserService implements InvocationHandler {
	
    private static final Logger LOG = LogManager.getLogger(OurOwnWIExplorerBrowserService.class);
    
	 /**
	  * Cached Object methods that invoke compares against so it can answer hashCode, equals and
	  * toString itself instead of treating them as Service calls.
	  */
	 private static Method hashCodeMethod;
     private static Method equalsMethod;
     private static Method toStringMethod;
     /**
      * Each Service method is null when Service does not declare it. method.equals(null) is false,
      * so the matching branch in invoke never fires and such a call falls through to the
      * InternalError.
      */
     private static final Method getAutoProxyHandlerMethod;
     private static final Method getBrowserAuthenticatorMethod;
     private static final Method getBrowserClientAuthKeyStoreMethod;
     private static final Method getBrowserProxyHandlerMethod;
     private static final Method getBrowserSigningRootCertStoreMethod;
     private static final Method getBrowserSSLRootCertStoreMethod;
     private static final Method getBrowserSSLUntrustedCertStoreMethod;
     private static final Method getBrowserTrustedCertStoreMethod;
     private static final Method getBrowserUntrustedCertStoreMethod;
     private static final Method getCookieHandlerMethod;
     private static final Method getCredentialManagerMethod;
     private static final Method getOfflineHandlerMethod;
     private static final Method getProxyConfigMethod;
     private static final Method getSecureRandomMethod;
     private static final Method getSystemProxyHandlerMethod;
     private static final Method isIExplorerMethod;
     private static final Method isNetscapeMethod;
     /**
      * Each implementation class is null when it is absent from the classpath. newInstance on null
      * then throws NullPointerException, which the helpers catch as Throwable and turn into a null
      * result.
      */
     private static final Class<?> cookieHandlerClass;
     private static final Class<?> proxyConfigClass;
     private static final Class<?> autoProxyHandlerClass;
     private static final Class<?> browserSigningRootCertStoreClass;
     private static final Class<?> browserSSLRootCertStoreClass;
     private static final Class<?> browserTrustedCertStoreClass;
     private static final Class<?> browserAuthenticatorClass;
     private static final Class<?> browserUntrustedCertStoreClass;
     private static final Class<?> browserSSLUntrustedCertStoreClass;
     private static final Class<?> credentialManager;
     private static final Class<?> offlineHandler;
     /**
      * Optional wrapper class for the client-auth key store. When it is null, the raw KeyStore is
      * handed out unwrapped.
      */
     private static final Class<?> DeployKeyStoreClass;

     static {
         try {
             hashCodeMethod = Object.class.getMethod("hashCode", (Class[]) null);
             equalsMethod = Object.class.getMethod("equals",
                     new Class[] { Object.class });
             toStringMethod = Object.class.getMethod("toString", (Class[]) null);
         } catch (NoSuchMethodException e) {
             // Object always declares these three methods, so this conversion to an Error only
             // reports an impossible lookup failure from the static initializer.
             throw new NoSuchMethodError(e.getMessage());
         }
         getAutoProxyHandlerMethod = getMethod("getAutoProxyHandler");
         getBrowserAuthenticatorMethod = getMethod("getBrowserAuthenticator");
         getBrowserClientAuthKeyStoreMethod = getMethod("getBrowserClientAuthKeyStore");
         getBrowserProxyHandlerMethod = getMethod("getBrowserProxyHandler");
         getBrowserSigningRootCertStoreMethod = getMethod("getBrowserSigningRootCertStore");
         getBrowserSSLRootCertStoreMethod = getMethod("getBrowserSSLRootCertStore");
         getBrowserSSLUntrustedCertStoreMethod = getMethod("getBrowserSSLUntrustedCertStore");
         getBrowserTrustedCertStoreMethod = getMethod("getBrowserTrustedCertStore");
         getBrowserUntrustedCertStoreMethod = getMethod("getBrowserUntrustedCertStore");
         getCookieHandlerMethod = getMethod("getCookieHandler");
         getCredentialManagerMethod = getMethod("getCredentialManager");
         getOfflineHandlerMethod = getMethod("getOfflineHandler");
         getProxyConfigMethod = getMethod("getProxyConfig");
         getSecureRandomMethod = getMethod("getSecureRandom");
         getSystemProxyHandlerMethod = getMethod("getSystemProxyHandler");
         isIExplorerMethod = getMethod("isIExplorer");
         isNetscapeMethod = getMethod("isNetscape");
         cookieHandlerClass = getClass("com.sun.deploy.net.cookie.IExplorerCookieHandler");
         proxyConfigClass = getClass("com.sun.deploy.net.proxy.WIExplorerProxyConfig");
         autoProxyHandlerClass = getClass("com.sun.deploy.net.proxy.WIExplorerAutoProxyHandler");
         browserSigningRootCertStoreClass = getClass("com.sun.deploy.security.WIExplorerSigningRootCertStore");
         browserSSLRootCertStoreClass = getClass("com.sun.deploy.security.WIExplorerSSLRootCertStore");
         browserTrustedCertStoreClass = getClass("com.sun.deploy.security.WIExplorerSigningCertStore");
         browserAuthenticatorClass = getClass("com.sun.deploy.security.WIExplorerBrowserAuthenticator");
         browserUntrustedCertStoreClass = getClass("com.sun.deploy.security.WIExplorerUntrustedCertStore");
         // The SSL untrusted cert store uses the same class as the untrusted cert store.
         browserSSLUntrustedCertStoreClass = getClass("com.sun.deploy.security.WIExplorerUntrustedCertStore");
         credentialManager = getClass("com.sun.deploy.security.CredentialManager");
         offlineHandler = getClass("com.sun.deploy.net.offline.WIExplorerOfflineHandler");
         DeployKeyStoreClass = getClass("com.sun.deploy.security.DeployKeyStore");
     }

     /**
      * Looks up a public no-argument method on Service. Any exception yields null instead of
      * failing class initialization.
      */
     private static Method getMethod(String name) {
         try {
             return Service.class.getMethod(name, (Class[]) null);
         } catch (Exception e) {
             return null;
         }
     }

     /**
      * Only ClassNotFoundException is absorbed. Class.forName also initializes the class, so a
      * linkage or initializer error would escape and fail this class's static initializer.
      */
     private static Class<?> getClass(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             return null;
         }
     }

     /**
      * Each call creates a new proxy over a new handler, loaded through Service's class loader so
      * the proxy class can see the Service interface.
      */
     public static Service newInstance() { 
         return (Service) Proxy.newProxyInstance(Service.class.getClassLoader(),
                 new Class[] { Service.class },
                 new OurOwnWIExplorerBrowserService());
     }

     private OurOwnWIExplorerBrowserService() {}

     public Object invoke(Object proxy, Method method, Object[] args)
             throws Throwable {

         // Proxy dispatches hashCode, equals and toString with Object as the declaring class, so
         // this split keeps them apart from Service calls.
         Class<?> declaringClass = method.getDeclaringClass();
         if (declaringClass == Object.class) {
             if (method.equals(hashCodeMethod)) {
                 return proxyHashCode(proxy);
             } else if (method.equals(equalsMethod)) {
                 // For equals, args holds exactly one element: the object being compared.
                 return proxyEquals(proxy, args[0]);
             } else if (method.equals(toStringMethod)) {
                 return proxyToString(proxy);
             } else {
                 throw new InternalError(
                         "unexpected Object method dispatched: " + method);
             }
         } else if (declaringClass == Service.class) {
             // Method.equals matches on declaring class, name, parameter types and return type, so
             // only the exact Service method cached above selects each branch.
             if (method.equals(getAutoProxyHandlerMethod)) {
                 return getAutoProxyHandler();
             } else if (method.equals(getBrowserAuthenticatorMethod)) {
                 return getBrowserAuthenticator();
             } else if (method.equals(getBrowserClientAuthKeyStoreMethod)) {
                 return getBrowserClientAuthKeyStore();
             } else if (method.equals(getBrowserProxyHandlerMethod)) {
                 return getBrowserProxyHandler();
             } else if (method.equals(getBrowserSigningRootCertStoreMethod)) {
                 return getBrowserSigningRootCertStore();
             } else if (method.equals(getBrowserSSLRootCertStoreMethod)) {
                 return getBrowserSSLRootCertStore();
             } else if (method.equals(getBrowserSSLUntrustedCertStoreMethod)) {
                 return getBrowserSSLUntrustedCertStore();
             } else if (method.equals(getBrowserTrustedCertStoreMethod)) {
                 return getBrowserTrustedCertStore();
             } else if (method.equals(getBrowserUntrustedCertStoreMethod)) {
                 return getBrowserUntrustedCertStore();
             } else if (method.equals(getCookieHandlerMethod)) {
                 return getCookieHandler();
             } else if (method.equals(getCredentialManagerMethod)) {
                 return getCredentialManager();
             } else if (method.equals(getOfflineHandlerMethod)) {
                 return getOfflineHandler();
             } else if (method.equals(getProxyConfigMethod)) {
                 return getProxyConfig();
             } else if (method.equals(getSecureRandomMethod)) {
                 return getSecureRandom();
             } else if (method.equals(getSystemProxyHandlerMethod)) {
                 return getSystemProxyHandler();
             } else if (method.equals(isIExplorerMethod)) {
                 return isIExplorer();
             } else if (method.equals(isNetscapeMethod)) {
                 return isNetscape();
             } else {
                 // A Service method missing from the cached set, for example one not found at
                 // class load, ends here rather than returning a default.
                 throw new InternalError(
                         "unexpected Service method dispatched: " + method);
             }
         } else {
             throw new InternalError("unexpected method dispatched: " + method);
         }
     }

     private Integer proxyHashCode(Object proxy) {
         // Identity hash of the proxy, consistent with the reference equality in proxyEquals.
         return new Integer(System.identityHashCode(proxy));
     }

     private Boolean proxyEquals(Object proxy, Object other) {
         // Two proxies are equal only when they are the same reference, even though all of them
         // behave identically.
         return (proxy == other ? Boolean.TRUE : Boolean.FALSE);
     }

     private String proxyToString(Object proxy) {
         // proxy.hashCode() re-enters invoke and resolves to proxyHashCode. For example, an
         // identity hash of 255 renders as the class name followed by "@ff".
         return OurOwnWIExplorerBrowserService.class.getName() + '@'
                 + Integer.toHexString(proxy.hashCode());
     }

     /**
      * A new handler is created on every call, and null is returned when the class is missing, the
      * constructor fails or the cast fails.
      */
     private CookieHandler getCookieHandler() {
         try {
             return (CookieHandler) cookieHandlerClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     private BrowserProxyConfig getProxyConfig() {
         try {
             return (BrowserProxyConfig) proxyConfigClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     private ProxyHandler getAutoProxyHandler() {
         try {
             return (ProxyHandler) autoProxyHandlerClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     /**
      * Always null, so this service supplies no browser proxy handler.
      */
     private ProxyHandler getBrowserProxyHandler() {
         return null;
     }

     private CertStore getBrowserSigningRootCertStore() {
         try {
             return (CertStore) browserSigningRootCertStoreClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     private CertStore getBrowserSSLRootCertStore() {
         try {
             return (CertStore) browserSSLRootCertStoreClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     private CertStore getBrowserTrustedCertStore() {
         try {
             return (CertStore) browserTrustedCertStoreClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     
     /**
      * The return type is Object because the wrapper type is only reached reflectively. The result
      * is null when no key store is available. When the wrapper class exists, the result is the
      * wrapped store, or null if wrapping fails; there is no fallback to the raw store in that
      * case. Otherwise it is the raw store.
      */
     private Object getBrowserClientAuthKeyStore() {
    	 KeyStore regularKs = getKeyStore();
    	 Object browserClientAuthKs = null;
    	 if (regularKs != null) {
    		 if (DeployKeyStoreClass != null) {
        		 browserClientAuthKs = getDeployKeyStore(regularKs);
    		 }
    		 else {
        		 browserClientAuthKs = regularKs;
    		 }
    	 }

    	 return browserClientAuthKs;
     }
     
     /**
      * The lookup runs privileged, so the caller's protection domain does not limit provider
      * access. KeyStore.getInstance does not load the store; this method only locates it.
      */
     private KeyStore getKeyStore() {
         return AccessController
                 .doPrivileged(new PrivilegedAction<KeyStore>() {
                     public KeyStore run() {
                         try {
                             // Throws KeyStoreException when no installed provider offers this
                             // store type, which is logged and turned into null.
                             return KeyStore.getInstance("WIExplorerMy");
                         } catch (KeyStoreException e) {
                        	 LOG.error("Unable to get system default client authentication key store from Internet Explorer: "+ e.getMessage());
                         } 
                         return null;
                     }
                 });
     }
     
     private Object getDeployKeyStore(KeyStore regularKs) {
    	 try {    		 
    		 // Requires a public constructor taking a KeyStore. A missing constructor or a failing
    		 // constructor ends in the catch below and yields null.
    		 Constructor<?> deployKsCnstr = DeployKeyStoreClass.getConstructor(new Class[] { KeyStore.class });
    		 return deployKsCnstr.newInstance(regularKs);
    	 }
    	 catch (Throwable t) {
    		 return null;
    	 }
     }

     private boolean isIExplorer() {
         // These fixed answers identify the service as Internet Explorer and never as Netscape.
         return true;
     }

     private boolean isNetscape() {
         return false;
     }

     private SecureRandom getSecureRandom() {
         // Registers the deploy WSecureRandom as the SUN provider's SHA1PRNG implementation.
         Provider p = Security.getProvider ("SUN");
         // This changes the process-wide SUN provider on every call. Security.getProvider returns
         // null when no SUN provider is installed, and the NullPointerException then propagates
         // out of invoke.
         p.put("SecureRandom.SHA1PRNG",
               "com.sun.deploy.security.WSecureRandom");
         // new SecureRandom() picks the default algorithm from the installed providers, so the
         // registration above only applies when that resolves to SUN's SHA1PRNG entry.
         return new SecureRandom();
     }

     /**
      * Fresh authenticator per call, or null when its class is unavailable or cannot be
      * constructed.
      */
     private BrowserAuthenticator getBrowserAuthenticator() {
         try {
             return (BrowserAuthenticator) browserAuthenticatorClass.newInstance();
         } catch (Throwable t) {
             return null;
         }

     }

     /**
      * Always null, so this service supplies no system proxy handler.
      */
     private ProxyHandler getSystemProxyHandler() {
         return null;
     }

     /**
      * First tries a static getInstance() with a null target. If that fails, it falls back to a
      * public no-argument constructor. If both fail, including when the class is null, it returns
      * null.
      */
     private CredentialManager getCredentialManager() {
         try {
             return (CredentialManager) credentialManager.getMethod(
                     "getInstance").invoke(null);
         } catch (Throwable t) {
             // fallthrough
         }
         try {
             return (CredentialManager) credentialManager.newInstance();
         } catch (Throwable t) {
         }
         return null;
     }

     /**
      * Fresh offline handler per call, or null on any failure.
      */
     private OfflineHandler getOfflineHandler() {
         try {
             return (OfflineHandler) offlineHandler.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     /**
      * Fresh untrusted store per call, so callers do not share state through this service.
      */
     private CertStore getBrowserUntrustedCertStore() {
         try {
             return (CertStore) browserUntrustedCertStoreClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }

     /**
      * The class is the same as the untrusted store's, but each call still returns a separate
      * instance.
      */
     private CertStore getBrowserSSLUntrustedCertStore() {
         try {
             return (CertStore) browserSSLUntrustedCertStoreClass.newInstance();
         } catch (Throwable t) {
             return null;
         }
     }
}
