/*
 * Shows the login window: it registers itself as the model's listener, hosts the login panel, and
 * turns the model's attempt, success and failure callbacks into panel state such as title-bar
 * icons, progress text, locked controls and error text. Closing the window goes through a yes/no
 * confirmation that ends the JVM. The remaining public methods forward progress updates to the
 * panel. setInitialState runs its panel changes through GUIUtils on the Swing thread.
 */
package com.caldadex.ts.credit.client.autodeploy.phase1.gui;

import com.caldadex.core.msg.MsgCode;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phase1LoginFrame extends JFrame implements Phase1LoginModel.Phase1LoginListener {
    protected final static Logger logger = LoggerFactory.getLogger(Phase1LoginFrame.class);

    private Phase1LoginPanel loginPanel;

    public Phase1LoginFrame(Phase1LoginModel model, P1CreditLoginAndConnectionSettings connectionPreferences) {
        // The model keeps a single listener, so this replaces any earlier one.
        model.setListener(this);

        try {
            // The look and feel is set before the panel is built so that its components pick it
            // up; on failure the error is only logged and the default stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            logger.warn("Failed to initialize look and feel", e);
        }

        loginPanel = new Phase1LoginPanel(model, connectionPreferences);

        CreditTheme theme = loginPanel.getTheme();
        // Icons must be initialised from the resource manager's config before the title-bar icons
        // are read just below.
        theme.initIconNamess(ClientResourceManager.getInstance().getConfig());

        setIconImages(theme.getIconNamesForTitleBar(CreditTheme.CM_STATUS.DISCONNECTED));
        setTitle(ClientResourceManager.getInstance().getMainFrameTitle(theme));
        add(loginPanel);
        setSize(750, 640);
        setLocationRelativeTo(null);
        // The window ignores the close button by itself; the listener added next routes closing
        // through the confirmation in exitAction.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitAction();
            }
        });
    }

    private void exitAction() {
        // Any answer other than Yes, including closing the dialog, leaves the window open.
        int result = JOptionPane.showConfirmDialog(this, 
            MsgCode.resolveMsg(MsgCode.MAINFRAME_EXIT_CONFIRM),
            MsgCode.resolveMsg(MsgCode.MAINFRAME_CONFIRMATION), JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
            if (logger.isDebugEnabled()) {
                logger.debug("actionExit on phase1.");
            }

            // Ends the whole JVM, not just this frame.
            System.exit(0);
        }
    }

    @Override
    public void attempt() {
        // The icon shows CONNECTING, the progress bar runs indeterminate and the controls are
        // locked (true means connecting) while the request is outstanding.
        setIconImages(loginPanel.getTheme().getIconNamesForTitleBar(CreditTheme.CM_STATUS.CONNECTING));
        loginPanel.setProgressText(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_PREAUTHENTICATING));
        loginPanel.showStatus(false);
        loginPanel.setIndeterminate(true);
        loginPanel.showProgressBar();
        loginPanel.setControlsState(true);
    }

    @Override
    public void success() {
        // The controls stay locked and the progress stays visible, since the next step is the
        // version update.
        loginPanel.setErrorMessage("");
        loginPanel.setProgressText(MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_UPDATING_VERSION));
    }

    @Override
    public void failure(String error) {
        setIconImages(loginPanel.getTheme().getIconNamesForTitleBar(CreditTheme.CM_STATUS.DISCONNECTED));

        // cancelLogin reports a null error, which becomes an empty string and so clears the error
        // text.
        loginPanel.setErrorMessage(error != null ? error : "");
        loginPanel.setIndeterminate(false);
        loginPanel.setControlsState(false);
        // Controls are unlocked and the password is cleared, so the user must type it again before
        // retrying.
        loginPanel.clearPassword();
    }

    public void hideProgressBar() {
        loginPanel.hideProgressBar();
    }

    public void setProgressText(final String text) {
        loginPanel.setProgressText(text);
    }

    public void showProgressBar() {
        loginPanel.showProgressBar();
    }

    public void setProgress(final int current) {
        loginPanel.setProgress(current);
    }

    public void setProgressAndAutoTick(final int value, final int maxValue) {
        loginPanel.setProgressAndAutoTick(value, maxValue);
    }

    public void setIndeterminate(final boolean newValue) {
        loginPanel.setIndeterminate(newValue);
    }

    public void setInitialState(final boolean locked, final String message, final boolean isError, final boolean waiting) throws Exception {
        GUIUtils.runBlockingInGUIThread(new Runnable() {
            @Override
            public void run() {
                // locked true puts the controls in their connecting (disabled) state.
                if (locked) {
                    loginPanel.setControlsState(true);
                } else {
                    loginPanel.setControlsState(false);
                }

                loginPanel.setCursor(waiting ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());

                // isError decides whether the message goes to the error text with error status
                // shown, or to the progress text.
                if (isError) {
                    loginPanel.setErrorMessage(message);
                    loginPanel.showStatus(true);
                } else {
                    loginPanel.setProgressText(message);
                    loginPanel.showStatus(false);
                }
            }
        });
    }

}
