/*
 * Implements the bootstrap callbacks for the client: it picks a downloader for each attempt,
 * drives the phase 1 login window, and reports progress and fatal errors through that window.
 * getDownloader is the central step. After a failed download or parse, and once a login has
 * succeeded, it tries a FailoverDownloader a single time. When the use.base property is set, it
 * builds a BaseDownloader only on the first attempt. Otherwise it shows the login window, waits
 * for credentials, sets the per-user folder suffix and asks the logon strategy for a downloader.
 * The FailoverRecord flags are shared by getDownloader and getPhase2ClassInfo and decide which
 * patch applicator phase 2 runs.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.collections.Pair;
import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.core.msg.MsgCode;
import com.caldadex.core.msg.MsgParamMapWrapper;
import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.ClassInfo;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacade;
import com.caldadex.fmk.autodeploy.bootstrap.phase0.OriginsExposer;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.AbstractDownloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.BaseDownloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.FailoverDownloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.JarBasedPrepackedSnapshotImpl;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.PrepackedSnapshot;
import com.caldadex.ts.credit.client.autodeploy.phase1.BootstrapperStateMatrix;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.client.autodeploy.phase1.gui.Phase1LoginFrame;
import com.caldadex.ts.credit.client.autodeploy.phase1.gui.Phase1LoginModel;
import com.caldadex.ts.ui.GUIExceptionHandler;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreditSystemFacade implements SystemFacade {

  /**
   * System property read by clearSkipFilterIfUserChanged as the suffix in effect before this
   * login. It is compared with FileSource.getDefaultSuffix() after the new user's suffix has been
   * set.
   */
  public static final String LAST_SUFFIX_PROPERTY = "bootstrapper.dir.suffix";

  private static final String JAR_PREPACKED_PATH = "resources/prepacked_snapshot";
  private static final String PATCH_APPLICATOR_CLASS = "com.caldadex.fmk.autodeploy.bootstrap.phase2.SkinnierPatchApplicator";
  private static final String FAILOVER_PATCH_APPLICATOR_CLASS = "com.caldadex.fmk.autodeploy.bootstrap.phase2.VerifyOnlyPatchApplicator";

  private static final String MAIN_APPLICATION_CLASS = "com.caldadex.ts.credit.client.CreditUIClientApp";
  private static final String MAIN_BOOTSTRAPPER_CLASS = "com.caldadex.fmk.autodeploy.bootstrap.phase0.StrippedDownLauncher";


  /**
   * Read once when the class loads and fixed for the life of the JVM. parseBoolean gives false
   * when the property is absent or is anything other than "true" in any case. The same value
   * configures the condition matrix and the useBase() checks.
   */
  private static final boolean useBase = Boolean.parseBoolean(System.getProperty("use.base"));

  public static final String CM_AUTO_RELOGIN_ARG = "auto-relaunch";

  private final Logger logger = LogManager.getLogger(CreditSystemFacade.class);

  private final String bootstrapVersion;
  private final BootstrapperStateMatrix conditionMatrix = new BootstrapperStateMatrix(useBase);
  private final Phase1LoginWindowState loginWindowState = new Phase1LoginWindowState();
  private final FailoverRecord failoverRecord = new FailoverRecord();

  /**
   * Complains only outside Web Start, after phase 0 has run, without a development override, and
   * when getLaunchCommand finds neither property. The assert fires only when assertions are
   * enabled; otherwise the warning is the only effect.
   */
  private void relaunchPropertyAvailabilityAssertion(ClientResourceManager crm) {

    if (!ClientResourceManager.isInWebStart() && getLaunchCommand() == null && OriginsExposer.hasPhase0Happened() && !OriginsExposer.hasDevelopmentOverride()) {
      logger.warn("Launching without information on how to relaunch");
      assert false : "Will not be able to relaunch - bootsrapper.relaunch.executable property not provided";
    }

  }

  private void initializeAWTErrorHandler() {

    GUIExceptionHandler.init(GUIExceptionHandler.createDialogHandler("GFI CreditMatch", null));

  }

  /**
   * Messages are loaded before the error handler and before any MsgCode lookup. A load failure
   * becomes a RuntimeException, so no facade is built without its message texts.
   */
  @SuppressWarnings("PMD.DoNotCallSystemExit")
  public CreditSystemFacade() {

    ClientResourceManager crm = ClientResourceManager.getInstance();

    logger.info("Bootstrapper version: " + crm.getProperty("client.version.real"));

    relaunchPropertyAvailabilityAssertion(crm);

    try {
      MsgCode.init("/resources/cm-messages.properties");
    } catch (IOException e) {
      logger.warn("Failed to load messages", e);
      throw new RuntimeException(e);
    }

    initializeAWTErrorHandler();


    // Kept for every downloader built here and for the login model, which receives it in
    // Phase1LoginWindowState.init.
    bootstrapVersion = crm.getProperty("bootstrapper.version");

    // Set "bootstrapper" versions to "real" ones for use by bootstrapper-common classes
    BootstrapClientSharedConsts.applyRealClientVersionFromConfig(crm.getProperty("client.version.real"));
  }

  @Override
  public void beforeShutDown() {
    // no-op
  }

  @Override
  public String[] getAppMainArgs() {
    P1CreditLoginAndConnectionSettings p1Settings = (P1CreditLoginAndConnectionSettings) BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();

    // The auto-relogin argument is added only when this run follows a relaunch and a relaunch
    // password is stored. A fresh launch, or a relaunch without a password, gives no arguments.
    boolean relaunchAndAutoLogin = p1Settings.isFromRelaunch() && p1Settings.getRelaunchPassword() != null;

    return relaunchAndAutoLogin ? new String[]{CM_AUTO_RELOGIN_ARG} : new String[0];
  }

  @Override
  public String getClientHomeDir() {
    return ClientResourceManager.getInstance().getLocalStoreDir();
  }

  @Override
  public String getLaunchCommand() {
    // The relaunch property (spelled as here) wins, then exe4j.moduleName. The result is null when
    // neither is set, which is the case relaunchPropertyAvailabilityAssertion warns about.
    String relaunchCommand = System.getProperty("bootsrapper.relaunch.executable");

    if (relaunchCommand == null) {
      relaunchCommand = System.getProperty("exe4j.moduleName");
    }

    return relaunchCommand;
  }


  @Override
  public String getShortSystemName() {
    return "CTS";
  }

  @Override
  public boolean canRetry(BootstrapperState state) {
    return conditionMatrix.isRecoverable(state);
  }

  /**
   * The condition matrix must first allow auto-login for this state. A fresh launch then always
   * qualifies, while a relaunch without a stored password falls back to the login form.
   */
  private boolean shouldAttemptAutologin(BootstrapperState state) {

    if (conditionMatrix.isBootstrapperAutologinAllowed(state)) {

      P1CreditLoginAndConnectionSettings p1Settings = (P1CreditLoginAndConnectionSettings) BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();

      // After a relaunch, only auto-login when a relaunch password is available
      return !p1Settings.isFromRelaunch() || p1Settings.getRelaunchPassword() != null;
    } else {
      return false;
    }
  }

  /**
   * Returns null when the jar holds no snapshot. setCommonProperties then leaves the downloader's
   * snapshot unset, and createDownloader is passed the null.
   */
  private static PrepackedSnapshot makePrepackedSnapshot() {
    PrepackedSnapshot jarBasedPrepackedSnapshot = new JarBasedPrepackedSnapshotImpl(JAR_PREPACKED_PATH);
    return jarBasedPrepackedSnapshot.isAvailable() ? jarBasedPrepackedSnapshot : null;
  }

  private void setCommonProperties(AbstractDownloader downloader) {
    PrepackedSnapshot ps = makePrepackedSnapshot();

    if (ps != null) {
      downloader.setPrepackedSnapshot(ps);
    }

    downloader.setBootstrapVersion(bootstrapVersion);
  }

  /**
   * Failover is refused in base mode and before any login has succeeded, since there is no user to
   * authenticate. It is also refused once it has been tried, so it happens at most once for this
   * facade. Only the three download and parse failure states below trigger it.
   */
  private boolean useFailover(BootstrapperState state)
  {
    if (useBase()) {

      //base cannot failover
      return false;
    }


    //has there been a successful auth yet?
    if (!failoverRecord.beenThroughSuccessfulAuthOnce) {

      //no username yet to auth against with failover server
      return false;
    }

    //are we in failover mode already? if so, do not failover again
    if (failoverRecord.beenInFailoverMode) {
      return false;
    }



    //these are all the possible states when failover should be attempted
    if (state == BootstrapperState.failedToDownloadCacheDescriptor
        || state == BootstrapperState.failedToParseCacheDescriptor
        || state == BootstrapperState.failedToDownloadFile) {
      return true;
    }

    return false;
  }

  @Override
  public Downloader getDownloader(BootstrapperState state, Object details) throws Exception {

    if (useFailover(state)) {

      logger.info("Previous attempt at downloading failed [" + state + "], trying to use failover");

      // The tried flag is set before construction, so a constructor failure still blocks further
      // failover; control then falls through to the normal path. isInFailoverMode is set only on
      // success and is consumed by getPhase2ClassInfo.
      failoverRecord.beenInFailoverMode = true;
      try {
        Downloader fd = new FailoverDownloader();
        failoverRecord.isInFailoverMode = true;
        return fd;

      } catch (Exception e) {
        logger.warn("Could not create FailoverDownloader", e);
      }

    }

    if (useBase()) {

      // Any retry in base mode throws, so the base downloader gets exactly one attempt, the one
      // from initBootStrapperAndLogin.
      if (state != BootstrapperState.firstAttempt) {
        logger.warn("Second attempt to use base downloader");
        throw new Exception("We only try the base downloader once");
      }

      // In base mode the window is shown as a splash with the initializing message, never as a
      // login form.
      loginWindowState.showForSplash(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_P1_INITIALIZING));

      BaseFolderHelper.setDefaultBootstrapPathSuffixForBase();

      BaseDownloader downloader = new BaseDownloader(FileSource.staging);
      setCommonProperties(downloader);
      return downloader;
    }

    //first step is to show the login dialog
    loginWindowState.showForLogin(conditionMatrix.resolveErrorState(state, details));


    //show the dialog and get the user's credentials & Code
    Pair<String, String> loginResult = loginWindowState.login(shouldAttemptAutologin(state));

    // The pair's first element is the user code, which selects the folder suffix; the second is
    // the login name, which is cleaned before it is handed to the logon strategy.
    String currentUserCode = loginResult.getFirst();
    String currentUserLogin = loginResult.getSecond();

    logger.info("Successfully logged in as " + currentUserLogin + " " + currentUserCode);

    // For example, "corp/abc" becomes "abc" and "abc/" becomes "abc".
    String cleanedUserLoginName = cleanUserLoginName(currentUserLogin);

    // Runs before clearSkipFilterIfUserChanged so that its comparison sees the suffix just set for
    // this user.
    BaseFolderHelper.setDefaultBootstrapPathSuffixForUser(currentUserCode);
    clearSkipFilterIfUserChanged();

    // From now on, download failures in later calls may go to failover, because a user is known.
    failoverRecord.beenThroughSuccessfulAuthOnce = true;

    // The logon strategy outlives destroy(), so it is still available even if the window was
    // closed during login. The prepacked snapshot is made again here and may be null.
    return loginWindowState.getLogonStrategy().createDownloader(FileSource.staging, makePrepackedSnapshot(), cleanedUserLoginName, bootstrapVersion);
  }

  @Override
  public void afterDownloaderSync(Downloader.SyncStats syncStats) {

    // The size check below applies only to incremental syncs.
    if (syncStats.fullDownload) {
      // Don't care - it was a full download anyway
      return;
    }

    ClientResourceManager clientResourceManager = ClientResourceManager.getInstance();

    // An explicit property value wins: "yes" in any case skips the check, and any other value runs
    // it. When the property is absent, production mode skips the check and other modes run it.
    String skipCheck = clientResourceManager.getProperty("gui.credit.bootstrapper.skipdownloadcheck");
    boolean skipDownloadSizeCheck;
    if (skipCheck != null) {
      skipDownloadSizeCheck = "yes".equalsIgnoreCase(skipCheck);
    } else {
      skipDownloadSizeCheck = clientResourceManager.isProductionMode();
    }

    if (!skipDownloadSizeCheck) {
      String downloadThreshold = clientResourceManager.getProperty("gui.credit.bootstrapper.downloadthreshold");
      if (downloadThreshold != null) {

        try {
          int sizeThreshold = Integer.parseInt(downloadThreshold);
          // The threshold is in megabytes of 10^6 bytes, and the long literal keeps large values
          // from overflowing int. For example, "50" gives 50,000,000 bytes, and a 62,345,678-byte
          // download is reported as "62.3 MB".
          long numBytes = sizeThreshold * 1000000L;
          if (syncStats.downloadSize > numBytes) {
            // Warn the user
            loginWindowState.showMessageDialog("Auto-update download size threshold of " + sizeThreshold + " MB exceeded. Download size was "
                                               + new DecimalFormat("#.0").format((double) (syncStats.downloadSize) / 1000000d) + " MB");
          }
        } catch (NumberFormatException ne) {
          // A non-numeric threshold is only logged, and no dialog is shown.
          logger.warn("Invalid value for property gui.credit.bootstrapper.downloadthreshold: " + downloadThreshold);
        }
      }
    }
  }

  /**
   * Clears SkipFilter.engage only when both suffixes are known and differ. On a first run with no
   * previous suffix property, nothing is cleared.
   */
  private void clearSkipFilterIfUserChanged() {
    String suffixBefore = System.getProperty(LAST_SUFFIX_PROPERTY);
    String suffixAfter = FileSource.getDefaultSuffix();

    if (suffixAfter != null && suffixBefore != null && !suffixAfter.equals(suffixBefore)) {
      logger.info("Different user (" + suffixBefore + "->" + suffixAfter + "), clearing " + "SkipFilter.engage");
      System.clearProperty("SkipFilter.engage");
    }

  }

  @Override
  public void showFatalFailureNotification(BootstrapperState condition, Object details) {

    // A launch failure is reported only while the fake login dialog is visible; otherwise it is
    // dropped without any notification.
    if (condition == BootstrapperState.failedWhileLaunching) {

      //only report a launch failure while the login window is still showing
      Frame f = BootstrapClientSharedConsts.findFakeLoginDialog();
      if (f == null || !f.isVisible()) {
        return;
      }
    }

    // The matrix turns the state and details into the reason text that is inserted into the fatal
    // message.
    String message = MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_FATAL, MsgParamMapWrapper.wrap("reason", conditionMatrix.resolveErrorState(condition, details)));

    loginWindowState.showForTerminalError(message);
  }

  @Override
  public Downloader initBootStrapperAndLogin(String[] args) throws Exception {

    // The first attempt has no error details, so the login form opens without an error. In base
    // mode it goes straight to the base downloader.
    return getDownloader(BootstrapperState.firstAttempt, null);
  }

  @Override
  public void shutdownApp() {

    System.exit(0);
  }

  @Override
  public ClassInfo getAppMainClassInfo() {
    // The arguments come from getAppMainArgs, so a relaunch with a stored password passes the
    // auto-relogin flag to the application.
    return new ClassInfo(MAIN_APPLICATION_CLASS, getAppMainArgs());
  }

  @Override
  public ClassInfo getBootstrapperMainClassInfo() {
    return new ClassInfo(MAIN_BOOTSTRAPPER_CLASS, new String[0]);
  }

  @Override
  public void setProgressText(String text) {
    loginWindowState.setProgressText(text);

  }

  @Override
  public void hideProgress() {
    loginWindowState.hideProgressBar();

  }

  @Override
  public void showProgress() {
    loginWindowState.showProgressBar();
  }

  @Override
  public ProgressMonitor getProgressMonitor() {
    return loginWindowState.getProgressMonitor();
  }

  public static boolean useBase() {
    return useBase;
  }

  @Override
  public LoginAndConnectionSettings createLoginAndConnectionSettingsInstance(String applicationHome) {

    return new P1CreditLoginAndConnectionSettings(applicationHome, ClientResourceManager.getInstance().getConfig());
  }

  @Override
  public ClassInfo getPhase2ClassInfo(String cacheDescriptor) {

    // Consumes the flag: the phase 2 run after a successfully created failover downloader uses the
    // verify-only applicator, and later runs use the normal one. Both receive the descriptor,
    // staging dir, cache dir and log folder, in that order.
    if (failoverRecord.isInFailoverMode) {
      failoverRecord.isInFailoverMode = false;
      return new ClassInfo(FAILOVER_PATCH_APPLICATOR_CLASS, new String[]{cacheDescriptor, FileSource.staging.getDir()
        , FileSource.cache.getDir(), BasicResourceManager.INSTANCE.getLogFolder()});
    }

    return new ClassInfo(PATCH_APPLICATOR_CLASS, new String[]{cacheDescriptor, FileSource.staging.getDir()
      , FileSource.cache.getDir(), BasicResourceManager.INSTANCE.getLogFolder()});
  }

  /**
   * Lazily builds the phase 1 login frame and model. Disposing the window calls destroy. After that
   * the getters throw and the progress setters do nothing until a show method calls init again.
   */
  private class Phase1LoginWindowState

  {
    /**
     * Checked by the getters, which throw when it is false, and by the progress setters, which do
     * nothing when it is false.
     */
    private boolean initialized = false;

    private LogonStrategy logonStrategy;
    private Phase1LoginModel loginModel;
    private Phase1LoginFrame loginDialog;
    private ProgressMonitor progressMonitor;

    /**
     * Builds the strategy, model, frame and progress monitor only once per initialization. Closing
     * the window calls destroy, which clears the model and frame but keeps logonStrategy and
     * progressMonitor, so the next show call builds fresh instances.
     */
    private void init() {

      if (!initialized) {
        LoginAndConnectionSettings loginAndConnectionSettings = BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();

        LogonStrategyFactory logonStrategyFactory = new LogonStrategyFactory(LogonStrategyFactory.detectClassName(loginAndConnectionSettings));

        logonStrategy = logonStrategyFactory.createLogonStrategy(null);

        loginModel = new Phase1LoginModel(logonStrategy, (P1CreditLoginAndConnectionSettings) loginAndConnectionSettings, bootstrapVersion);

        P1CreditLoginAndConnectionSettings p1Settings = (P1CreditLoginAndConnectionSettings) BasicResourceManager.INSTANCE.getLoginAndConnectionSettings();

        loginDialog = new Phase1LoginFrame(loginModel, p1Settings);

        loginDialog.setName("Phase1LoginFrameHandle");

        loginDialog.addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosed(WindowEvent e) {
            destroy();
          }
        });

        progressMonitor = new Phase1LoginProgressMonitor(this);
        initialized = true;
      }
    }

    public void showForLogin(String error) throws Exception {
      init();
      getLoginDialog().setInitialState(false, error, true, false);
      getLoginDialog().setVisible(true);
    }

    public void showForSplash(String message) throws Exception {
      init();
      getLoginDialog().setInitialState(true, message, message == null, true);
      getLoginDialog().setVisible(true);
    }

    /**
     * Runs on the GUI thread. If building or showing the window throws, it falls back to a plain
     * message box and exits with status 1.
     */
    public void showForTerminalError(final String error) {

      GUIUtils.runInGUIThread(new Runnable() {
        @Override
        public void run() {
          try {
            init();
            getLoginDialog().setInitialState(true, error, true, false);
            getLoginDialog().setVisible(true);

          } catch (Exception ignore) {
            // The dialog is used as the parent only while it is visible; otherwise the box is
            // unparented.
            JOptionPane.showMessageDialog(loginDialog != null && loginDialog.isVisible() ? loginDialog : null, error);
            System.exit(1);
          }
        }
      });
    }

    public void showMessageDialog(String message) {
      JOptionPane.showMessageDialog(loginDialog != null && loginDialog.isVisible() ? loginDialog : null, message);
    }

    public void destroy() {
      initialized = false;
      loginModel = null;
      loginDialog = null;
    }

    /**
     * Delegates to the model and throws IllegalStateException through getLoginModel if the window
     * has been destroyed.
     */
    protected Pair<String, String> login(boolean attemptAutologin) throws Exception {
      return getLoginModel().createAndWaitForUserResponse(attemptAutologin);
    }

    public LogonStrategy getLogonStrategy() {
      return logonStrategy;
    }

    protected Phase1LoginModel getLoginModel() {
      if (!initialized) {
        throw new IllegalStateException("No longer initialized");
      }
      return loginModel;
    }

    protected Phase1LoginFrame getLoginDialog() {
      if (!initialized) {
        throw new IllegalStateException("No longer initialized");
      }

      return loginDialog;
    }

    public ProgressMonitor getProgressMonitor() {
      return progressMonitor;
    }

    /**
     * Progress setters silently drop updates after the window has closed, rather than using the
     * nulled frame.
     */
    public void setProgressText(String text) {
      if (initialized) {
        loginDialog.setProgressText(text);
      }
    }

    public void hideProgressBar() {
      if (initialized) {
        loginDialog.hideProgressBar();
      }

    }

    public void showProgressBar() {
      if (initialized) {
        loginDialog.showProgressBar();
      }

    }

    public void setProgress(int progress) {
      if (initialized) {
        loginDialog.setProgress(progress);
      }
    }

    public void setProgressAndAutoTick(int value, int maxValue) {
      if (initialized) {
        loginDialog.setProgressAndAutoTick(value, maxValue);
      }
    }

    public void setIndeterminate(boolean newValue) {
      if (initialized) {
        loginDialog.setIndeterminate(newValue);
      }
    }
  }

  /**
   * Reports a fixed range of 0 to 100. Each update is posted to the GUI thread, so the window
   * state's initialized check is made when the task runs, not when it is posted.
   */
  private class Phase1LoginProgressMonitor
          implements ProgressMonitor

  {

    private final Phase1LoginWindowState phase1LoginWindowState;

    public Phase1LoginProgressMonitor(Phase1LoginWindowState phase1LoginWindowState) {

      this.phase1LoginWindowState = phase1LoginWindowState;
    }

    @Override
    public long getMinimum() {
      return 0;
    }

    @Override
    public long getMaximum() {
      return 100;
    }

    @Override
    public void setProgress(final long progress) {

      GUIUtils.runInGUIThread(new Runnable() {
        @Override
        public void run() {
          // The long is narrowed to int; values within the reported 0 to 100 range fit without
          // loss.
          phase1LoginWindowState.setProgress((int) progress);
        }
      });
    }

    @Override
    public void setProgressAndAutoTick(final int value, final int maxValue) {

      GUIUtils.runInGUIThread(new Runnable() {
        @Override
        public void run() {
          phase1LoginWindowState.setProgressAndAutoTick(value, maxValue);
        }
      });
    }

    @Override
    public void setIndeterminate(final boolean newValue) {
      GUIUtils.runInGUIThread(new Runnable() {
        @Override
        public void run() {
          phase1LoginWindowState.setIndeterminate(newValue);
        }
      });

    }
  }

  /**
   * beenThroughSuccessfulAuthOnce and beenInFailoverMode are only ever set to true, never reset.
   * isInFailoverMode is set by getDownloader and cleared by getPhase2ClassInfo. The initializer
   * only repeats Java's false default.
   */
  private static class FailoverRecord {
    private boolean beenThroughSuccessfulAuthOnce;
    private boolean isInFailoverMode;
    private boolean beenInFailoverMode;

    {
      beenThroughSuccessfulAuthOnce = false;
      isInFailoverMode = false;
      beenInFailoverMode = false;
    }
  }

  /**
   * Examples: "corp/abc" becomes "abc", "corp/ " becomes "corp", "abc" with no slash is returned
   * untrimmed, and "/" becomes the empty string.
   */
  private static String cleanUserLoginName(String userLogin) {

    // Takes the part after the first "/", falling back to the part before it when that is empty.

    int index = userLogin.indexOf("/");

    if (index == -1) {
      return userLogin;
    }

    String cleanLogin = "";

    // When "/" is the last character, the part after it stays empty and the part before it is
    // used.
    if (userLogin.length() > index + 1) {
      cleanLogin = userLogin.substring(userLogin.indexOf("/") + 1).trim();
    }

    if (cleanLogin.length() == 0) {
      cleanLogin = userLogin.substring(0, index).trim();
    }

    return cleanLogin;
  }

}
