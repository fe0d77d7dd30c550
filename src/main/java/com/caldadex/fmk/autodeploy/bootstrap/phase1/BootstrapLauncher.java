/*
 * Runs the bootstrap sequence inside one JVM: it logs the environment, checks the resource
 * manager, gets a Downloader from the SystemFacade, syncs the staging area and applies patches
 * under an inter-process lock, then starts the client's main class from the cache class loader.
 * callAndReturn drives the whole path, upgradeClient and applyPatches do the sync step, and
 * launchApp with launchInClassLoader2 does the start. Every step shares
 * BasicResourceManager.INSTANCE and its SystemFacade, and failures are turned into a
 * BootstrapperState that is shown through showFatalFailureNotification. For an asynchronous
 * launch, logging is shut down before phase 2 and before the app starts, so the error paths that
 * log afterwards first call LogConfigurator.init and restablishLogging.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.DelegatingProgressMonitor;
import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.ana.utils.io.SynchronizedInterProcess;
import com.caldadex.ana.utils.logging.LogConfigurator;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractClientLauncher;
import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapProgressDispatcher;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperConst;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperException;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.BareLogger;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ClassLoaderUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.DevelProgressListener;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ProgressListener;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.ClassInfo;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacade;
import com.caldadex.fmk.autodeploy.bootstrap.phase0.OriginsExposer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BootstrapLauncher is responsible for running the bootstrapper.
 * <P>
 * 
 * The bootstrapper downloads new versions of the client application and needed
 * dependencies. Once done with that it launches the client application via
 * {@link BasicResourceManager#getSystemFacade()} interface. The application is
 * launched in the same JVM session as the {@link BootstrapLauncher} did.
 */
public class BootstrapLauncher extends AbstractClientLauncher {

    private static final Logger logger__ =
        LogManager.getLogger(BootstrapLauncher.class);

    /**
     * Phase 2 class used when the facade returns no ClassInfo for the cache descriptor; it then
     * gets the descriptor and the default path suffix as its two arguments.
     */
    private static final String DEFAULT_PATCH_APPLICATOR =
        "com.caldadex.fmk.autodeploy.bootstrap.phase2.PatchApplicator";

    /**
     * Holds the listener registered by the method below, so it stays reachable for the whole run.
     */
    private static Object __develProgressMonitor;

    /**
     * Returns true so it can be called inside an assert; the listener is therefore created and
     * registered only when assertions are enabled.
     */
    private static boolean __develProgressMonitor() {

        DevelProgressListener dpl =
            new DevelProgressListener(
                BasicResourceManager.INSTANCE.getLogFolder() + File.separator
                    + "updateStats" + System.currentTimeMillis() + ".log");

        __develProgressMonitor = dpl;
        ProgressListener.Dispatcher.addListener(dpl);

        return true;
    }

    /**
     * Command-line entry point, which always uses the asynchronous launch mode.
     */
    public static void main(String[] args) throws Exception {

        callAndReturn(args, false);
    }

