/*
 * Sends login, logout and password-reset requests through a resource fetcher and turns the replies
 * into result objects. sendLogonRequest calls fetchFromUrl, which either passes encrypted
 * parameters from getAuthParameters or requests a query URL built by getAuthenticationString,
 * writing the reply into a buffer. fetchFromUrl returns a Result only on failure; null means the
 * buffer holds the XML that parseFromDOM reads. User names and passwords go through CryptoManager
 * before sending. The password-reset calls build their own fetcher from the stored login and
 * connection settings, and the "bootstrapper.authentication.strong" system property decides
 * whether logout is sent and whether the query-string login carries the password.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.ConnectionManager;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.HttpBasedResourceFetcherImpl;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.UrlDownloader;
import com.caldadex.ts.credit.client.autodeploy.phase1.CreditConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * helper to deal with the details of logging in and out
 */
public class AutoDeployLoginHelper {
    private static final Logger logger = LogManager.getLogger(AutoDeployLoginHelper.class);

    /**
     * These paths have no leading slash: fetchFromUrl and sendPasswordResetRequest prefix "/"
     * themselves, and the string builders add one only when the base URL lacks it.
     */
    private static final String AUTH_PATH = "clients/auth";
    private static final String UNAUTH_PATH = "clients/unauth";
    private static final String PASSWORD_RESET_PATH = "clients/pwdreset";


