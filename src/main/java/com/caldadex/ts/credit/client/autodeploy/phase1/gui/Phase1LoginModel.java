/*
 * Runs login attempts off the Swing thread and reports them to one listener. tryToLogin first
 * notifies an attempt synchronously, then submits a FutureTask that inits the logon strategy and
 * sends the request. A second executor waits up to five minutes for that task and maps the outcome
 * to success or a localized error message. On success the credentials are stored in the settings,
 * the user code is recorded and a latch is released. That release wakes a thread blocked in
 * createAndWaitForUserResponse, which then gets the (user code, login) pair.
 */
package com.caldadex.ts.credit.client.autodeploy.phase1.gui;

import com.caldadex.ana.utils.collections.Pair;
import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.utils.concurrent.ThreadedExecutor;
import com.caldadex.ts.credit.client.autodeploy.common.AutoDeployLoginHelper;
import com.caldadex.ts.credit.client.autodeploy.common.BootstrapClientSharedConsts;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.common.LogonStrategy;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phase1LoginModel {
    
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private static final long TIMEOUT = 5 * 60 * 1000L; //5 min.

    /**
     * One executor runs the request and the other blocks on its result, so neither the caller nor
     * the Swing thread waits on the network.
     */
    private final Executor taskExecutor = new ThreadedExecutor("Phase1LoginTaskExecutor");

    private final Executor callerExecutor = new ThreadedExecutor("Phase1LoginCallerExecutor");

    private final LogonStrategy logonStrategy;

    private final P1CreditLoginAndConnectionSettings loginAndConnectionSettings;

    private final String bootstrapperVersion;

    /**
     * Counted down once per successful login and replaced after each wait, so the next
     * createAndWaitForUserResponse blocks again.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    /**
     * The most recently started request; cancelLogin and any new attempt cancel it.
     */
    private FutureTask<AutoDeployLoginHelper.Result> currentLoginTask;

    private Phase1LoginListener listener;

    /**
     * Written on the caller executor before the latch is counted down, and read after await, so
     * the waiter sees the values.
     */
    private String currentUserCode;

    private String currentUserLogin;

    public Phase1LoginModel(LogonStrategy logonStrategy, P1CreditLoginAndConnectionSettings loginAndConnectionSettings, String bootstrapperVersion) {
        this.logonStrategy = logonStrategy;
        this.loginAndConnectionSettings = loginAndConnectionSettings;
        this.bootstrapperVersion = bootstrapperVersion;
    }

    public void setListener(Phase1LoginListener listener) {
        this.listener = listener;
    }

    public void tryToLogin(String username, String password, boolean autoReLogin, boolean manualClick) {
        try {
            // The panel is locked before the request starts.
            notifyAttempt();

            loginOnAnotherThread(username, password, bootstrapperVersion, autoReLogin, manualClick);
        } catch (RuntimeException e) {
            logger.warn("tryToLogin() " + e.getMessage(), e);
            notifyError(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_UNKNOWN_2));           
            throw e;
        }
    }

    public void cancelLogin() {
        // cancel(true) interrupts the running request. Its waiter then gets CancellationException
        // and stays silent, so failure(null) is the only report and it clears the error and
        // unlocks the panel.
        if (currentLoginTask != null) {
            currentLoginTask.cancel(true);
            currentLoginTask = null;
            notifyError(null);
        }
    }

    private String makeLatencyReportString() {
        long rl = loginAndConnectionSettings.getRelaunchLatency();
        // Long.MIN_VALUE means no latency was recorded, and null is returned; for example a
        // latency of 1200 gives "WS:1200" under Web Start and "EXE:1200" otherwise.
        if (rl != Long.MIN_VALUE) {
            return (ClientResourceManager.isInWebStart()? "WS:" : "EXE:") + rl;
        }
        return null;
    }

    private void loginOnAnotherThread(final String username, final String password, final String bootstrapperVersion, final boolean autoReLogin, final boolean manualClick) {
        // Only one request is kept in flight; the replaced task's waiter ends silently on
        // CancellationException.
        if (currentLoginTask != null) {
            currentLoginTask.cancel(true);
            currentLoginTask = null;
        }

        currentLoginTask = new FutureTask<AutoDeployLoginHelper.Result>(() -> {
            logonStrategy.init();
            // The latency string is built when the task runs, on the task thread.
            return logonStrategy.sendLogonRequest(username, password, bootstrapperVersion, autoReLogin, makeLatencyReportString(), manualClick);
        });

        // The waiter below is bound to this task even if the field is later replaced or nulled.
        final FutureTask<AutoDeployLoginHelper.Result> loginTask = currentLoginTask;
        taskExecutor.execute(loginTask);

        callerExecutor.execute(() -> {
            try {
                // This timeout is 300000 ms, the same 5 minutes as TIMEOUT. The task is captured
                // when this runnable is submitted, not read from the field when it runs.
                AutoDeployLoginHelper.Result result = loginTask.get(300000L, TimeUnit.MILLISECONDS);

                // Success needs a non-null result with status true; a null result falls through to
                // the unknown-error message.
                if (result != null && result.status) {                   
                    logger.info("Test login succeeded for {}/{}", username, result.userId);
                    notifySuccess(username, password, result.userId);
                }
                else {
                    String error = result != null ? result.error : MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_UNKNOWN_1);
                    logger.error("Test login failed: {}", error);
                    notifyError(error);                           
                }
            } catch (CancellationException e) {
                logger.warn("loginOnAnotherThread() cancelled");
            } catch (InterruptedException e) {
                logger.warn("loginOnAnotherThread() interrupted");
                notifyError(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_INTERRUPTED));
            } catch (ExecutionException e) {
                // The underlying cause is handed to the strategy to pick a specific message; when
                // it returns null a generic execution message is shown and the exception is
                // logged.
                MsgCode err = logonStrategy.disambiguateError(e.getCause());                                
                if (err != null) {
                    notifyError(MsgCode.resolveMsg(err));
                } else {
                    logger.warn("loginOnAnotherThread() ExecutionException", e);
                    notifyError(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_GENERAL_EXECUTION_PROBLEM));
                }
            } catch (TimeoutException e) {
                logger.warn("loginOnAnotherThread() TimeoutException");
                notifyError(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_TIMED_OUT_2));
            }
            catch (Exception e) {
                logger.warn("loginOnAnotherThread() Unexpected exception");
                notifyError(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_UNKNOWN_1));
            }
        });   
    }

    private void notifySuccess(final String goodUsername, final String goodPassword, final String userId) {
        // The listener is told on the Swing thread while the settings are written here on the
        // caller thread.
        SwingUtilities.invokeLater(() -> listener.success());
        
        loginAndConnectionSettings.setUserLoginName(goodUsername);
        // Keep the password that just worked as the upgrade password.
        loginAndConnectionSettings.setUpgradeUserPassword(goodPassword);

        loginAndConnectionSettings.storeCurrentEnvironmentConnectionProperties();
        setCurrentUserCode(userId, goodUsername);
        // Counted down last so the waiter reads the user code and login just set.
        latch.countDown();
    }

    private void setCurrentUserCode(String currentUserCode, String currentUserLogin) {
        // A null or blank user id clears both values, so the waiter gets (null, null); otherwise
        // the id is trimmed, e.g. " 42 " is stored as "42".
        if (currentUserCode == null) {
            this.currentUserCode = null;
            this.currentUserLogin = null;
            return;
        }

        currentUserCode = currentUserCode.trim();
        if ("".equals(currentUserCode)) {
            this.currentUserCode = null;
            this.currentUserLogin = null;
        } else {
            this.currentUserCode = currentUserCode;
            this.currentUserLogin = currentUserLogin;
        }
    }

    private void notifyError(final String error) {
        // Queued rather than run directly, so it never blocks the calling thread.
        SwingUtilities.invokeLater(() -> listener.failure(error));
    }

    private void notifyAttempt() {
        // invokeAndWait cannot be called on the event dispatch thread, so the listener is called
        // directly there; elsewhere the caller waits until attempt has run.
        if (SwingUtilities.isEventDispatchThread()) {
            listener.attempt();
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> listener.attempt());
            } catch (InterruptedException | InvocationTargetException ex) {
                logger.warn("Failed to notify", ex);
            }
        }
    }

    public void attemptAutoLogin() {
        logger.info("Maybe attemptAutoLogin?..");

        String userName = loginAndConnectionSettings.getUserLoginName();
        String password = loginAndConnectionSettings.getUserAutoLoginPassword();
        // Auto login runs only when both a stored login name and an auto-login password exist.
        if (userName != null && password != null) {
            // tryToLogin notifies again, so for auto login listener.attempt runs twice.
            notifyAttempt();
            logger.info("Auto login for user {}, passing false to manualClick", userName);
            tryToLogin(userName, password, true, false);
        } else {
            logger.info("No auto login credentials - not auto login.");
        }
    }

    public Pair<String, String> createAndWaitForUserResponse(boolean tryAutoLogin) throws InterruptedException {
        if (tryAutoLogin) {
            attemptAutoLogin();
        }

        // Only a successful login releases this; failures leave the caller waiting for another
        // attempt.
        latch.await();
        latch = new CountDownLatch(1);

        return new Pair<>(currentUserCode, currentUserLogin);
    }

    public boolean shouldDisplayVersionOnLogonDialog() {
        // Only the exact value "yes" hides the version; a missing property shows it.
        return !"yes".equals(ClientResourceManager.getInstance().getProperty("login.ui.version.hide"));
    }

    /**
     * @return the client version to display, or {@code null} if the version should not be displayed.
     */
    public String getVersionForDisplay() {
        if (!shouldDisplayVersionOnLogonDialog()) {
            return null;
        }

        // Prefer the stored version unless the system version is "ignore".
        String storedVersion = BootstrapClientSharedConsts.readRealClientVersionFromPrefs(loginAndConnectionSettings);
        String sysVersion = System.getProperty("version");

        // A stored "5.2" is returned unless the system version is "ignore", in which case "ignore"
        // itself is returned. With nothing stored, the system property is returned, which may be
        // null.
        if (!"ignore".equals(sysVersion) && storedVersion != null) {
            return storedVersion;
        } else {
            return sysVersion;
        }
    }

    /**
     * Receives attempt directly on the Swing thread or via invokeAndWait, and success and failure
     * via invokeLater.
     */
    protected static interface Phase1LoginListener {

        void attempt();

        void success();

        void failure(String error);
        
    }
}
