package com.caldadex.fmk.messaging.jms.client;

import com.caldadex.fmk.realtime.proxies.ClassicProxySelectorConfigurator;
import com.caldadex.fmk.realtime.proxies.ProxySelectorConfigurator;

import java.net.Authenticator;
import java.util.Properties;

/**
 * Connection settings of one feed (a physical route to the market data server).
 * <p>
 * {@link #makeConfig(Properties, String)} reads, for a feed named <i>name</i>:
 * <pre>
 * feed.<i>name</i>.host                  server host
 * feed.<i>name</i>.port                  server port
 * feed.<i>name</i>.description           label shown to the user (default: the name)
 * feed.<i>name</i>.protocolId            protocol number, 11 = HTTP(S) with browser proxy integration (default 0)
 * feed.<i>name</i>.connectionFactory     class name of the JMS connection factory
 * feed.<i>name</i>.supportsProxy         true if the route can go through a proxy (default true)
 * feed.<i>name</i>.secureProxy           true to use the HTTPS proxy settings (default false)
 * feed.<i>name</i>.bootstrapperViaHttps  true if the bootstrapper reaches the host with https (default false)
 * feed.<i>name</i>.disabler              optional {@link FeedDisabler} class name
 * </pre>
 * The proxy settings are JVM-wide and shared by every feed, see {@link #getProxyConfig()}.
 */
public class JMSConfig implements Cloneable
{
    public static final String FEED_PREFIX = "feed.";

    /** Replaced at start-up from the system proxy properties; never null. */
    private static ProxyConfig proxyConfig__ = new ProxyConfig( new ProxyConfigurator15(), "", "0", "", "0" );

    private final String name_;
    private String description_;
    private String host_;
    private String port_;
    private int protocolID_;
    private String connectionFactory_;
    private boolean supportsProxy_ = true;
    private boolean secureProxy_;
    private boolean bootstrapperViaHttps_;
    private String feedDisabled_;
    private Authenticator authenticator_;

    private JMSConfig( String name )
    {
        name_ = name;
    }

    /**
     * Builds the configuration of the named feed from the <code>feed.&lt;name&gt;.*</code> keys.
     *
     * @throws IllegalArgumentException if the protocol id is not a number or the disabler class
     *             cannot be made
     */
    public static JMSConfig makeConfig( Properties props, String feedName )
    {
        final String prefix = FEED_PREFIX + feedName + '.';
        JMSConfig config = new JMSConfig( feedName );
        config.description_ = get( props, prefix + "description", feedName );
        config.host_ = get( props, prefix + "host", null );
        config.port_ = get( props, prefix + "port", null );
        config.protocolID_ = Integer.parseInt( get( props, prefix + "protocolId", "0" ) );
        config.connectionFactory_ = get( props, prefix + "connectionFactory", null );
        config.supportsProxy_ = Boolean.parseBoolean( get( props, prefix + "supportsProxy", "true" ) );
        config.secureProxy_ = Boolean.parseBoolean( get( props, prefix + "secureProxy", "false" ) );
        config.bootstrapperViaHttps_ = Boolean.parseBoolean( get( props, prefix + "bootstrapperViaHttps", "false" ) );

        String disabler = get( props, prefix + "disabler", null );
        if ( disabler != null )
        {
            FeedDisabler feedDisabler;
            try
            {
                feedDisabler = (FeedDisabler) Class.forName( disabler ).getDeclaredConstructor().newInstance();
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Cannot create feed disabler " + disabler + " of feed " + feedName, e );
            }
            config.feedDisabled_ = feedDisabler.disableFeed( config );
        }
        return config;
    }

    private static String get( Properties props, String key, String defaultValue )
    {
        String value = props.getProperty( key );
        return value == null ? defaultValue : value.trim();
    }

    public static ProxyConfig getProxyConfig()
    {
        return proxyConfig__;
    }

    public static void setProxyConfig( ProxyConfig proxyConfig )
    {
        proxyConfig__ = proxyConfig;
    }

    /**
     * Shallow copy; host, port and authenticator can then be changed on the copy alone.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new InternalError( e.toString() );
        }
    }

    public String getName()
    {
        return name_;
    }

    public String getDescription()
    {
        return description_;
    }

    /**
     * @return the reason the feed is disabled, or null if it is enabled
     */
    public String getFeedDisabled()
    {
        return feedDisabled_;
    }

    public String getHost()
    {
        return host_;
    }

    public void setHost( String host )
    {
        host_ = host;
    }

    public String getPort()
    {
        return port_;
    }

    public void setPort( String port )
    {
        port_ = port;
    }

    public void setAuthenticator( Authenticator authenticator )
    {
        authenticator_ = authenticator;
    }

    public boolean isSupportsProxy()
    {
        return supportsProxy_;
    }

    public boolean isSecureProxy()
    {
        return secureProxy_;
    }

    public boolean isBootstrapperViaHttps()
    {
        return bootstrapperViaHttps_;
    }

    public int getProtocolID()
    {
        return protocolID_;
    }

    public String getConnectionFactory()
    {
        return connectionFactory_;
    }

    @Override
    public String toString()
    {
        return "JMSConfig{" + name_ + ' ' + host_ + ':' + port_ + ( feedDisabled_ != null ? " disabled: " + feedDisabled_ : "" ) + '}';
    }

    /**
     * Proxy settings of the feeds, JVM-wide. Type 0 = default (the system proxy properties),
     * 1 = none, 2 = custom; the numbers are the ordinals of {@link ProxyType} and the value stored
     * under <code>gfi.credit.conn.proxy.type</code>.
     */
    public static class ProxyConfig
    {
        private final com.caldadex.fmk.messaging.jms.client.ProxyConfig config_;
        private final ProxySelectorConfigurator proxySelectorConfigurator_ = new ClassicProxySelectorConfigurator();

        public ProxyConfig( ProxyConfigurator proxyConfigurator, String host, String port, String secureHost, String securePort )
        {
            config_ = new com.caldadex.fmk.messaging.jms.client.ProxyConfig( proxyConfigurator, host, port, secureHost, securePort, null );
        }

        public int getType()
        {
            return config_.getType().ordinal();
        }

        /**
         * @throws ArrayIndexOutOfBoundsException for a type other than 0, 1 or 2
         */
        public void setType( byte type )
        {
            config_.setType( ProxyType.values()[type] );
        }

        public void setCustom( String host, String port )
        {
            config_.setCustom( host, port );
        }

        public String getHost( boolean secure )
        {
            return config_.getHost( secure );
        }

        public int getPort( boolean secure )
        {
            return config_.getPort( secure );
        }

        public ProxySelectorConfigurator getProxySelectorConfigurator()
        {
            return proxySelectorConfigurator_;
        }

        @Override
        public String toString()
        {
            return config_.toString();
        }
    }
}
