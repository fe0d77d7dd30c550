/*
 * Phase-one login panel built on the shared abstract login panel, themed by the "theme" system
 * property. A login click checks the password and forwards the credentials to the model. Login,
 * forgot-password and connection-settings all write into the same settings object the model stores
 * into. Overrides that only call super redeclare protected methods in this package so the frame
 * can call them.
 */
package com.caldadex.ts.credit.client.autodeploy.phase1.gui;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettingsWithJmsConf;
import com.caldadex.ts.credit.client.autodeploy.phase1.P1CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator;
import com.caldadex.ts.credit.client.autostart.CommandBasedBasicWinRegistryManipulatorImpl;
import com.caldadex.ts.credit.client.gui.AbstractLoginPanel;
import com.caldadex.ts.credit.client.gui.dialog.ConnectionSettingsDialog;
import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.credit.theme.CreditThemeLoader;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Phase1LoginPanel extends AbstractLoginPanel {
    private static final long serialVersionUID = -1351825131285782004L;

    private static final Logger logger = LoggerFactory.getLogger(Phase1LoginPanel.class);

    private final CreditLoginAndConnectionSettingsWithJmsConf connectionPreferences;

    private final Phase1LoginModel model;

    public Phase1LoginPanel(Phase1LoginModel model, P1CreditLoginAndConnectionSettings connectionPreferences) {
        // The version may be null to hide it; the theme is looked up statically because the super
        // call must come before any field is set.
        super(model.getVersionForDisplay(), getPhase1Theme());
        this.connectionPreferences = connectionPreferences;
        this.model = model;

        // Build the components once the super constructor has set the theme.
        initComponents();

        // The error text is made the visible status-bar component from the start.
        innerPanel.statusBarPanel.showComponent(innerPanel.errorText);
    }

    @Override
    protected ActionListener getActionListener() {
        // Each call returns a new listener that forwards the event source to the inherited
        // actionPerformed.
        return new LoginActinListener();
    }

    @Override
    protected void loginClicked() {
        super.loginClicked();

        setErrorMessage("");

        // The password is trimmed, so a whitespace-only entry such as "  " counts as empty and the
        // click returns without contacting the model or locking the panel.
        String password = new String(getPasswordValue()).trim();
        if (Utility.emptyString(password)) {
            return;
        }
        String userName = getUsernameValue();

        // The user name and theme name are stored in the settings before the request starts.
        connectionPreferences.setUserLoginName(userName);
        connectionPreferences.setBootStrapperTheme(this.getTheme().getName());

        logger.info("Pahse1LoginPanel.loginClicked() passing true to manualClicked");
        // autoReLogin false and manualClick true mark this as a user-initiated login.
        model.tryToLogin(userName, password, false, true);
    }

    @Override
    protected void forgotPasswordClicked() {
        String userName = getUsernameValue();

        connectionPreferences.setUserLoginName(userName);
        connectionPreferences.setBootStrapperTheme(this.getTheme().getName());

        // The name and theme are stored as for login before the inherited reset request is sent.
        sendPasswordResetRequest(userName);
    }

    private class LoginActinListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            Phase1LoginPanel.this.actionPerformed(source);
        }
    }

    @Override
    protected void showConSettings() {
        // Built lazily on first use and reused afterwards; the window ancestor is cast to Frame to
        // serve as the dialog's owner.
        if (csd == null) {
            csd = new ConnectionSettingsDialog((Frame) SwingUtilities.getWindowAncestor(this),
                    connectionPreferences, getRegistryManipulatorFactory(), getApplicationHomePath(), getTheme());
        }
        csd.show();
    }

    @Override
    protected BasicWinRegistryManipulator.Factory getRegistryManipulatorFactory() {
        return CommandBasedBasicWinRegistryManipulatorImpl.FACTORY;
    }

    @Override
    protected String getApplicationHomePath() {
        return BasicResourceManager.INSTANCE.getHomefolder();
    }

    @Override
    protected CreditLoginAndConnectionSettingsWithJmsConf getLoginAndConnectionSettings() {
        return connectionPreferences;
    }

    @Override
    protected void setControlsState(boolean connecting) {
        super.setControlsState(connecting);
    }

    @Override
    protected void showStatus(boolean showError) {
        super.showStatus(showError);
    }

    public static CreditTheme getPhase1Theme() {
        // The theme name comes from a JVM system property and may be null if it was never set.
        String themeName = System.getProperty("theme");
        logger.info("Credit theme for current url is: " + themeName);
        return CreditThemeLoader.getInstance().getThemeByName(themeName);
    }

    @Override
    protected void clearPassword() {
        super.clearPassword();
    }
}
