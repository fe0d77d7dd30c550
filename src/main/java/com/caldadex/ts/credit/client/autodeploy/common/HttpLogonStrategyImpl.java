/*
 * Provides the HTTP-based LogonStrategy. One CreditConnectionManager built from the override
 * settings is shared with an HttpBasedResourceFetcherImpl, and that fetcher carries every logon,
 * logout and download request. Construction calls initNoLoad and leaves
 * loadFromLoginAndConnectionSettings to init(), while cleanup() clears the manager's cookies.
 * Logon and logout go through a static AutoDeployLoginHelper shared by all instances.
 * createDownloader wraps a UrlDownloader in a CleaningDownloader tied back to this strategy, and
 * disambiguateError turns two known failure types into message codes.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.ConnectionManager;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.HttpBasedResourceFetcherImpl;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.PrepackedSnapshot;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.UrlDownloader;
import com.caldadex.ts.credit.client.autodeploy.phase1.CreditConnectionManager;

import java.net.SocketTimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpLogonStrategyImpl implements LogonStrategy {
    private final Logger logger = LogManager.getLogger(this.getClass());
    /**
     * Static, so every strategy instance sends its requests through the same helper; per-instance
     * state reaches it only through the fetcher passed on each call.
     */
    private static final AutoDeployLoginHelper autoDeployLoginHelper = new AutoDeployLoginHelper();
    private final CreditConnectionManager connectionManager;
    private final HttpBasedResourceFetcherImpl httpBasedResourceFetcher;

    public HttpLogonStrategyImpl(LoginAndConnectionSettings overrideLoginAndConnectionSettings) {
        connectionManager = new CreditConnectionManager(overrideLoginAndConnectionSettings);
        // The fetcher is built on the same manager, so settings loaded later by init() and cookies
        // cleared by cleanup() apply to its requests.
        httpBasedResourceFetcher = new HttpBasedResourceFetcherImpl(connectionManager);
        connectionManager.initNoLoad();
    }

    @Override
    public void init() throws Exception {
        connectionManager.loadFromLoginAndConnectionSettings();
    }

    @Override
    public void cleanup() {
        connectionManager.clearAllCookies();
    }

    @Override
    public AutoDeployLoginHelper.Result sendLogonRequest(String username, String password, String bootstrapperVersion,
                                                         boolean autoReLogin, String relaunchLatencyToReport,
                                                         boolean manualClick) throws Exception {
        // The helper receives this instance's fetcher, so the request uses the connection manager
        // and cookies owned by this strategy.
        return autoDeployLoginHelper.sendLogonRequest(httpBasedResourceFetcher, username, password, bootstrapperVersion,
                                                      autoReLogin, relaunchLatencyToReport, manualClick);
    }

    @Override
    public boolean sendLogoutRequest(String bootstrapVersion) {
        return autoDeployLoginHelper.sendLogoutRequest(httpBasedResourceFetcher, bootstrapVersion);
    }

    @Override
    public Downloader createDownloader(AbstractFileSource destination, PrepackedSnapshot prepackedSnapshot,
                                       String cleanedUserLoginName, String bootstrapVersion) {
        final UrlDownloader downloader;
        // Files are fetched through the shared fetcher into FileSource.staging, with URLs supplied
        // by a DownloaderUrlSource built from the cleaned login name and bootstrap version.
        downloader = new UrlDownloader(FileSource.staging, httpBasedResourceFetcher,
                                       new DownloaderUrlSource(cleanedUserLoginName, bootstrapVersion));
        // A null snapshot is not passed on, so setPrepackedSnapshot is only called with a real
        // snapshot.
        if (prepackedSnapshot != null) {
            downloader.setPrepackedSnapshot(prepackedSnapshot);
        }
        downloader.setBootstrapVersion(bootstrapVersion);
        return new CleaningDownloader(downloader, this);
    }

    @Override
    public MsgCode disambiguateError(final Throwable e) {
        // Returns null for any throwable that is neither a socket timeout nor bad connection
        // settings; because instanceof is used, subclasses of either type match too.
        MsgCode msgCode = null;
        if (e instanceof SocketTimeoutException) {
            msgCode = MsgCode.BOOTSTRAPPER_ERR_TIMED_OUT_1;
            logger.warn("loginOnAnotherThread() SocketTimeoutException");
        }
        else if (e instanceof ConnectionManager.BadConnectionSettingsException) {
            msgCode = MsgCode.BOOTSTRAPPER_ERR_CONFIG_1;
            // Only the cause of the settings exception is logged, not the exception itself.
            logger.warn("loginOnAnotherThread() Bad connection settings", e.getCause());
        }
        return msgCode;
    }
}
