/*
 * Applies proxy settings for an explicit host and port through OverridableProxySelector, reading
 * the shared ProxyConfig. It picks the proxy type and installs the config's authenticator as the
 * JVM-wide default. It switches proxy selector integration on only for DEFAULT, then overrides the
 * given host and port when the type is NONE or CUSTOM. Only the host-and-port variant is
 * implemented.
 */
package com.caldadex.fmk.messaging.jms.client;

import com.caldadex.ana.utils.collections.JrArrays;
import com.caldadex.ana.utils.text.StringUtils;
import com.caldadex.fmk.utils.OverridableProxySelector;

import java.net.Authenticator;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyConfiguratorImpl implements ProxyConfigurator
{
    private static final Logger logger = LoggerFactory.getLogger(ProxyConfiguratorImpl.class);
    
    @Override
    public void configure( String host, int port, boolean amend, boolean supportsProxy )
    {       
        ProxyConfig proxyConfig = ProxyConfig.getProxyConfig();

        ProxyType type;
        // Without proxy support NONE is used, whatever type is configured.
        if ( supportsProxy )
        {
            type = proxyConfig.getType();
        }
        else
        {
            type = ProxyType.NONE;
        }
        
        String[] affectedHosts;
        int[] affectedPorts;
        InetSocketAddress proxy = null;            
        // Runs on every call, before the type switch, replacing the JVM-wide default authenticator
        // with the config's, null included.
        Authenticator.setDefault( proxyConfig.getProxyAuthenticator() );

        // The selector configurator comes from JMSConfig's proxy config, not from the ProxyConfig
        // read above.
        JMSConfig.getProxyConfig().getProxySelectorConfigurator().configure( type == ProxyType.DEFAULT );        

        switch(type)
        {
            case DEFAULT:
            {
                affectedHosts = StringUtils.emptyArray__;
                affectedPorts = JrArrays.EMPTY_INT_ARRAY;
            }
            break;
            case NONE:
            {
                affectedHosts = new String[] { host };
                affectedPorts = new int[] { port };
            } 
            break;
            case CUSTOM:
            {
                affectedHosts = new String[] { host };
                affectedPorts = new int[] { port };
                // getHost(true) and getPort(true) return the custom pair here, since CUSTOM
                // ignores the secure flag.
                proxy = InetSocketAddress.createUnresolved( proxyConfig.getHost( true ), proxyConfig.getPort( true ) );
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
            // Amending passes no proxy address, so the CUSTOM address built above is not used when
            // amend is true.
            OverridableProxySelector.amend( affectedHosts, affectedPorts );
        }       
    }
    
    @Override
    public void configure(JMSConfig jmsConfig, boolean amend) {
        throw new UnsupportedOperationException(); 
    }
}
