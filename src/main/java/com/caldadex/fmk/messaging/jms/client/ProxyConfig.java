/*
 * Holds proxy settings and resolves which host and port to use. A default plain pair and a default
 * secure pair are fixed at construction, and a custom pair is set later through setCustom. getHost
 * and getPort switch on the ProxyType field to pick among them. One shared instance sits in a
 * static field, read through getProxyConfig and replaceable through setProxyConfig;
 * ProxyConfiguratorImpl reads it when applying settings.
 */
package com.caldadex.fmk.messaging.jms.client;

import com.caldadex.ana.utils.config.ConfigParser;

import java.net.Authenticator;

public class ProxyConfig
{
    /**
     * The shared instance starts as the no-argument configuration; setProxyConfig replaces it for
     * every later caller of getProxyConfig.
     */
    private static ProxyConfig proxyConfig__ = new ProxyConfig();
    
    private ProxyConfigurator proxyConfigurator_;
    private String host_;
    private String secureHost_;
    private int port_;
    private int securePort_;
    private ProxyType type_ = ProxyType.DEFAULT;
    /**
     * Stays null, with customPort_ at 0, until setCustom is called, so reading with type CUSTOM
     * before that yields a null host and port 0.
     */
    private String customHost_;
    private int customPort_;
    private Authenticator proxyAuthenticator_;
    
    public ProxyConfig()
    {
        // Empty hosts, port strings of "0" and no authenticator; because secureHost is "" and not
        // null, a secure DEFAULT lookup returns "" and port 0.
        this( new ProxyConfiguratorImpl(), "", "0", "", "0", null );            
    }
    
    public ProxyConfig(
        ProxyConfigurator proxyConfigurator, 
        String host, 
        String port,
        String secureHost, 
        String securePort, 
        Authenticator proxyAuthenticator )
    {
        proxyConfigurator_ = proxyConfigurator;
        host_ = host;         
        // Port strings are parsed through ConfigParser.getInt with 0 passed as the fallback
        // argument.
        port_ = ConfigParser.getInt( port, 0 );      
        secureHost_ = secureHost;
        securePort_ = ConfigParser.getInt( securePort, 0 );           
        proxyAuthenticator_ = proxyAuthenticator;
    }
    
    public void setType( ProxyType type )
    {
        type_ = type;
    }
    
    public ProxyType getType()
    {
        return type_;
    }    
    
    public ProxyConfigurator getProxyConfigurator()
    {
        return proxyConfigurator_;
    }     
    
    public void setCustom( String host, String port )
    {
        customHost_ = host;
        customPort_ = ConfigParser.getInt( port, 0 );    
    }
    
    public String getHost( boolean secure )
    {
        switch ( type_ )
        {
            case CUSTOM:
            {
                return customHost_;
            }
            case NONE:
            {
                return ""; 
            }
            case DEFAULT:
            {
                // A non-null secure host selects the secure pair, and getPort tests the same
                // field, so host and port come from the same pair; with secureHost_ null a secure
                // request falls back to host_ and port_.
                if ( secure && secureHost_ != null )
                {
                    return secureHost_;
                }
                return host_;
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }
    
    public int getPort( boolean secure )
    {
        switch ( type_ )
        {
            case CUSTOM:
            {
                return customPort_;
            }
            case NONE:
            {
                return 0; 
            }
            case DEFAULT:
            {
                if ( secure && secureHost_ != null )
                {
                    return securePort_;
                }

                return port_;
            }
            default:
            {
                throw new IllegalArgumentException();
            }
        }
    }    
    
    public Authenticator getProxyAuthenticator()
    {
        return proxyAuthenticator_;
    }
    
    public void setProxyAuthenticator( Authenticator proxyAuthenticator )
    {
        proxyAuthenticator_ = proxyAuthenticator;
    }

    @Override
    public String toString()
    {
        // With host_ p, port_ 80, secureHost_ s, securePort_ 443 and no custom host, this yields
        // Proxy Config {HTTP Default[p:80],HTTPS Default[s:443]}.
        StringBuilder sb = new StringBuilder( "Proxy Config {" );
        
        if ( host_ != null )
        {
            sb.append( "HTTP Default[" ).append( host_ ).append( ':' ).append( port_ ).append( "]," );
        }
        
        if ( secureHost_ != null )
        {
            sb.append( "HTTPS Default[" ).append( secureHost_ ).append( ':' ).append( securePort_ ).append( ']' ).append( ',' );
        }
        
        if ( customHost_ != null )
        {
            sb.append( "Custom[" ).append( customHost_ ).append( ':' ).append( customPort_ ).append( ']' ).append( ',' );            
        }
        
        // replaces the trailing separator (or the opening brace's following space) with the closing brace
        sb.setCharAt( sb.length() - 1, '}' );
        
        return sb.toString();
    }
    
    public static ProxyConfig getProxyConfig()
    {
        return proxyConfig__;
    }
    
    public static void setProxyConfig( ProxyConfig proxyConfig )
    {
        proxyConfig__ = proxyConfig;
    }
}