    /**
     * Returns the value of the client main-class call when it runs synchronously, and null
     * otherwise, on any fatal failure, or when no downloader is available.
     */
    public static Object callAndReturn(String[] args, boolean syncLaunch)
        throws Exception {

        assert __develProgressMonitor();

        // The handler is set only on the calling thread; an asynchronous launch passes its own
        // handler to the new thread.
        Thread.currentThread().setUncaughtExceptionHandler(
            new BUncaughtExceptionHandler());

        logger__.info("BootstrapLauncher Environment variables:\n"
            + System.getenv());

        logger__.info("BootstrapLauncher System properties:\n"
            + System.getProperties());

        SystemFacade facade =
            BasicResourceManager.INSTANCE.getSystemFacade();

        logger__.info("VM Version " + System.getProperty("java.version")
            + " from " + System.getProperty("java.vendor"));

        // With no Web Start property, the null default makes the log read "null".
        logger__.info("WebStart Version "
            + System.getProperty("javawebstart.version", null));

        // Flushes messages that were buffered before log4j was configured, so they reach the real
        // log before any failure return below.
        processPrimordialLogMessages();

        // Without a usable home folder nothing else can run, so the user is told and the method
        // stops here.
        if (!BasicResourceManager.INSTANCE.isInitialized()) {
            facade.showFatalFailureNotification(
                BootstrapperState.failedBadHomePath, null);
            return null;
        }

        Downloader downloader = null;

        try {
            downloader = facade.initBootStrapperAndLogin(args);
        }
        catch (Exception e) {
            logger__.warn("Failed to get downloader", e);
            facade.showFatalFailureNotification(
                BootstrapperState.unknownProblem, e);
            return null;
        }

        // Loops until one upgrade succeeds (break) or a failure cannot be retried; each retry
        // replaces the downloader with one the facade builds from the failed state and cause.
        while (true) {

            // A null downloader from the facade ends the run quietly, with no notification.
            if (downloader == null)
                return null;

            // Republished before every attempt so the values seen by later processes match the
            // current FileSource directories.
            leaveDataForDescendants();

            try {
                upgradeClient(downloader, syncLaunch);
                break;
            }
            catch (BootstrapperException e) {

                // must re-establish logging because
                // upgradeClient shut it down
                LogConfigurator.init();
                // Logging is restored here on every failure, even in synchronous mode where it was
                // never shut down.
                BasicResourceManager.INSTANCE.restablishLogging();

                logger__.warn("Exception in downloader", e);

                if (facade.canRetry(e.getState())) {
                    try {
                        downloader =
                            facade.getDownloader(e.getState(), e.getCause());
                    }
                    catch (Exception e1) {
                        logger__.warn("Failed to get downloader (2)", e1);
                        facade.showFatalFailureNotification(
                            BootstrapperState.unknownProblem, e1);
                        return null;
                    }
                }
                else {
                    facade.showFatalFailureNotification(e.getState(),
                        e.getCause());
                    return null;
                }
            }
        }

        // Read only after a successful sync, so the stats describe the attempt that ended the
        // loop.
        Downloader.SyncStats syncStats = downloader.getSyncStats();
        facade.afterDownloaderSync(syncStats);

        // The DownloadedSomething flag is set only when bytes were actually fetched; a
        // FailoverDownloader always reports zero, so it never sets it.
        if (syncStats.downloadSize > 0) {
            BootstrapperConst.DownloadedSomething.set();
        }

        // Phase 2 ran from the staging loader, but the client itself is loaded from the cache
        // loader, which phase 2 has just updated.
        ClassLoader appClassLoader = FileSource.cache.getClassLoader();

        try {

            return launchApp(args, syncLaunch, appClassLoader);
        }
        catch (BootstrapperException e) {
            e.printStackTrace();
            facade.showFatalFailureNotification(e.getState(), e.getCause());
            return null;
        }
    }

    /**
     * Exposes four values under fixed keys through OriginsExposer; code that reads them depends on
     * these exact key strings.
     */
    private static void leaveDataForDescendants() {

        OriginsExposer.leaveDataForDescendants(
            "homePath",
            BasicResourceManager.INSTANCE.getHomefolder());

        OriginsExposer.leaveDataForDescendants(
            "cachePath",
            FileSource.cache.getDir());

        OriginsExposer.leaveDataForDescendants(
            "stagePath",
            FileSource.staging.getDir());

        OriginsExposer.leaveDataForDescendants(
            "autoupdaterPathSuffix",
            FileSource.getDefaultSuffix());
    }

    /**
     * Drains the BareLogger buffer with purge, so each message is logged once; error entries go to
     * warn and the rest to info, and any exception is logged and swallowed so startup goes on.
     */
    private static void processPrimordialLogMessages() {

        try {

            if (!BareLogger.instance().isEmpty()) {

                List<BareLogger.BareLoggerMessage> prelimList =
                    BareLogger.instance().purge();

                for (BareLogger.BareLoggerMessage r : prelimList) {
                    if (r.isError) {
                        logger__ .warn("Primordial message: " + r.string);
                    } else {
                        logger__ .info("Primordial message: " + r.string);
                    }
                }
            }
        } catch (Exception e) {
            logger__ .warn("Exception in processPrimordialLogMessages", e);
        }
    }

