/*
 * Declares what the autodeploy bootstrapper needs from a logon backend: setup and cleanup, logon
 * and logout requests, creation of a downloader for application files, and mapping of failures to
 * message codes.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.PrepackedSnapshot;

public interface LogonStrategy {
    void init() throws Exception;

    void cleanup();

    AutoDeployLoginHelper.Result sendLogonRequest(String username, String password, String bootstrapperVersion,
                                                         boolean autoReLogin, String relaunchLatencyToReport,
                                                         boolean manualClick) throws Exception;

    boolean sendLogoutRequest(String bootstrapVersion);

    Downloader createDownloader(AbstractFileSource destination, PrepackedSnapshot prepackedSnapshot,
                                       String cleanedUserLoginName, String bootstrapVersion);

    /**
     * Implementations may return null when they have no specific message code for the throwable,
     * as HttpLogonStrategyImpl does.
     */
    MsgCode disambiguateError(final Throwable e);
}
