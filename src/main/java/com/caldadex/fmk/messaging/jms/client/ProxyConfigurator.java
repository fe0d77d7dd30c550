/*
 * Contract for applying proxy settings, either from a JMS configuration or from an explicit host
 * and port.
 */
package com.caldadex.fmk.messaging.jms.client;

public interface ProxyConfigurator 
{
    void configure( JMSConfig jmsConfig, boolean amend );
    
    void configure( String host, int port, boolean amend, boolean supportsProxy );    
}