    /**
     * Launches the client application's main class in the given ClassLoader.
     */
    private static Object launchApp(String[] args, boolean syncLaunch,
        ClassLoader loader) throws BootstrapperException {

        try {
            logger__.info("Trying to apply SocketCleanupHack");
            // Best effort: if the hack fails it is only logged and the launch still goes ahead.
            SocketCleanupHackCTS19369.applyHack();
        }
        catch (Exception e) {
            logger__.warn("Failed to apply SocketCleanupHack", e);
        }

        if (!syncLaunch) {
            shutdownLogging();
        }

        // Set after logging is shut down and before the main class runs, so the client can read it
        // during startup.
        System.setProperty("autolaunch", "true");

        ClassInfo mainClassInfo =
            BasicResourceManager.INSTANCE.getSystemFacade().getAppMainClassInfo();
        try {
            return launchInClassLoader2(
                loader,
                mainClassInfo.mainClass,
                mainClassInfo.args,
                syncLaunch);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new BootstrapperException(
                BootstrapperState.failedWhileLaunching, e.getCause());
        }
        catch (Exception e) {
            // Logging is restarted only when the shutdown above happened, that is, in asynchronous
            // mode.
            if (!syncLaunch) {
                LogConfigurator.init();
                BasicResourceManager.INSTANCE.restablishLogging();
            }

            logger__.warn("Exception while launching", e);
            throw new BootstrapperException(BootstrapperState.failedToLaunch,
                e);
        }
    }

    /**
     * Runs the sync and patch step inside a SynchronizedInterProcess tied to the lock file, and
     * maps every failure to a BootstrapperException for the retry loop in callAndReturn.
     */
    private static void upgradeClient(final Downloader downloader,
        final boolean syncLaunch) throws BootstrapperException {

        SynchronizedInterProcess worker =
            new SynchronizedInterProcess(BasicResourceManager.INSTANCE.getLockFile()) {
                public void run() throws Exception {
                    logger__ .info("Syncing cache...");

                    SystemFacade facade =
                        BasicResourceManager.INSTANCE.getSystemFacade();

                    // The facade's monitor is the real UI bar; the delegating monitor below caps
                    // what the downloader sees at 90.
                    ProgressMonitor progressMonitor =
                        facade.getProgressMonitor();

                    progressMonitor.setIndeterminate(false);

                    /*
                     * this delegator will report the progress from the
                     * downloader (cache update) as % of 90% of the progress
                     */
                    ProgressMonitor limitedMonitor =
                        new DelegatingProgressMonitor(progressMonitor) {
                            public long getMaximum() {
                                return 90;
                            };
                        };

                    facade.showProgress();

                    String cacheDescriptor;
                    try {
                        // The limited monitor is attached only for syncStage and removed in the
                        // finally block, so the downloader stops reporting into this bar even when
                        // syncing fails.
                        downloader.addProgressMonitor(limitedMonitor);
                        cacheDescriptor = downloader.syncStage();
                    }
                    catch (BootstrapperException e) {
                        // Rethrown unchanged so its specific state still reaches canRetry; any
                        // other exception becomes failedToSyncStage.
                        throw e;
                    }
                    catch (Exception e) {
                        throw new BootstrapperException(
                            BootstrapperState.failedToSyncStage, e);
                    }
                    finally {
                        downloader.removeProgressMonitor(limitedMonitor);
                    }

                    try {

                        facade.setProgressText("Processing application state...");
                        // The descriptor returned by syncStage picks the phase 2 class and is
                        // passed on to it as an argument.
                        applyPatches(cacheDescriptor, syncLaunch);

                    }
                    catch (InvocationTargetException e) {
                        // The phase 2 class itself threw, so its own exception becomes the cause
                        // of failedToSyncCache; other non-bootstrap errors, such as a class that
                        // cannot be loaded, map to phase2NotFound.
                        throw new BootstrapperException(
                            BootstrapperState.failedToSyncCache, e.getCause());
                    }
                    catch (BootstrapperException e) {
                        throw e;
                    }
                    catch (Exception e) {
                        throw new BootstrapperException(
                            BootstrapperState.phase2NotFound, e);
                    }

                    facade.setProgressText("Application state processing is completed");

                    // After a real download the bar jumps to 93% of its maximum, for example 93
                    // when the maximum is 100; with nothing downloaded it uses
                    // setProgressAndAutoTick(1, 10).
                    if (downloader.getSyncStats().downloadSize > 0) {
                        progressMonitor.setProgress((long) (progressMonitor.getMaximum() * 0.93));
                    }
                    else {
                        progressMonitor.setProgressAndAutoTick(1, 10);
                    }

                    logger__ .info("Done syncing cache");
                }
            };

        try {
            worker.go();
        }
        catch (BootstrapperException e) {
            throw e;
        }
        catch (Exception e) {
            // A generic failure is reported as couldNotAcquireLock when the worker says it is in
            // lock code, and as unknownProblem otherwise.
            if (worker.isInLockCode())
                throw new BootstrapperException(
                    BootstrapperState.couldNotAcquireLock, e);

            throw new BootstrapperException(BootstrapperState.unknownProblem, e);
        }
    }

