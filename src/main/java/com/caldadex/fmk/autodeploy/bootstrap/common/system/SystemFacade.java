package com.caldadex.fmk.autodeploy.bootstrap.common.system;

import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;

/**
 *
 * Interface a concrete system implements to make the application autoupdateable on that system.
 *
 */
public interface SystemFacade {

    String getShortSystemName();

    String getClientHomeDir();

    void shutdownApp();

    String[] getAppMainArgs();

    String getLaunchCommand();

    /**
     * Receives the raw launch arguments and returns the downloader to use afterwards.
     */
    Downloader initBootStrapperAndLogin(String[] args) throws Exception;

    /**
     * The hint is untyped; its meaning is left to each implementation.
     */
    Downloader getDownloader(BootstrapperState state, Object hint) throws Exception;

    void afterDownloaderSync(Downloader.SyncStats stats);

    boolean canRetry(BootstrapperState state);

    /**
     * Takes the failure as an untyped hint, in the same way as getDownloader.
     */
    void showFatalFailureNotification(BootstrapperState state, Object exceptionHint);

    void beforeShutDown();

    /**
     * Main class and arguments of the application, returned as a ClassInfo so they can be launched
     * by name.
     */
    ClassInfo getAppMainClassInfo();

    /**
     * Main class and arguments of the bootstrapper, in the same form.
     */
    ClassInfo getBootstrapperMainClassInfo();

    LoginAndConnectionSettings createLoginAndConnectionSettingsInstance(String applicationHome);

    /**
     *
     * @return {@link ClassInfo ClassInfo} for launching the P2 phase in a specific mode of operation.
     * @param cacheDescriptor cache descriptor handed on to the P2 phase
     */
    ClassInfo getPhase2ClassInfo(String cacheDescriptor);

    void setProgressText(String text);

    void hideProgress();

    void showProgress();

    ProgressMonitor getProgressMonitor();

}
