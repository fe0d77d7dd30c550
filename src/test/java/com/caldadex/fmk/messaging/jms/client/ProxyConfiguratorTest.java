/*
 * Tests how feed proxies are set up. JMSConfig feeds are built from properties,
 * ProxyConfigurator15 or the configurator from ProxyConfig installs a default ProxySelector, and
 * each test asks that selector which proxy it returns for a URI. The default selector, both static
 * proxy configs and the ServiceManager service are process-wide, so save() stores them before each
 * test and restore() puts them back afterwards.
 */
package com.caldadex.fmk.messaging.jms.client;

import static org.junit.Assert.*;

import com.caldadex.fmk.realtime.proxies.https.OurDelegatingService;
import com.sun.deploy.services.Service;
import com.sun.deploy.services.ServiceManager;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The feed is localhost:7222; localhost on another port stands for every other host, so that no
 * name has to be looked up.
 */
public class ProxyConfiguratorTest
{
    private ProxySelector selector_;
    private JMSConfig.ProxyConfig jmsProxy_;
    private ProxyConfig proxy_;
    private Service service_;

    @Before
    public void save()
    {
        selector_ = ProxySelector.getDefault();
        jmsProxy_ = JMSConfig.getProxyConfig();
        proxy_ = ProxyConfig.getProxyConfig();
        service_ = ServiceManager.getService();
        // Each test starts from a new JMS proxy config that uses ProxyConfigurator15.
        JMSConfig.setProxyConfig( new JMSConfig.ProxyConfig( new ProxyConfigurator15(), "", "80", "", "80" ) );
    }

    @After
    public void restore()
    {
        ProxySelector.setDefault( selector_ );
        JMSConfig.setProxyConfig( jmsProxy_ );
        ProxyConfig.setProxyConfig( proxy_ );
        ServiceManager.setService( service_ );
    }

    @Test
    public void customProxyTakesOnlyTheFeedHost() throws Exception
    {
        JMSConfig.getProxyConfig().setType( (byte) 2 );
        JMSConfig.getProxyConfig().setCustom( "proxy.local", "3128" );

        new ProxyConfigurator15().configure( feed( "1" ), false );

        // createUnresolved keeps proxy.local from being looked up. An unresolved address compares
        // by host name and port, so the expected Proxy equals the one returned.
        assertEquals( Collections.singletonList( new Proxy( Proxy.Type.HTTP, InetSocketAddress.createUnresolved( "proxy.local", 3128 ) ) ),
                      select( "http://localhost:7222/handshake" ) );
        // Another port stands for another host, and it goes direct.
        assertEquals( Collections.singletonList( Proxy.NO_PROXY ), select( "http://localhost:8080/" ) );
    }

    @Test
    public void sessionConfiguratorSendsFeedDirectWhenItCannotUseAProxy() throws Exception
    {
        ProxyConfig.setProxyConfig( new ProxyConfig() );
        ProxyConfig.getProxyConfig().setType( ProxyType.CUSTOM );
        ProxyConfig.getProxyConfig().setCustom( "proxy.local", "3128" );
        // A new ProxyConfig of type CUSTOM supplies its own configurator, which the test drives
        // directly with host and port.
        ProxyConfigurator impl = ProxyConfig.getProxyConfig().getProxyConfigurator();

        // With the last argument true the feed goes through the HTTP proxy. With false,
        // configuring again sends it direct.
        impl.configure( "localhost", 7222, false, true );
        assertEquals( Proxy.Type.HTTP, select( "http://localhost:7222/" ).get( 0 ).type() );

        impl.configure( "localhost", 7222, false, false );
        assertEquals( Collections.singletonList( Proxy.NO_PROXY ), select( "http://localhost:7222/" ) );
    }

    @Test
    public void defaultProxyOnBrowserProtocolIntegratesWithTheBrowserUntilSwitchedOff() throws Exception
    {
        JMSConfig browserFeed = feed( "11" );
        JMSConfig.getProxyConfig().setType( (byte) 0 );
        // This configuration replaces the ServiceManager service with an
        // OurDelegatingService.ServiceProxy.
        new ProxyConfigurator15().configure( browserFeed, false );
        assertTrue( ServiceManager.getService() instanceof OurDelegatingService.ServiceProxy );

        JMSConfig.getProxyConfig().setType( (byte) 1 );
        // After the type is changed and configure runs again, the service saved in save() is back
        // and the feed goes direct.
        new ProxyConfigurator15().configure( browserFeed, false );
        assertSame( service_, ServiceManager.getService() );
        assertEquals( Collections.singletonList( Proxy.NO_PROXY ), select( "http://localhost:7222/" ) );
    }

    @Test
    public void feedKeysAndDisablerAreRead()
    {
        Properties props = new Properties();
        // The spaces around the host are trimmed, as the "mds1:7222" check shows.
        props.setProperty( "feed.old.host", " mds1 " );
        props.setProperty( "feed.old.port", "7222" );
        props.setProperty( "feed.old.connectionFactory", "legacy.Factory" );
        props.setProperty( "feed.old.disabler", LegacyDisabler.class.getName() );
        JMSConfig old = JMSConfig.makeConfig( props, "old" );
        assertEquals( "mds1:7222", old.getHost() + ':' + old.getPort() );
        assertEquals( "old", old.getDescription() );
        assertTrue( old.isSupportsProxy() );
        // The disabler named in the properties is created from its class name, and its answer is
        // what getFeedDisabled reports.
        assertEquals( "legacy factory", old.getFeedDisabled() );

        // An unknown disabler class makes makeConfig throw IllegalArgumentException.
        props.setProperty( "feed.old.disabler", "no.such.Disabler" );
        try {
            JMSConfig.makeConfig( props, "old" );
            fail( "unknown disabler accepted" );
        } catch ( IllegalArgumentException expected ) {
        }
    }

    /**
     * The class is public and static so it can be created from its class name without an enclosing
     * instance.
     */
    public static class LegacyDisabler implements FeedDisabler
    {
        public String disableFeed( JMSConfig jmsConfig )
        {
            // Returns a reason when the connection factory starts with "legacy." and null
            // otherwise.
            return jmsConfig.getConnectionFactory().startsWith( "legacy." ) ? "legacy factory" : null;
        }
    }

    /**
     * Keys take the form feed.<name>.<key>, here with the name "tcp", for a feed at
     * localhost:7222.
     */
    private static JMSConfig feed( String protocolId )
    {
        Properties props = new Properties();
        props.setProperty( "feed.tcp.host", "localhost" );
        props.setProperty( "feed.tcp.port", "7222" );
        props.setProperty( "feed.tcp.protocolId", protocolId );
        return JMSConfig.makeConfig( props, "tcp" );
    }

    /**
     * Asks whichever selector is the current default, which is the one the last configure call
     * installed.
     */
    private static List<Proxy> select( String uri )
    {
        return ProxySelector.getDefault().select( URI.create( uri ) );
    }
}
