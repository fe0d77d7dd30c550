/*
 * Restarts the running application and keeps a periodic background sync on a schedule. relaunch
 * queues an exit of the app on the Swing event thread, then starts the new instance either through
 * a separate relauncher process, coordinated through two lock files, or through Web Start by
 * opening a JNLP URL built from baseURL. relaunchUsingLaunchCommand instead runs the facade's
 * launch command directly. schedulePeriodicSync puts one repeating task on a private single-thread
 * scheduler that, under an inter-process sync lock, calls the downloader unless the base
 * installation is used; destroy ends that scheduler.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase3;

import com.caldadex.ana.utils.io.SynchronizedInterProcess;
import com.caldadex.ana.utils.reflect.ClassUtils;
import com.caldadex.ana.web.WebBrowserLauncher;
import com.caldadex.ana.web.WebStartDirectLauncher;
import com.caldadex.ana.web.WebStartService;
import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacade;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.BootstrapLauncher;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.beans.LifeCycleAware;
import com.caldadex.fmk.utils.concurrent.GFIThreadFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Relaunches the application (through the relauncher, webstart or the launch command)
 * and schedules the periodic sync of the disk cache.
 */
public class InstallationServices implements LifeCycleAware {

    protected final Logger logger = LogManager.getLogger(getClass());

    /**
     * One thread runs every scheduled sync; after destroy calls shutdownNow, the executor rejects
     * any new schedule.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new GFIThreadFactory(ClassUtils.getShortName(InstallationServices.class)));

    private URL baseURL;

    /**
     * Must be set before a sync run reaches syncStage, unless useBase returns true.
     */
    private Downloader downloader;

    /**
     * Handle of the current repeating sync task, replaced by each schedulePeriodicSync; null until
     * the first schedule.
     */
    private ScheduledFuture syncer;

    public InstallationServices() {
    }

    public void setDownloader(final Downloader downloader) {
        this.downloader = downloader;
    }

    public void setBaseURL(final URL url) {
        this.baseURL = url;
    }

    /**
     * Returns the same path whatever command is passed; a subclass can override it to vary the
     * path.
     */
    protected String getWebstartPath(final String... command) {
        return "/launcher.jnlp";
    }

    protected void relaunchUsingWebstart(final String... command) throws Exception {
        final String url = getWebstartURL(command);
        final WebBrowserLauncher launcher = new WebBrowserLauncher();
        logger.info("Showing document " + url);
        // The detection result picks between opening the URL as a JNLP document or as an ordinary
        // document; either way the app is shut down through the facade once the launcher call
        // returns.
        if (WebStartDirectLauncher.detectRelaunchWhenLockedProblem()) {
            launcher.showJNLPDocument(url);
        } else {
            launcher.showDocument(url);
        }
        getSystemFacade().shutdownApp();
    }

    /**
     * baseURL must have been set, since it is dereferenced here.
     */
    protected String getWebstartURL(final String... command) {
        final String base = baseURL.toExternalForm();
        final String wsPath = getWebstartPath(command);
        return glue(base, wsPath);

    }

    private String glue(final String base, final String wsPath) {
        if (base.endsWith("/") && wsPath.startsWith("/")) {
            return base + wsPath.substring(1);
        }
        if (!base.endsWith("/") && !wsPath.startsWith("/")) {
            return base + "/" + wsPath;
        }
        return base + wsPath;

    }

    /**
     * Not supported.
     * @throws UnsupportedOperationException always
     */
    public long relaunchWithRandomDelay() {
        throw new UnsupportedOperationException();
    }

