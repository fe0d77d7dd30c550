/*
 * Applies proxy settings for a JMS connection through OverridableProxySelector, using the integer
 * type from JMSConfig's nested ProxyConfig. It first picks the type, then switches proxy selector
 * integration. Next it builds the hosts and ports whose proxy choice is overridden. Finally it
 * either installs them as the default or amends the existing selector. Only the JMSConfig variant
 * is implemented.
 */
package com.caldadex.fmk.messaging.jms.client;

import com.caldadex.ana.utils.collections.JrArrays;
import com.caldadex.ana.utils.config.ConfigParser;
import com.caldadex.ana.utils.text.StringUtils;
import com.caldadex.fmk.utils.OverridableProxySelector;

import java.net.InetSocketAddress;

public class ProxyConfigurator15 implements ProxyConfigurator
{
    @Override
    public void configure( JMSConfig jmsConfig, boolean amend )
    {
        JMSConfig.ProxyConfig proxyConfig = JMSConfig.getProxyConfig();
        
        // proxy type: 0 = default, 1 = none, 2 = custom
        int type;
        // Without proxy support the type is forced to 1 (none), whatever type is configured.
        if ( jmsConfig.isSupportsProxy() )
        {
            type = proxyConfig.getType();
        }
        else
        {
            type = 1;
        }
        
        String[] affectedHosts;
        int[] affectedPorts;
        InetSocketAddress proxy = null;
        
        // Integration is turned on only when the protocol ID is 11 and the type is 0; every other
        // combination turns it off.
        proxyConfig.getProxySelectorConfigurator().configure( jmsConfig.getProtocolID() == 11 && type == 0 );
        
        switch(type)
        {
            case 0:
            {
                affectedHosts = StringUtils.emptyArray__;
                affectedPorts = JrArrays.EMPTY_INT_ARRAY;
            }
            break;
            case 1:
            {
                // None and custom both target only the broker's host and the port parsed from its
                // config; custom also supplies an unresolved proxy address.
                affectedHosts = new String[] { jmsConfig.getHost() };
                int port = extractPort( jmsConfig );
                affectedPorts = new int[] { port };
            } 
            break;
            case 2:
            {
                affectedHosts = new String[] { jmsConfig.getHost() };
                int port = extractPort( jmsConfig );
                affectedPorts = new int[] { port };
                proxy = InetSocketAddress.createUnresolved( proxyConfig.getHost( jmsConfig.isSecureProxy() ), proxyConfig.getPort( jmsConfig.isSecureProxy() ) );
            }
            break;
            default:
            {
                throw new IllegalArgumentException();                
            }
        }        
        
        if ( !amend )
        {
            OverridableProxySelector.setAsDefault( affectedHosts, affectedPorts, proxy );
        }
        else
        {
            // Amending passes only hosts and ports, so a custom proxy address built above is not
            // used on this path.
            OverridableProxySelector.amend( affectedHosts, affectedPorts );
        }
    }    
    
    /**
     * Parses the config's port string with 0 passed as the fallback argument.
     */
    private int extractPort( JMSConfig jmsConfig )
    {
        return ConfigParser.getInt( jmsConfig.getPort() , 0 );
    }

    @Override
    public void configure( String host, int port, boolean amend, boolean supportsProxy )
    {
        throw new UnsupportedOperationException();
    }
}
