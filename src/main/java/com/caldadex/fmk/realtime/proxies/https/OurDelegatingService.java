/*
 * Wraps a deployment Service in a dynamic proxy that also offers markConfigured. Calls go to the
 * wrapped service except two. getAutoProxyHandler returns a fresh OutDelegatingProxyHandler around
 * the delegate's handler and remembers it until configuration is marked. markConfigured flags
 * every remembered handler, forgets them and may run only once per instance.
 */
package com.caldadex.fmk.realtime.proxies.https;

import com.sun.deploy.net.proxy.ProxyHandler;
import com.sun.deploy.services.Service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class OurDelegatingService implements InvocationHandler
{
    public static ServiceProxy newInstance( Service delegate )
    {
        // The handler instance carries the state, so each newInstance call yields a wrapper that
        // is configured independently.
        return (ServiceProxy)Proxy.newProxyInstance( ServiceProxy.class.getClassLoader(), new Class[] { ServiceProxy.class },
                                                      new OurDelegatingService( delegate ) );
    }
    
    private static final Method getAutoProxyHandlerMethod;
    private static final Method markConfiguredMethod;    
    
    /**
     * Both Method objects are looked up once for the checks in invoke; if either is missing, class
     * initialization fails with NoSuchMethodError.
     */
    static
    {
        try
        {
            getAutoProxyHandlerMethod = Service.class.getMethod( "getAutoProxyHandler", (Class<?>[]) null );
            markConfiguredMethod = ServiceProxy.class.getMethod( "markConfigured", (Class<?>[]) null );
        } 
        catch ( NoSuchMethodException e ) 
        {
            throw new NoSuchMethodError( e.getMessage() );
        }
    }    
    
    private final Service delegate;
    private final ArrayList<OutDelegatingProxyHandler> handlers = new ArrayList<OutDelegatingProxyHandler>();
    private boolean isConfigured;
    
    private OurDelegatingService( final Service service )
    {
        this.delegate = service;
    }
    
    @Override
    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
    {
        final Class<?> declaringClass = method.getDeclaringClass();
        // Matching on the declaring class and the Method object sends every other call, including
        // equals, hashCode and toString, down the forwarding path.
        if ( declaringClass == Service.class && method.equals( getAutoProxyHandlerMethod ) ) {
            return getAutoProxyHandler();
        }
        if ( declaringClass == ServiceProxy.class && method.equals( markConfiguredMethod ) )
        {
            markConfigured();
            return null;
        }
        
        try
        {
            return method.invoke( delegate, args );
        }
        catch ( InvocationTargetException e )
        {
            // Rethrows the delegate's own exception so callers see it unwrapped; other reflection
            // failures become a RuntimeException carrying only the message.
            throw e.getTargetException();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( "unexpected invocation exception: " + e.getMessage() );
        }        
    }    
    
    private ProxyHandler getAutoProxyHandler()
    {
        // Each call wraps the delegate's current handler anew; after markConfigured the wrapper is
        // returned without being remembered.
        final OutDelegatingProxyHandler retVal = new OutDelegatingProxyHandler( delegate.getAutoProxyHandler() );
        if ( !isConfigured )
        {
            handlers.add( retVal );
        }
        return retVal;
    }    
    
    private void markConfigured()
    {
        if ( isConfigured )
        {
            // A second call throws, so the remembered handlers are flagged and cleared exactly
            // once.
            throw new IllegalStateException( "Service was already configured" );
        }
        
        for ( OutDelegatingProxyHandler handler : handlers )
        {
            handler.setConfigured( true );
        }
        handlers.clear();
        
        isConfigured = true;
    }    
    
    public interface ServiceProxy extends Service
    {
        void markConfigured();        
    }    
}
