/*
 * Applies the shared JMS proxy settings by writing the http.proxyHost and http.proxyPort system
 * properties, choosing the pair by the config's secure-proxy flag; amend is ignored and the
 * host-and-port variant throws UnsupportedOperationException.
 */
package com.caldadex.fmk.messaging.jms.client;

public class ProxyConfigurator14 implements ProxyConfigurator
{    
    @Override
    public void configure( JMSConfig jmsConfig, boolean amend )
    {
        System.setProperty( "http.proxyHost", JMSConfig.getProxyConfig().getHost( jmsConfig.isSecureProxy() ) );
        System.setProperty( "http.proxyPort", String.valueOf( JMSConfig.getProxyConfig().getPort( jmsConfig.isSecureProxy() ) ) );
    }

    @Override
    public void configure( String host, int port, boolean amend, boolean supportsProxy )
    {
        throw new UnsupportedOperationException();
    }
}
