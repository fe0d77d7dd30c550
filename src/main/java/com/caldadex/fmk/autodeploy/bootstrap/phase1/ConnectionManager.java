/*
 * Builds URL connections with fixed timeouts to a base URL that login settings may redirect to
 * another host or port. Callers set the base URL, then call init (or initNoLoad to skip loading
 * settings), which applies the AllTruster relaxations when the static trustAll flag is on and
 * configures the proxy for the resolved host. getPotentiallyOverriddenBaseURL resolves the URL
 * through the overridable getLoginAndConnectionSettings hook.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.messaging.jms.client.ProxyConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionManager {

    protected final Logger logger =
        LogManager.getLogger(ConnectionManager.class);

    /**
     * Must be set before init or getPotentiallyOverriddenBaseURL, otherwise maybeOverride throws
     * MalformedURLException.
     */
    private URL baseURL;
    /**
     * Timeouts in milliseconds, as URLConnection expects; both default to 60 seconds.
     */
    private int connectTimeout = 60000;
    private int readTimeout = 60000;

    /**
     * Static, so setTrustAll on any instance changes the flag for every instance and for later
     * init calls.
     */
    private static boolean trustAll;

    public ConnectionManager() {
    }

    public void setBaseURL(URL baseURL) {
        this.baseURL = baseURL;
    }

    public boolean isTrustAll() {
        return trustAll;
    }

    public void setTrustAll(boolean trustAll) {
        ConnectionManager.trustAll = trustAll;
    }

    /**
     * Rebuilds the URL as the base protocol, the override host, the override port when given or
     * the base port otherwise, then the base file (path plus query). For example, override "h2" on
     * a base with port 8080 gives host h2 and port 8080, while "h2:9000" gives port 9000.
     */
    protected static URL maybeOverride(
        LoginAndConnectionSettings loginAndConnectionSettings, URL baseURL)
        throws MalformedURLException {

        if (baseURL == null) {
            throw new MalformedURLException("Base url cannot be null");
        }

        if (loginAndConnectionSettings.getShouldOverrideHost()) {

            StringBuilder result;

            if (loginAndConnectionSettings.getOverrideHost() != null) {

                result =
                    new StringBuilder(baseURL.getProtocol()).append("://");

                String overrideHost =
                    loginAndConnectionSettings.getOverrideHost();

                // Only the first two parts of the split are used; anything after a second colon is
                // dropped.
                String[] hnp = overrideHost.split(":");

                result.append(hnp[0]).append(':');

                if (hnp.length > 1)
                    result.append(hnp[1]);
                else
                    result.append(baseURL.getPort());

                result.append(baseURL.getFile());

            }
            else {
                // Overriding is switched on but no host is given, so the URL comes out equal to
                // the base.
                result = new StringBuilder(baseURL.toString());
            }

            return new URL(result.toString());
        }
        else {
            return baseURL;
        }
    }

    protected LoginAndConnectionSettings getLoginAndConnectionSettings(){

        return  BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();
    }

    public URL getPotentiallyOverriddenBaseURL()
        throws MalformedURLException {
        return maybeOverride(
            getLoginAndConnectionSettings(), baseURL);

    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * openConnection does not connect yet; the caller connects, with these timeouts applied.
     */
    public URLConnection getConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    public void releaseConnection(URLConnection connection) {
    }

    public void init()
        throws BadConnectionSettingsException {

        if (trustAll) {
            AllTruster.relaxHostnameVerification();
            AllTruster.relaxCertificateVerification();
        }

        loadFromLoginAndConnectionSettings();
    }

    public void initNoLoad() {

        if (trustAll) {
            AllTruster.relaxHostnameVerification();
            AllTruster.relaxCertificateVerification();
        }
    }

    public void loadFromLoginAndConnectionSettings() throws BadConnectionSettingsException {

        // The proxy is configured from settings first, then given the resolved host and port, so
        // an overridden host is what the proxy sees.
        BasicResourceManager.INSTANCE.getLoginAndConnectionSettings().configureProxy();

        URL url = null;
        try {
            url = getPotentiallyOverriddenBaseURL();
        }
        catch (MalformedURLException e) {
            throw new BadConnectionSettingsException(e);
        }

        logger.info("Base bootstrap URL: " + url);

        ProxyConfig.getProxyConfig().getProxyConfigurator().configure(
            url.getHost(), url.getPort(), false, true);
    }

    /**
     * Checked exception raised when the base URL cannot be resolved from the settings.
     */
    public static class BadConnectionSettingsException extends Exception {

        private static final long serialVersionUID = -3228953908771590872L;

        public BadConnectionSettingsException() {
            super();
        }

        public BadConnectionSettingsException(String message) {
            super(message);
        }

        public BadConnectionSettingsException(String message, Throwable cause) {
            super(message, cause);
        }

        public BadConnectionSettingsException(Throwable cause) {
            super(cause);
        }

    }
}