    /**
     * The reply is written into s. A null return means the request went out without exception; any
     * non-null Result is a failure the caller returns as is.
     */
    protected Result fetchFromUrl(final ByteArrayOutputStream s,
                                  final UrlDownloader.ResourceFetcher resourceFetcher,
                                  final String username,
                                  final String password,
                                  final String bootstrapperVersion,
                                  final boolean autoReLogin,
                                  final String relaunchLatencyToReport,
                                  final boolean manualClick // true if the login was triggered by a manual click in the GUI, false if it was an automatic re-login
    ) {
        // A missing fetcher is reported as a failed Result rather than thrown.
        if (resourceFetcher == null) {
            logger.error("fetchFromUrl(): We are here, yet the resourceFetcher is null");
            return new Result(false, "Connection not established", null);
        }
        try {
            // Fetchers that accept a parameter map get the values separately; any other fetcher
            // gets everything packed into the query string.
            if (resourceFetcher instanceof UrlDownloader.ResourceFetcherWithParameters) {
                final String authUrl = "/" + AUTH_PATH;
                logger.info("in AutoDeployLoginHelper.fetchFromUrl(manualClic{},) authUrl={}", manualClick, authUrl);
                ((UrlDownloader.ResourceFetcherWithParameters) resourceFetcher).fetchResource(authUrl,
                        getAuthParameters(username, password, bootstrapperVersion, autoReLogin, relaunchLatencyToReport, manualClick),
                        s);
            } else {
                // Passing "" as the base makes the string start with "/clients/auth?...". The
                // relogin flag is appended here because getAuthenticationString takes no such
                // argument.
                final String authUrl = getAuthenticationString("",
                        username,
                        password,
                        bootstrapperVersion,
                        relaunchLatencyToReport,
                        manualClick) + (autoReLogin ? "&client.auto.relogin=true" : "");
                logger.info("in AutoDeployLoginHelper.fetchFromUrl() using the GET HTTP Method");
                resourceFetcher.fetchResource(authUrl, s);
            }
            return null;
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage(), e);
            return new Result(false, MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_CONFIG_2), null);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return new Result(false, MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_COMM_PROBLEM), null);
        } catch (GeneralSecurityException e) {
            logger.warn(e.getMessage(), e);
            return new Result(false, MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_ENCRYPT_PROBLEM), null);
        }
    }

    /**
     * Unlike the query-string form, this map always carries the password, whatever
     * isAuthenticationRequired says. It also always carries the manual-click flag, as "true" or
     * "false", where the query string adds it only when true.
     */
    private Map<String, String> getAuthParameters(String username, String password, String bootstrapperVersion, boolean autoReLogin, String relaunchLatencyToReport, boolean manualLogin) throws GeneralSecurityException {
        Map<String, String> parameters = new HashMap<>();

        // encrypt passes null through, so a null username is stored as a null value.
        parameters.put("login", encrypt(username));
        parameters.put("bootstrapVersion", bootstrapperVersion);
        parameters.put("version", System.getProperty("version"));
        parameters.put("password", encrypt(password));
        if (autoReLogin) {
            parameters.put("client.auto.relogin", Boolean.TRUE.toString());
        }
        // The latency is sent only when the caller supplies one.
        if (relaunchLatencyToReport != null) {
            parameters.put("relaunchLatency", relaunchLatencyToReport);
        }
        parameters.put("env", System.getProperty("env"));
        if (manualLogin) {
            parameters.put("client.login.manual.click", Boolean.TRUE.toString());
        } else {
            parameters.put("client.login.manual.click", Boolean.FALSE.toString());
        }

        logger.info("value of {} passed via request parameters is: {}", "client.login.manual.click", parameters.get("client.login.manual.click"));

        return parameters;
    }

    /**
     * The root element's "status" attribute decides the outcome, and "ok" in any letter case means
     * success. For example, <r status="OK" usercode="u1"/> gives Result(true, null, "u1"). A
     * missing status reads as an empty string under DOM rules and counts as failure.
     */
    protected Result parseFromDOM(String contents) {
        try {
            final Document doc = SyncUtils.parseToDOM(contents);
            final Element result = doc.getDocumentElement();
            if ("ok".equalsIgnoreCase(result.getAttribute("status"))) {
                return new Result(true, null, result.getAttribute("usercode"));
            } else {
                // Fall back to a generic message when the response carries none
                String error = result.getAttribute("message");
                return new Result(false,
                        ! error.isEmpty() ? error : MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_FAILED_GENERIC),
                        null);
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Unparseable replies are logged with their raw text and mapped to the parse-problem
            // message.
            return logonParseProblemResult(e, contents);
        }
    }

    private Result logonParseProblemResult(Exception e, String contents) {
        logger.warn("Unable to parse logon response: " + contents, e);
        return new Result(false, MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_PARSE_PROBLEM), null);
    }

    /**
     * submit the logon request, return the result
     */
    public Result sendLogonRequest(final UrlDownloader.ResourceFetcher resourceFetcher,
                                   final String username,
                                   final String password,
                                   final String bootstrapperVersion,
                                   final boolean autoReLogin,
                                   final String relaunchLatencyToReport,
                                   final boolean manualClick // true if the login was triggered by a manual click in the GUI, false if it was an automatic re-login
    ) {
        try {
            logger.info("Sending Logon request from {}", username);
            // The buffer starts at 10000 bytes and grows if the reply is longer.
            final ByteArrayOutputStream s = new ByteArrayOutputStream(10000);
            final Result result = fetchFromUrl(s, resourceFetcher, username, password, bootstrapperVersion, autoReLogin, relaunchLatencyToReport, manualClick);
            if (result != null) {
                return result;
            }
            // The bytes are decoded with the platform default charset before XML parsing.
            return parseFromDOM(s.toString());
        } catch (RuntimeException e) {
            logger.warn("Logon request submission problem", e);
            return new Result(false, MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_AUTHENTICATION_UNEXPECTED_PROBLEM), null);
        }
    }

    /**
     * When strong authentication is off, this returns true without contacting the server. It
     * returns false when there is no fetcher or the request throws.
     */
    public boolean sendLogoutRequest(final UrlDownloader.ResourceFetcher resourceFetcher,
                                     String bootstrapVersion) {
        if (!isAuthenticationRequired()) return true;

        if (resourceFetcher == null) {
            logger.error("sendLogoutRequest(): We are here, yet the resourceFetcher is null");
            return false;
        }

        try {
            logger.info("Sending Logout request");
            // The reply body is not needed, so it is written to a sink that discards it.
            resourceFetcher.fetchResource(getUnAuthString("", bootstrapVersion), NULL_OUTPUT_STREAM);
            return true;
        } catch (Exception e) {
            logger.warn("Send logout request", e);
            return false;
        }
    }

    /**
     * Each call builds a new connection manager and fetcher from the current stored settings. The
     * manager's settings are loaded after the fetcher has been constructed around it.
     */
    private UrlDownloader.ResourceFetcherWithParameters getHttpResourceFetcher() throws ConnectionManager.BadConnectionSettingsException {
        LoginAndConnectionSettings loginAndConnectionSettings = BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();
        CreditConnectionManager connectionManager = new CreditConnectionManager(loginAndConnectionSettings);
        UrlDownloader.ResourceFetcherWithParameters resourceFetcher = new HttpBasedResourceFetcherImpl(connectionManager);
        connectionManager.loadFromLoginAndConnectionSettings();
        return resourceFetcher;
    }

    /**
     * The reply is discarded, and any failure reaches the caller as an exception.
     */
    public void sendPasswordResetRequest(String username) throws Exception {
        logger.info("Sending Password Reset request");
        final String resourcePath = "/" + PASSWORD_RESET_PATH;
        getHttpResourceFetcher().fetchResource(resourcePath, getPasswordResetParameters(username), NULL_OUTPUT_STREAM);
    }

    /**
     * Sends the local host address, or "Unknown" when the local host name cannot be resolved.
     */
    private Map<String, String> getPasswordResetParameters(String username) throws GeneralSecurityException {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("login", encrypt(username));
        parameters.put("version", System.getProperty("version"));
        parameters.put("client.internal.ip", getInternalIP());
        parameters.put("env", System.getProperty("env"));
        return parameters;
    }

    /**
     * The token is URL-encoded into the query string. The reply is decoded with the default
     * charset and passed to PasswordResetResult.fromString.
     */
    public PasswordResetResult sendPasswordResetConfirmation(String token) throws Exception {
        logger.info("Sending Password Reset confirmation");
        final ByteArrayOutputStream s = new ByteArrayOutputStream(1024);
        getHttpResourceFetcher().fetchResource(getPasswordResetConfirmationString("", token), s);
        return PasswordResetResult.fromString(s.toString());
    }

    /**
     * Holds one string that means either the temporary password or the error text, depending on
     * isSuccess. The getter for the other meaning returns null.
     */
    public static class PasswordResetResult {
        private final boolean isSuccess;
        private final String responseStr;

        /**
         * When the reply has exactly two colon-separated parts and the first is "Temporary
         * Password", the second part is the temporary password. For example, "Temporary
         * Password:abc" gives "abc". Any other reply is kept whole as the error text.
         */
        private static PasswordResetResult fromString(String str) {
            // A password containing a colon, such as "Temporary Password:a:b", splits into three
            // parts and counts as failure. "Temporary Password:" splits into one part, because
            // split drops the trailing empty string, so it fails too.
            String parsedResponse[] = str.split(":");
            if (parsedResponse.length == 2 && parsedResponse[0].equals("Temporary Password")) {
                return new PasswordResetResult(parsedResponse[1], true);
            }
            return new PasswordResetResult(str, false);
        }

        private PasswordResetResult(String responseStr, boolean isSuccess) {
            this.responseStr = responseStr;
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getTemporaryPassword() {
            return isSuccess ? responseStr : null;
        }

        public String getError() {
            return isSuccess ? null : responseStr;
        }
    }

    /**
     * For example, base "" with bootstrapVersion "2" and env "prod" gives
     * "/clients/unauth?bootstrapVersion=2&env=prod". Neither value is URL-encoded.
     */
    protected static String getUnAuthString(String baseUrl,
                                            String bootstrapVersion) {
        final StringBuilder authUrl = new StringBuilder(baseUrl);
        if (!baseUrl.endsWith("/")) authUrl.append("/");
        authUrl.append(UNAUTH_PATH);
        authUrl.append("?").append("bootstrapVersion").append("=").append(bootstrapVersion).
                append("&").append("env").append("=").append(System.getProperty("env"));
        return authUrl.toString();
    }

    /**
     * Login, version, password and relaunch latency are URL-encoded; bootstrap version and env are
     * appended as they are.
     */
    protected static String getAuthenticationString(final String baseUrl,
                                                    final String username,
                                                    final String password,
                                                    final String bootstrapperVersion,
                                                    final String relaunchLatencyToReport,
                                                    final boolean manualClick // true if the login was triggered by a manual click in the GUI, false if it was an automatic re-login
    ) throws MalformedURLException, UnsupportedEncodingException, GeneralSecurityException {
        final StringBuilder authUrl = new StringBuilder(baseUrl);
        if (!baseUrl.endsWith("/")) authUrl.append("/");

        authUrl.append(AUTH_PATH).
                append("?").append("login").append("=").
                append(URLEncoder.encode(encrypt(username), "UTF-8")).
                append("&").append("bootstrapVersion").append("=").append(bootstrapperVersion).
                append("&").append("version").append("=").append(URLEncoder.encode(System.getProperty("version"), "UTF-8"));

        // The password is included only when the strong-authentication property is true.
        if (isAuthenticationRequired()) {
            authUrl.append("&").append("password").append("=").append(URLEncoder.encode(encrypt(password), "UTF-8"));
        }

        if (relaunchLatencyToReport != null) {
            authUrl.append("&").append("relaunchLatency").append("=").append(URLEncoder.encode(relaunchLatencyToReport, "UTF-8"));
        }

        authUrl.append("&").append("env").append("=").append(System.getProperty("env"));

        // A false manual-click flag is left out entirely rather than sent as "false".
        if (manualClick) {
            authUrl.append("&").append("client.login.manual.click").append("=true");
        }

        return authUrl.toString();
    }

    private String getPasswordResetConfirmationString(String baseUrl, String token) {
        final StringBuilder resetUrl = new StringBuilder(baseUrl);
        if (!baseUrl.endsWith("/")) resetUrl.append("/");

        return resetUrl.append(PASSWORD_RESET_PATH)
                .append("?token=")
                .append(URLEncoder.encode(token, StandardCharsets.UTF_8))
                .toString();
    }

    private String getInternalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "Unknown";
        }
    }

    /**
     * On success, userId holds the server's usercode and error is null. On failure, error holds
     * the message and userId is null. The constructor's userName argument is what fills userId.
     */
    public static class Result {
        public final boolean status;
        public final String error;
        public final String userId;

        private Result(boolean status, String error, String userName) {
            this.status = status;
            this.error = error;
            this.userId = userName;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", error='" + error + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }

    /**
     * Null input returns null, so absent values stay absent instead of being encrypted.
     */
    private static String encrypt(String input) throws GeneralSecurityException {
        if (input == null) return null;
        return CryptoManager.getInstance().encrypt(input, (byte) 4);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other value
     * turns strong authentication off.
     */
    public static boolean isAuthenticationRequired() {
        return Boolean.parseBoolean(System.getProperty("bootstrapper.authentication.strong"));
    }

    /**
     * Discards all bytes written, for the logout and reset requests whose replies are ignored.
     */
    private static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b) {
        }

        @Override
        public void write(byte[] b, int off, int len) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
}