    /**
     * Starts the phase 2 class from the staging class loader and reports any failure to
     * BootstrapProgressDispatcher before rethrowing it unchanged, so upgradeClient can still map
     * InvocationTargetException.
     */
    private static void applyPatches(
        final String cacheDescriptor, final boolean syncLaunch)
        throws Exception {

        try {
            ClassLoader cl = FileSource.staging.getClassLoader();

            if (!syncLaunch) {

                // In asynchronous mode logging is shut down before phase 2 runs, which is why
                // callAndReturn restores it when this step fails.
                shutdownLogging();
            }

            SystemFacade sf = BasicResourceManager.INSTANCE.getSystemFacade();

            ClassInfo phase2classInfo = sf.getPhase2ClassInfo(cacheDescriptor);

            // Falls back to the default applicator with the arguments cache descriptor, then
            // default suffix.
            if (phase2classInfo == null) {
                phase2classInfo =
                    new ClassInfo(DEFAULT_PATCH_APPLICATOR, new String[] {
                        cacheDescriptor, FileSource.getDefaultSuffix()
                    });
            }

            ClassLoaderUtils.launchInClassLoader(
                cl,
                phase2classInfo.mainClass,
                phase2classInfo.args);
        }
        catch (Exception e) {
            BootstrapProgressDispatcher.notifySyncFailed(e);
            throw e;
        }
    }

    private static Object launchInClassLoader2(ClassLoader cl, String mainClass,
        String[] args, boolean syncLaunch) throws InvocationTargetException,
        Exception {
        // Only after phase 0 and in asynchronous mode does the client run on its own thread with
        // the crash handler; this method then returns null at once. In every other case main runs
        // on the calling thread.
        if (OriginsExposer.hasPhase0Happened() && !syncLaunch)
            ClassLoaderUtils.launchInClassLoaderOnAThread(
                cl,
                mainClass,
                args,
                new BUncaughtExceptionHandler());
        else
            return ClassLoaderUtils.launchInClassLoader(cl, mainClass, args); // return
                                                                              // result
                                                                              // of a
                                                                              // call
        return null;
    }

    /**
     * True only when the use.base property equals "true", ignoring case; a missing property gives
     * false.
     */
    public static boolean useBase() {
        return Boolean.parseBoolean(System.getProperty("use.base"));
    }

    /**
     * Restores logging, logs the crash, and shows failedWhileLaunching for crashes on the launcher
     * thread and on the client thread started by launchInClassLoader2.
     */
    private static class BUncaughtExceptionHandler implements
        Thread.UncaughtExceptionHandler {

        public void uncaughtException(Thread t, Throwable e) {

            // Failures while restarting logging are ignored so the user notification below still
            // appears.
            try {
                LogConfigurator.init();
                BasicResourceManager.INSTANCE.restablishLogging();
                logger__.warn("Exception while launching", e);
            }
            catch (Exception e1) {
                // ignore
            }

            SystemFacade facade =
                BasicResourceManager.INSTANCE.getSystemFacade();

            // Unwraps one level, and one more when that level is an InvocationTargetException, so
            // the notification shows the client's own exception; it may be null when the throwable
            // has no cause.
            Throwable e2 = e.getCause();
            if (e2 instanceof InvocationTargetException)
                e2 = e2.getCause();

            facade.showFatalFailureNotification(
                BootstrapperState.failedWhileLaunching, e2);
        }
    }

}
