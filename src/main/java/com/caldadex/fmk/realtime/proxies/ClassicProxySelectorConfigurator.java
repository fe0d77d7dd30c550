/*
 * Turns browser proxy integration on or off through SafeBrowserIntegrator and returns true
 * whenever that call completes.
 */
package com.caldadex.fmk.realtime.proxies;

import com.caldadex.fmk.realtime.proxies.https.SafeBrowserIntegrator;

public class ClassicProxySelectorConfigurator implements ProxySelectorConfigurator
{
    @Override
    public boolean configure( boolean integrate )
    {
        SafeBrowserIntegrator.integrateWithBrowser( integrate );     
        
        return true;
    }
}