    public void relaunch() throws Exception {
        logger.info("Relaunching");
        // The exit task is queued, not run: it calls beforeShutDown and System.exit on the event
        // thread after events already pending there, while the relaunch steps below run on the
        // calling thread; if the caller is the event thread itself, those steps finish before the
        // exit task starts.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final SystemFacade facade = getSystemFacade();
                facade.beforeShutDown();
                System.exit(0);
            }
        });
        // isRunningUnderInstall4jGlobal returns false, so this branch is taken only when a
        // subclass overrides isRunningUnderInstall4j.
        if (isRunningUnderInstall4j()) {
            relaunchUsingRelauncher();
        }
        if (isRunningUnderWebStart()) {
            relaunchUsingWebstart();
        }
    }


    public static boolean isRunningUnderInstall4jGlobal() {
        return false;
    }

    public static boolean isRunningUnderWebStartGlobal() {
        return WebStartService.isRunning();
    }

    /**
     * @return true if running under install4j
     */
    protected boolean isRunningUnderInstall4j() {
        return isRunningUnderInstall4jGlobal();
    }

    /**
     * @return true if running under webstart
     */
    protected boolean isRunningUnderWebStart() {
        return isRunningUnderWebStartGlobal();
    }

    /**
     * Starts the relauncher process and exits once the relauncher holds its lock.
     */
    protected void relaunchUsingRelauncher() throws Exception {
        final String relauncher = getRelauncherExe();
        final String command = getSystemFacade().getLaunchCommand();

        // Relauncher arguments in order: its executable, its own lock file, the dying app's lock
        // file, its log file, the launch command as one string, then the autolaunch flag.
        final String relauncherCommand[] = new String[]{relauncher, getRelauncherLockFile(),
                getDyingAppLockFile(), getRelauncherLogFile(), command, "-J-Dautolaunch=true"};


        // The whole start-and-wait sequence runs inside the dying-app lock, so System.exit below
        // is reached while this process is still inside that lock's run.
        new SynchronizedInterProcess(getDyingAppLockFile()) {
            @Override
            public void run() throws Exception {
                logger.info("Launching: " + relauncherCommand[0]
                        + " " + relauncherCommand[1]
                        + " " + relauncherCommand[2]
                        + " " + relauncherCommand[3]
                        + " " + relauncherCommand[4]
                        + " " + relauncherCommand[5]);

                Runtime.getRuntime().exec(relauncherCommand);
                while (true)  {
                    Thread.sleep(500);
                    try {
                        // Probe every 500 ms, with no upper bound on the wait: the relauncher lock
                        // is taken with an empty body, and success means the relauncher has not
                        // taken it yet, so the loop sleeps and tries again.
                        new SynchronizedInterProcess(getRelauncherLockFile(), true) {
                            @Override
                            public void run() throws Exception {
                            }
                        }.go();
                    } catch (final IOException ioe) {
                        // This exact message marks the lock as held elsewhere, read as the
                        // relauncher being up, so this process exits; any other IOException ends
                        // the wait and propagates out of relaunchUsingRelauncher.
                        if (ioe.getMessage().equals("Lock could not be acquired")) {
                            logger.info("could not acquire relauncher lock (indicating relauncher is up)"
                                    + " so will attempt to die so can be relaunched");
                            System.exit(0);
                            return;
                        }
                        throw ioe;
                    }
                }
            }
        }.go();
    }



    /**
     * Joins the parts with single spaces for the log line, e.g. {"run", "-Dautolaunch=true"} gives
     * "run -Dautolaunch=true" and an empty array gives "".
     */
    protected String merge(final String... ss) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ss.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(ss[i]);
        }
        return sb.toString();
    }

    /**
     * Executes the launch command with the given arguments and shuts the application down.
     *
     * @throws Exception
     */
    protected void relaunchUsingLaunchCommand(final String... args) throws Exception {
        String command = getSystemFacade().getLaunchCommand();
        // A null launch command stops here, before any process is started or the app is shut down.
        if (command == null) throw new RuntimeException("Command for relaunch not provided");

        // The array holds the command, the flag and each argument, e.g. 2
        // arguments give 4 entries.
        final String relauncherCommand[] = new String[2 + args.length];

        int i = 0;
        relauncherCommand[i++] = command;
        relauncherCommand[i++] = "-Dautolaunch=true";

        for (String arg : args) {
            relauncherCommand[i++] = arg;
        }

        // The child then starts with stdout and stderr discarded, since pipes nobody reads could
        // fill and stall it; the app shuts down only if start succeeds, so a start failure leaves
        // it running.
        logger.info("Launching: " + merge(relauncherCommand));

        //suppress output
        new ProcessBuilder(relauncherCommand).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        getSystemFacade().shutdownApp();
    }

    /**
     * cancel(true) also interrupts a sync run in progress; syncer stays set, and cancelling it
     * again has no effect.
     */
    public void cancelPeriodicSync() {
        if (syncer != null) {
            syncer.cancel(true);
        }
    }

    public void schedulePeriodicSync(int syncInterval) {
        // Only one repeating task is kept: the earlier one is cancelled before its handle is
        // overwritten, or it would keep running untracked.
        if (syncer != null) {
            syncer.cancel(true); // just cancel some earlier sync task
        }
        logger.info("Syncing diskcache interval : " + syncInterval);

        Runnable sync = new Runnable() {
            @Override
            public void run() {
                if (logger.isDebugEnabled()) {
                    logger.debug("Sync started");
                }
                // Every Exception from a run, including failure to get the sync lock, is caught
                // and logged only at debug level, so one failed run does not stop later runs of
                // the fixed-rate schedule.
                try {

                    new SynchronizedInterProcess(getSyncLockFile(), true) {
                        @Override
                        public void run() throws Exception {
                            if (!useBase()) {
                                downloader.syncStage();
                            }
                        }
                    }.go();
                } catch (Exception ex) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Sync failed", ex);
                    }
                } finally {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Sync finished");
                    }
                }
            }
        };


        Random r = ThreadLocalRandom.current();
        // nextInt needs syncInterval above zero, else it throws IllegalArgumentException. The
        // first run waits a random offset below the interval: with 60000 ms it starts after 0 to
        // 59999 ms, then repeats every 60000 ms.
        final int randomInt = r.nextInt(syncInterval);
        syncer = scheduler.scheduleAtFixedRate(sync, randomInt, syncInterval, TimeUnit.MILLISECONDS);
    }

    @Override
    public void destroy() throws Exception {
        scheduler.shutdownNow();
    }

    @Override
    public void start() throws Exception {
    }


    /**
     * @return full path to the Sync task lock file
     */
    protected String getSyncLockFile() {
        return BasicResourceManager.INSTANCE.getLockFile();
    }

    /**
     * @return system facade object
     */
    protected SystemFacade getSystemFacade() {
        return BasicResourceManager.INSTANCE.getSystemFacade();
    }

    /**
     * @return full path to the log file for the relauncher process
     */
    protected String getRelauncherLogFile() {
        return BasicResourceManager.INSTANCE.getLogFolder() + File.separatorChar + "relauncher.log";
    }

    /**
     * @return full path to the lock file for the dying application
     */
    protected String getDyingAppLockFile() {
        return BasicResourceManager.INSTANCE.getDyingAppLockFile();
    }

    /**
     * @return full path to the lock file for the relauncher process
     */
    protected String getRelauncherLockFile() {
        return BasicResourceManager.INSTANCE.getRelauncherLockFile();
    }

    /**
     * @return full path to the relauncher executable file
     */
    protected String getRelauncherExe() {
        return BasicResourceManager.INSTANCE.getRelauncherExe();
    }

    /**
     * @return true if the base installation is used, in which case the sync task
     * skips syncing the stage
     */
    protected boolean useBase() {
        return BootstrapLauncher.useBase();
    }


}
