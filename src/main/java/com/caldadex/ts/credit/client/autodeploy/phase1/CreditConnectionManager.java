/*
 * Chooses the base URL the bootstrapper downloads from and handles cookies on its HTTP
 * connections. In failover mode the client code base captured in the constructor is used;
 * otherwise loadFromLoginAndConnectionSettings picks a primary URL from the selected JMS feeds,
 * probing each with a handshake request when there is more than one, and
 * getPotentiallyOverriddenBaseURL passes it through maybeOverride. getConnection adds the cookies
 * stored for the URL's host, and releaseConnection stores the response's Set-Cookie values in a
 * private per-host jar. Outside failover mode, loadFromLoginAndConnectionSettings must run before
 * the base URL is read, since primaryCodeBase is null until then.
 */
package com.caldadex.ts.credit.client.autodeploy.phase1;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.ConnectionManager;
import com.caldadex.fmk.messaging.jms.client.JMSConfig;
import com.caldadex.fmk.messaging.jms.client.ProxyConfig;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettingsWithJmsConf;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreditConnectionManager extends ConnectionManager
{
    /**
     * The name of the resource on the server we must test in order to verify connection.
     *
     * It can be whatever, as long as it repeats the phrase 'hi there' back to us
     */
    private static final String TEST_URL = "handshake";
    /**
     * Private jar used only by getConnection, releaseConnection and the clear methods of this
     * manager.
     */
    private final VeryBasicCookieHandler cookieHandler;

    private final LoginAndConnectionSettings overrideLoginAndConnectionSettings;
    /**
     * Set in loadFromLoginAndConnectionSettings; while true no feed is probed and failoverCodeBase
     * is the base URL.
     */
    private boolean inFailoverMode;
    // the result of autodetection
    private URL primaryCodeBase;
    /**
     * Client code base captured at construction; it is also the first base URL handed to the
     * superclass.
     */
    private URL failoverCodeBase;

    public CreditConnectionManager(LoginAndConnectionSettings overrideLoginAndConnectionSettings)
    {
        super();

        super.setTrustAll(false);
        this.overrideLoginAndConnectionSettings = overrideLoginAndConnectionSettings;
        this.failoverCodeBase = ClientResourceManager.getInstance().getCodeBase();
        super.setBaseURL(failoverCodeBase);
        cookieHandler = new VeryBasicCookieHandler();
    }

    @Override
    public void loadFromLoginAndConnectionSettings() throws BadConnectionSettingsException
    {
        CreditLoginAndConnectionSettingsWithJmsConf cs = (CreditLoginAndConnectionSettingsWithJmsConf) BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();
        // Boolean.parseBoolean gives false for a missing property or any text other than "true" in
        // any letter case, so failover is off by default.
        inFailoverMode = Boolean.parseBoolean(ClientResourceManager.getInstance().getPropertyFormOneOf3Sources(cs, "gui.credit.bootstrapper.failover.on"));

        // Probing below reconfigures the proxy for each feed, so the last configure call in this
        // method is what sets it for the chosen base URL.
        cs.configureProxy();
        String connectionMode = null;
        if (! inFailoverMode)
            connectionMode = discoverPrimaryConnection(cs);
        URL url = null;
        try {
            url = getPotentiallyOverriddenBaseURL();
        } catch (MalformedURLException e) {
            throw new BadConnectionSettingsException(e);
        }
        logger.info("Base bootstrap URL: " + url);
        // In failover mode connectionMode stays null; whenever no config is found, proxy support
        // defaults to true.
        JMSConfig config = cs.getSelectedConfigs().get(connectionMode);
        boolean supportsProxy = config != null ? config.isSupportsProxy() : true;
        
        ProxyConfig.getProxyConfig().getProxyConfigurator().configure(url.getHost(), url.getPort(), false, supportsProxy);
    }

    /**
     * Auto-detect a working main feed - either the only feed or one from a list of feeds
     * A connection can not be worked with if there is no selections, but it may be done regardless of whether there is
     * just one feed (default) or many
     *
     * @return the name of the selected feed
     */
    protected String discoverPrimaryConnection(CreditLoginAndConnectionSettingsWithJmsConf _connPrefs) throws BadConnectionSettingsException
    {
        Map<String, JMSConfig> feeds = _connPrefs.getSelectedConfigs();
        // Example: with feeds A and B, A is probed first in the map's iteration order; if its
        // handshake fails and B answers, B's URL becomes primaryCodeBase and the key B is
        // returned.
        if (feeds.size() > 1)
        {
            // if we have multiple options...
            logger.info("detectAvailableConnection() Running autodetection");
            for (Map.Entry<String, JMSConfig> configEntry : feeds.entrySet())
            {
                URL tmp = feedToUrl(configEntry.getValue());
                // Each candidate gets its own proxy configuration before its handshake.
                ProxyConfig.getProxyConfig().getProxyConfigurator().configure(tmp.getHost(), tmp.getPort(), false, configEntry.getValue().isSupportsProxy());
                if (testUrl(tmp))
                {
                    // we've found a matching feed
                    logger.info("detectAvailableConnection() autodetection success on " + configEntry.getKey());
                    this.primaryCodeBase = tmp;
                    return configEntry.getKey();
                }
                // next feed
                logger.info("detectAvailableConnection() autodetection fail on " + configEntry.getKey());
            }
            // if we have not found anything...
            logger.warn("detectAvailableConnection() has not found anything");
            // Cleared so no URL from an earlier discovery survives a failed one.
            this.primaryCodeBase = null;
            throw new BadConnectionSettingsException("No connection could be autoconfigured");
        }
        else
        {
            // we've only got one connection, no point in testing it
            if (feeds.size() == 0)
                throw new BadConnectionSettingsException("No connection could be autoconfigured");

            // A single feed is taken without a handshake, and its own name is returned rather than
            // a map key.
            JMSConfig jmsConfig = feeds.values().iterator().next();
            URL config = feedToUrl(jmsConfig);
            if (config == null)
                throw new BadConnectionSettingsException("Invalid connection type " + jmsConfig.getName());

            this.primaryCodeBase = config;
            return jmsConfig.getName();
        }
    }

    /**
     * Convert JMSConfig to a URL object according to the following rules:
     * * 'http://' or 'https://' prefix !
     * * empty resource path
     */
    private URL feedToUrl(JMSConfig jmsConfig)
    {
        String protocol = jmsConfig.isBootstrapperViaHttps() ? "https" : "http";
        try {
            return new URL(protocol, jmsConfig.getHost(), Integer.parseInt(jmsConfig.getPort()), "");
        } catch (MalformedURLException e) {
            throw new RuntimeException();       // only happens when jmsConfig contains a weird value
        }
    }

    protected boolean testUrl(URL url)
    {
        InputStreamReader reader = null;
        try {
            URL u = new URL(url, TEST_URL);
            URLConnection uc = u.openConnection();
            // The connect and each read wait at most 8 seconds before an IOException ends the
            // probe.
            uc.setConnectTimeout(8000);
            uc.setReadTimeout(8000);
            // The body is decoded with the platform default charset and read one char at a time
            // until end of stream.
            reader = new InputStreamReader(uc.getInputStream());

            StringBuilder sb = new StringBuilder();
            int oneChar;
            while ((oneChar = reader.read()) != -1)
            {
                sb.append((char) oneChar);
            }
            // Only a body equal to "hi there" after trimming outer whitespace succeeds; any other
            // reply, or an IO failure caught below, gives false.
            return ("hi there".equals(sb.toString().trim()));
        } catch (MalformedURLException e) {
            logger.info("testUrl(): MalformedURLException");
        } catch (IOException e) {
            logger.info("testUrl(): IOException");
        } finally {
            if (reader != null)
            {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    @Override
    public URL getPotentiallyOverriddenBaseURL() throws MalformedURLException
    {
        if (inFailoverMode)
            return failoverCodeBase;
        // Outside failover mode, the active settings and the probed primary URL go to
        // maybeOverride, whose result is returned.
        return maybeOverride(getLoginAndConnectionSettings(), primaryCodeBase);
    }

    @Override
    protected LoginAndConnectionSettings getLoginAndConnectionSettings()
    {
        // Settings passed to the constructor take precedence; null falls back to the superclass's
        // settings.
        if (overrideLoginAndConnectionSettings == null)
            return super.getLoginAndConnectionSettings();
        return overrideLoginAndConnectionSettings;
    }

    /**
     * Opens a connection and attaches the cookies stored for the URL's host.
     */
    @Override
    public URLConnection getConnection(URL url) throws IOException
    {
        URLConnection connection = super.getConnection(url);
        if (connection != null)
        {
            try {
                // The handler adds a Cookie entry only when the jar holds cookies for this host,
                // as one joined string, so element 0 is the whole header. Example: stored a=1 and
                // b=2 give Cookie: a=1;b=2.
                Map<String, List<String>> cookies = cookieHandler.get(url.toURI(), Collections.<String, List<String>>emptyMap());
                if (cookies.containsKey("Cookie"))
                    connection.setRequestProperty("Cookie", cookies.get("Cookie").get(0));
            } catch (URISyntaxException e) {
                throw new IOException("Could not convert url to uri", e);
            }
        }

        return connection;
    }

    @Override
    public void releaseConnection(URLConnection connection)
    {
        if (connection != null)
        {
            try {
                // Cookies are recorded before the superclass releases the connection; any failure
                // is logged and the release still happens.
                registerCookie(connection);
            } catch (Exception e) {
                logger.info("Failed to register cookies, " + e.getMessage());
                // just gobble this up...
            }
        }
        super.releaseConnection(connection);
    }

    public void registerCookie(URLConnection urlConnection) throws IOException
    {
        // Every Set-Cookie value in the response is read.
        List<String> cookieFields = new ArrayList<String>();
        // Header names match ignoring case, and a null key never matches, so every Set-Cookie
        // spelling is collected.
        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet())
        {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null)
                cookieFields.addAll(header.getValue());
        }
        if (! cookieFields.isEmpty())
        {
            URL url = urlConnection.getURL();
            try {
                // All values go in one call, under the exact key the handler reads, keyed by this
                // connection's URL.
                cookieHandler.put(url.toURI(),  Collections.singletonMap("Set-Cookie", cookieFields));
            } catch (URISyntaxException e) {
                assert(false);  // since we are converting from a URL which will always contain a syntactically correct URI
                throw new IOException("Could not convert url to uri");
            }
        }
    }

    public void clearCookies(URL url)
    {
        try {
            // Drops only this host's cookies; the host entry stays as an empty list.
            cookieHandler.removeCookies(url.toURI());
        } catch (URISyntaxException e) {
            assert(false);  // since we are converting from a URL which will always contain a syntactically correct URI
        }
    }

    public void clearAllCookies()
    {
        cookieHandler.clearAll();
    }

    private class VeryBasicCookieHandler extends CookieHandler
    {
        /**
         * Keyed by host name only; scheme, port and path are ignored, so cookies set by one port
         * of a host are sent to every port.
         */
        private Map<String, List<Cookie>> cookieJar = new HashMap<String, List<Cookie>>();

        @Override
        public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
        {
            List<String> setCookieList = responseHeaders.get("Set-Cookie");
            if (setCookieList != null)
            {
                for (String item : setCookieList)
                {
                    Cookie cookie = new Cookie(uri, item);
                    List<Cookie> cookies = cookieJar.get(uri.getHost());
                    if (cookies == null)
                    {
                        cookies = new ArrayList<Cookie>();
                        cookieJar.put(uri.getHost(), cookies);
                    }
                    Iterator<Cookie> iter = cookies.iterator();
                    while (iter.hasNext())
                    {
                        Cookie existingCookie = iter.next();
                        // A cookie with the same name replaces the first match and moves to the
                        // end. Example: jar [a=1, b=2] plus Set-Cookie a=3 becomes [b=2, a=3].
                        if (cookie.getName().equals(existingCookie.getName()))
                        {
                            iter.remove();
                            break;
                        }
                    }
                    cookies.add(cookie);
                    logger.info("Adding cookie " + cookie + " for " + uri.getHost());
                }
            }
        }

        @Override
        public synchronized Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException
        {
            StringBuilder cookies = new StringBuilder();
            List<Cookie> existingCookies = cookieJar.get(uri.getHost());
            if (existingCookies != null)
            {
                for (Cookie cookie : existingCookies)
                {
                    if (cookies.length() > 0)
                        cookies.append(";");
                    cookies.append(cookie.toString());
                }
            }
            // Request headers are copied and a Cookie entry is added only if the host has cookies;
            // the returned map cannot be modified.
            Map<String, List<String>> cookieMap = new HashMap<String, List<String>>(requestHeaders);
            if (cookies.length() > 0)
            {
                List<String> list = Collections.singletonList(cookies.toString());
                cookieMap.put("Cookie", list);
            }
            return Collections.unmodifiableMap(cookieMap);
        }

        public synchronized void clearAll()
        {
            cookieJar.clear();
        }

        public synchronized void removeCookies(URI uri)
        {
            List<Cookie> existingCookies = cookieJar.get(uri.getHost());
            if (existingCookies != null)
            {
                existingCookies.clear();
            }
        }
    }

    private static class Cookie
    {
        String name;
        String value;

        public Cookie(URI uri, String header)
        {
            // Attributes after the first ';', such as Path or Expires, are discarded.
            String []attributes = header.split(";");
            String nameValue = attributes[0].trim();
            // The pair must contain '=', or substring throws StringIndexOutOfBoundsException; only
            // the first '=' splits, so t=a=b gives name t and value a=b.
            name = nameValue.substring(0, nameValue.indexOf('='));
            value = nameValue.substring(nameValue.indexOf('=') + 1);
        }

        public String getName()
        {
            return name;
        }

        @Override
        public String toString()
        {
            return name + "=" + value;
        }
    }
}
