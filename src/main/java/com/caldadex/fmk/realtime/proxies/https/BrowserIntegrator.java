/*
 * Switches the deployment proxy service between a browser-backed service and the one installed
 * before. Enabling saves the current ServiceManager service and resets the default ProxySelector.
 * It then finds a browser service by reflection, or falls back to OurOwnWIExplorerBrowserService.
 * Finally it wraps that service in an OurDelegatingService proxy, installs it and resets
 * DeployProxySelector. Disabling reinstalls the saved service and the selector captured at class
 * load.
 */
package com.caldadex.fmk.realtime.proxies.https;

import com.sun.deploy.net.proxy.DeployProxySelector;
import com.sun.deploy.services.Service;
import com.sun.deploy.services.ServiceManager;

import java.net.ProxySelector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrowserIntegrator
{
    private static final Logger LOG = LogManager.getLogger( BrowserIntegrator.class );
    
    /**
     * Captured once at class initialization, so both paths restore the selector that was default
     * when this class first loaded.
     */
    private static final ProxySelector defaultSelector__ = ProxySelector.getDefault();
    
    private static Service previousService = null;
    
    public static void integrateWithBrowser( boolean integrate )
    {
        if ( !integrate )
        {
            restoreOriginalSettings();
            return;
        }
        
        // Saved only when nothing is saved yet, so repeated enabling keeps the service from before
        // the first call.
        if ( previousService == null ) {
            previousService = ServiceManager.getService();
        }
        
        ProxySelector.setDefault( defaultSelector__ );
        
        Service browserService = getWIExplorerBrowserService();
        if ( browserService == null )
        {
            browserService = getOurOwnWIExplorerBrowserService();
            
            if ( browserService == null )
            {
                // Nothing was replaced, so the saved service is dropped and a later restore leaves
                // ServiceManager alone.
                previousService = null;
                LOG.error( "Completely failed to integrate with browser" );
                return;
            }
        }
        LOG.info( browserService.toString() + " will be used for browser integration." );

        // The wrapper remembers every auto proxy handler it hands out until markConfigured flags
        // them; markConfigured throws if called twice, but each call here builds a new wrapper.
        final OurDelegatingService.ServiceProxy delegatingService = OurDelegatingService.newInstance( browserService );
        ServiceManager.setService( delegatingService );
        DeployProxySelector.reset();
        delegatingService.markConfigured();
    }
    
    private static void restoreOriginalSettings()
    {
        if ( previousService != null ) {
            try {
                ServiceManager.setService( previousService );
                // Cleared only when reinstalling succeeds, so after a failure the saved service
                // stays and a later restore tries again.
                previousService = null;
            } catch ( Exception e ) {
                LOG.info( "Failed to restore previous service" );
            }
        }
        ProxySelector.setDefault(defaultSelector__);
    }
    
    private static Service getWIExplorerBrowserService()
    {
        final Service browserService = getService( "sun.plugin.services.WIExplorerBrowserService" );
        // A service for which hasAutoProxyConfigDetectionBug reports true is rejected, sending the
        // caller to the fallback service.
        if ( browserService != null && !hasAutoProxyConfigDetectionBug( browserService ) )
        {
            return browserService;
        }
        
        return null;        
    }
    
    /**
     * Returns true only when the service's auto proxy handler is a
     * sun.plugin.net.proxy.PluginAutoProxyHandler; any Throwable while checking is logged and
     * counts as false, so the service is kept.
     */
    @SuppressWarnings("BroadCatchBlock")
    private static boolean hasAutoProxyConfigDetectionBug( final Service browserService )
    {
        try
        {
            final Object aph = browserService.getAutoProxyHandler();
            if ( aph != null && aph.getClass().getName().equals( "sun.plugin.net.proxy.PluginAutoProxyHandler" ) )
            {
                LOG.info( "1.6.0_7 bug with auto proxy config is detected [CTS-22207]" );
                return true;
            }
        }
        catch(Throwable e)
        {
            LOG.warn( "Problem while trying to detect CTS-22207", e );
        }
        return false;        
    }
    
    private static Service getOurOwnWIExplorerBrowserService()
    {
        return OurOwnWIExplorerBrowserService.newInstance();
    }    
    
    /**
     * Loads the class by name and calls its no-argument constructor; any Throwable, including a
     * missing class, is logged and yields null.
     */
    private static Service getService( String className )
    {
        try
        {
            @SuppressWarnings("unchecked")
            Class<Service> serviceClass = (Class<Service>)Class.forName( className );
            return serviceClass.getDeclaredConstructor().newInstance();
        }
        catch ( Throwable e )
        {
            final String info = String.format( "Failed to integrate service '%s' with browser", className );
            LOG.info( info );
        }
        
        return null;        
    }
}
