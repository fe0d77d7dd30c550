/*
 * Builds the base login screen: a panel wrapping an InnerLoginPanel that loads the stored username
 * and password from connection settings, sends button and checkbox events through actionPerformed,
 * and drives a progress bar that can step itself forward once a second. Subclasses supply the
 * settings object, action listener, registry factory and home path. The constructor does not lay
 * anything out, so initComponents has to be called afterwards to build the layout, bind Enter,
 * load stored values and attach listeners. Saving a password requires accepting a warning dialog,
 * and any edit of the username wipes the stored password. An inner model wraps AutostartManager to
 * read and change the auto-launch state, falling back to off and disabled when it cannot be
 * created or read.
 */
package com.caldadex.ts.credit.client.gui;

import com.caldadex.fmk.ui.RegistryAccessConfig;
import com.caldadex.ts.credit.auth.TokenGenerator;
import com.caldadex.ts.credit.client.autodeploy.common.AutoDeployLoginHelper;
import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettings;
import com.caldadex.ts.credit.client.autodeploy.phase3.CreditInstallationServices;
import com.caldadex.ts.credit.client.autostart.AutostartManager;
import com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator;
import com.caldadex.ts.credit.client.gui.dialog.ConnectionSettingsDialog;
import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.ui.controls.HyperlinkLabel;
import com.caldadex.ts.ui.controls.InputPanel;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLoginPanel extends InputPanel {

    private static final long serialVersionUID = 2L;

    // controls
    protected final InnerLoginPanel innerPanel;
    /**
     * True while setStoredLoginValues fills the fields, so that filling userNameField in code does
     * not trigger clearPassword and erase the password that was just loaded.
     */
    private boolean suspendDocumentListener = false;
    /**
     * Upper bound for the timer's self-stepping, set by setProgressAndAutoTick.
     */
    private int maxAutoProgressValue;
    
    /**
     * A Swing timer firing every 1000 ms on the event thread that adds 1 to the progress bar until
     * it reaches maxAutoProgressValue, then stops itself; e.g. value 40 with max 45 takes five
     * ticks (about five seconds) to reach 45, and the sixth tick stops the timer.
     */
    private final Timer progressTimer = new Timer(1000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (innerPanel.progressBar.getValue() < maxAutoProgressValue) {
                innerPanel.progressBar.setValue(innerPanel.progressBar.getValue() + 1);
            } else {
                progressTimer.stop();
            }
        }
    });

    // common
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected ConnectionSettingsDialog csd;
    private final CreditTheme theme;

    /**
     * Initialized on the first call to init_auto_launch, not at construction.
     */
    private final AutoLaunchControlModel autoLaunchControlModel = new AutoLaunchControlModel();
    /**
     * In bypass mode init_auto_launch is never run, so the model keeps a null manager and
     * changeAutoLaunch only logs an error.
     */
    private final RegistryAccessConfig registryAccessConfig = new RegistryAccessConfig();
    
    /**
     * Public mutable flag that picks the isLoginInfoSetNew check and the tick-both-boxes reset in
     * setStoredLoginValues; read from the system property once, when the class loads.
     */
    public static boolean LOGIN_CB_RESET_SHOW = false;
    static {
    	// Only a non-blank property replaces the default false; parseBoolean yields true only for
    	// "true" ignoring case, and any exception is printed and leaves the default in place.
    	try {
	    	String prop = System.getProperty("LOGIN_CB_RESET_SHOW");
	    	if (prop != null && prop.trim().length() > 0) {
	    		LOGIN_CB_RESET_SHOW = Boolean.parseBoolean(prop.trim());
	    	}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * getActionListener() is called from this constructor, before any subclass field initializers
     * have run, so implementations must not depend on subclass fields.
     */
    protected AbstractLoginPanel(String version, CreditTheme theme) {
        this.theme = theme;
        setBackground(Color.white);
        innerPanel = new InnerLoginPanel(getActionListener(), this,
              version);
    }

    /**
     * Passing null clears the message; setControlsState and the password-reset methods do this.
     */
    public void setErrorMessage(String errorMessage) {
        innerPanel.errorText.setText(errorMessage);
    }

    public String getErrorMessage() {
        return innerPanel.errorText.getText();
    }

    /**
     * Enter is bound for the whole focused window and goes straight to loginClicked, without the
     * empty-username and empty-password checks that the login button gets in actionPerformed;
     * stored values are loaded before the listeners are attached.
     */
    protected void initComponents() {
        layoutComponents();
        this.setOpaque(true);
        ActionListener al = e -> loginClicked();
        this.registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setStoredLoginValues();
        addListeners();
    }

    /**
     * Returns the raw char array from the password field; callers turn it into a trimmed String.
     */
    protected char[] getPasswordValue() {
        return innerPanel.passwordField.getPassword();
    }

    /**
     * Trimmed, so a username made only of spaces counts as missing in actionPerformed.
     */
    protected String getUsernameValue() {
        return innerPanel.userNameField.getText().trim();
    }

    /**
     * Runs from initComponents and again each time the panel goes from hidden to shown, so saved
     * settings overwrite whatever the fields held.
     */
    private void setStoredLoginValues() {
        logger.info("in setStoredLoginValues()");
        final boolean firstTimeLogin = isFirstTmeLogin();

        // Mute the username listener so that the setText calls below do not wipe the saved
        // password.
        suspendDocumentListener = true;

        boolean savePassword = getLoginAndConnectionSettings()
                .isAutoLoginPasswordSaved();
        String userLoginPassword = getLoginAndConnectionSettings().getUserAutoLoginPassword();

        innerPanel.userNameField.setText(getLoginAndConnectionSettings().getUserLoginName());
        innerPanel.passwordField.setText(userLoginPassword);
                
        // hideAndSetAutoStartCheckboxes acts as well as tests: when it returns true it has already
        // ticked and hidden both boxes, so only the false case chooses defaults here; without the
        // flag, auto-login is ticked on a first login (no connection file) or when a password is
        // saved.
        if (!hideAndSetAutoStartCheckboxes()) {
        	if (LOGIN_CB_RESET_SHOW) {
	            // reset defaults - first time
	            innerPanel.autoLoginCheck.setSelected(true);
	            innerPanel.autoLaunchCheck.setSelected(true);                
        	}
        	else {
	            innerPanel.autoLoginCheck.setSelected(firstTimeLogin || savePassword);
        	}
        }
        
        // Pre-selects the whole username so that typing replaces it.
        innerPanel.userNameField.select(0, innerPanel.userNameField.getText().length());
        if (!registryAccessConfig.isBypassMode()) {
            init_auto_launch();
        }
        // Turned back on only after auto-launch setup, so from now on every user edit of the
        // username clears the password.
        suspendDocumentListener = false;
    }
        
    /**
     * initialize() does nothing after its first run, whether that run succeeded or failed, but the
     * state is read again on every call so the checkbox follows the current autostart setting.
     */
    private void init_auto_launch() {
        final boolean firstTimeLogin = isFirstTmeLogin();
        autoLaunchControlModel.initialize();
        updateAutoLaunchCheckBox(firstTimeLogin);
    }
   
    /**
     * A first login means no connection file exists yet.
     */
    private boolean isFirstTmeLogin() {
        return getLoginAndConnectionSettings().isHasConnectionFile() != true;
    }        
    
    /**
     * On a first login the box is always enabled and (unless hidden) ticked; otherwise it mirrors
     * the model, e.g. autostart on with disabling not allowed gives a ticked, greyed-out box.
     */
    private void updateAutoLaunchCheckBox(final boolean firstTime) {
        logger.info("in updateAutoLaunchCheckBox({})", firstTime);
        autoLaunchControlModel.readState();
        innerPanel.autoLaunchCheck.setEnabled(firstTime
                || autoLaunchControlModel.shouldBeEnabled());
        if (!hideAndSetAutoStartCheckboxes()) {
        	innerPanel.autoLaunchCheck.setSelected(firstTime
        			|| autoLaunchControlModel.shouldBeChecked());
        }
    }
    
    // returns true if login information was set and checkboxes are hidden
    public boolean hideAndSetAutoStartCheckboxes() {
    	boolean result = false;
    	if (isLoginInfoSet()) {
            innerPanel.autoLoginCheck.setSelected(true);
            innerPanel.autoLaunchCheck.setSelected(true);
            innerPanel.autoLoginCheck.setVisible(false);
            innerPanel.autoLaunchCheck.setVisible(false);
            innerPanel.setVisible(true);
            result = true;
    	}
    	else if (LOGIN_CB_RESET_SHOW) {
	        logger.info("isLoginInfoSet() is false setting checkboxes to be visible");
	        innerPanel.autoLoginCheck.setVisible(true);
	        innerPanel.autoLaunchCheck.setVisible(true);        		
    	}
    	logger.info("setAutoStartCheckboxes returning: {}", result);
    	return result;
    }
    
    /**
     * With LOGIN_CB_RESET_SHOW off this is always false, since the old check returns a constant.
     */
    public boolean isLoginInfoSet() {
    	boolean result = false;
		if (LOGIN_CB_RESET_SHOW) {
    	    result = isLoginInfoSetNew();
		}
		else {
    	    result = isLoginInfoSetOld();
		}
		return result;
    }
    
    /**
     * Requires a non-null settings object and both the saved username and auto-login password
     * non-blank after trimming; a password of only spaces gives false.
     */
    private boolean isLoginInfoSetNew() {
    	boolean isSet = false;
    	CreditLoginAndConnectionSettings connectionProperties = getLoginAndConnectionSettings();
    	if (connectionProperties != null) {
        	String user = connectionProperties.getUserLoginName();
        	String cred = connectionProperties.getUserAutoLoginPassword();
        	if (user!=null && cred!=null && user.trim().length() > 0 && cred.trim().length() > 0) {
        		isSet = true;
        	}
    	}
    	logger.info("isLoginInfoSetNew() returning: {}", isSet);
    	return isSet;
    }
    
    private boolean isLoginInfoSetOld() {
    	logger.info("in isLoginInfoSetOld() returning false");
    	return false;
    }    	

    /**
     * Focus selects the whole username on entry and clears the selection on exit.
     */
    private void addListeners() {
        innerPanel.userNameField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                innerPanel.userNameField.selectAll();
            }

            @Override
            public void focusLost(FocusEvent e) {
                innerPanel.userNameField.select(0, 0);
            }
        });
        // Each insert, removal or attribute change, keystroke by keystroke, clears and persists
        // the stored password, so a saved password never stays paired with an edited username.
        innerPanel.userNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                if (!suspendDocumentListener) {
                    clearPassword();
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!suspendDocumentListener) {
                    clearPassword();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!suspendDocumentListener) {
                    clearPassword();
                }
            }
        });
    }

    /**
     * Besides wiping the field and the saved password, re-shows and ticks both checkboxes, undoing
     * any hiding done by hideAndSetAutoStartCheckboxes.
     */
    protected void clearPassword() {
        logger.info("in clearPassword()");
        clearPasswordNew();
        innerPanel.autoLoginCheck.setVisible(true);
        innerPanel.autoLoginCheck.setSelected(true);
        innerPanel.autoLaunchCheck.setVisible(true);        	
        innerPanel.autoLaunchCheck.setSelected(true);        	
    }
    
    /**
     * Clears the field and the saved password in settings, then writes the settings out at once so
     * the cleared password is not left in storage.
     */
    private void clearPasswordNew() {
        logger.info("in clearPasswordNew()");
        innerPanel.passwordField.setText(null);
        CreditLoginAndConnectionSettings creditLoginAndConnectionSettings = getLoginAndConnectionSettings();
        creditLoginAndConnectionSettings.clearSavedPassword();
        creditLoginAndConnectionSettings.storeCurrentEnvironmentConnectionProperties();
        if (logger.isDebugEnabled()) {
            logger.debug("Password has been cleared");
        }
        logger.info("out of clearPasswordNew()");
    }
    
    private void clearPasswordOld() {
        logger.info("in clearPasswordOld()");
        innerPanel.passwordField.setText(null);
        getLoginAndConnectionSettings().storeCurrentEnvironmentConnectionProperties();
        if (logger.isDebugEnabled()) {
            logger.debug("Password has been cleared");
        }
    }
    /**
     * Unticks auto-login, nulls the saved password and persists; reached when the box is unticked
     * or the security warning is declined.
     */
    private void clearAutoLogin() {
        innerPanel.autoLoginCheck.setSelected(false);
        getLoginAndConnectionSettings().setUserAutoLoginPassword(null);
        getLoginAndConnectionSettings().storeCurrentEnvironmentConnectionProperties();
        if (logger.isDebugEnabled()) {
            logger.debug("clearAutoLogin.");
        }
    }

    /**
     * Stores the typed password after trimming, so surrounding spaces are not saved, ticks
     * auto-login and persists the settings.
     */
    private void savePassword() {
        getLoginAndConnectionSettings().setUserAutoLoginPassword(
                new String(innerPanel.passwordField.getPassword()).trim());
        innerPanel.autoLoginCheck.setSelected(true);
        getLoginAndConnectionSettings().storeCurrentEnvironmentConnectionProperties();
        logger.info("Password has been saved");
    }

    /**
     * Shows a modal warning and returns true only if Agree was clicked; closing the dialog any
     * other way leaves choice[0] null, which counts as declining.
     */
    private boolean acceptWarning() {
        JButton agree = new JButton("Agree");
        agree.setMnemonic(KeyEvent.VK_A);
        JButton disagree = new JButton("Disagree");
        disagree.setMnemonic(KeyEvent.VK_D);
        Object[] choices = new Object[] {
                agree,
                disagree
        };
        String message = "<html><b>Save Password and Auto-Login Security Notice</b>\n\nThis feature is designed to save you time by automating the login process.\n"
                + "Your password will be saved in encrypted format on your computer even if you log \n"
                + "out, disconnect from the network, close "
                + getSystemLabel()
                + " or your browser, or turn off \n"
                + "your computer. If you enable this option, please ensure that nobody can gain \n"
                + "unauthorized access to your computer and that your internal compliance and security \n"
                + "guidelines permit you to do so. You can always disable this feature and delete your \n"
                + "stored password by unticking the Auto-Login box.\n"
                + "\n"
                + getCompanyName()
                + " logs all access to "
                + getSystemLabel()
                + " and will log "
                + "that your password is being stored \n"
                + "on your PC.  By clicking Agree below, you acknowledge that "
                + getCompanyName()
                + " cannot guarantee \n"
                + "unauthorized access to "
                + getSystemLabel()
                + " from this PC using "
                + "your credentials with this \n" + "feature enabled.";

        JOptionPane p = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, choices, choices[0]);
        JDialog d = p.createDialog(this, theme.getTitle() + " Login");
        // One-element array so that the lambda, which may only capture effectively final locals,
        // can record which button was clicked.
        final Object[] choice = new Object[1];
        // Because the options are ready-made buttons, this shared listener records the click and
        // disposes the dialog itself.
        ActionListener l = ae -> {
            choice[0] = ae.getSource();
            d.dispose();
        };
        agree.addActionListener(l);
        disagree.addActionListener(l);
        // A modal dialog's setVisible blocks until dispose, so choice[0] is read only after the
        // dialog closes.
        d.setVisible(true);
        return choice[0] == agree;
    }

    /**
     * Hands the update to the GUI thread, so it may be called from worker threads; null is shown
     * as a single space instead.
     */
    public void setProgressText(String text) {
        GUIUtils.runInGUIThread(() -> {
            String s = text != null ? text : " ";
            innerPanel.statusLabel.setText(s);
            invalidate();
        });
    }

    /**
     * Settings are persisted before System.exit, which ends the JVM without returning.
     */
    protected void exitClicked() {
        logger.info(getClass().getName() + ".exitClicked()");
        getLoginAndConnectionSettings().storeCurrentEnvironmentConnectionProperties();
        System.exit(0);
    }

    /**
     * The warning appears only when the box is ticked, since && skips it otherwise; Agree saves
     * the password, while declining or unticking clears auto-login and unticks the box.
     */
    protected void autoLoginCheckChanged() {
        if (innerPanel.autoLoginCheck.isSelected() && acceptWarning()) {
            savePassword();
        } else {
            clearAutoLogin();
        }
    }
    
    /**
     * Applies the requested state, reads back the real state, and shows "Failed to update" when
     * the two differ; e.g. ticking when enabling throws reads back off, so shouldBeChecked is
     * false, the tooltip is set and the box is unticked again (unless hidden).
     */
    protected void autoLaunchChanged() {
        boolean newState = innerPanel.autoLaunchCheck.isSelected();
        logger.info("Auto launch changed: new value = {} ", newState);
        autoLaunchControlModel.changeAutoLaunch(newState);
        updateAutoLaunchCheckBox(false);
        boolean failed = autoLaunchControlModel.shouldBeChecked() != newState;
        innerPanel.autoLaunchCheck.setToolTipText(failed ? "Failed to update" : null);
    }


    protected abstract void showConSettings();

    /**
     * Returns early when the visibility does not change, so stored values are reloaded only on a
     * hidden-to-shown change and a repeated show does not overwrite what the user typed.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible == isVisible()) {
            return;
        }

        super.setVisible(visible);
        if (visible) {
            setStoredLoginValues();
        }
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(innerPanel, gbc);
        String copyright = getTheme().getCopyright();
        if (copyright != null && !copyright.isEmpty()) {
            add(new JLabel(copyright), gbc);
        }
    }

    public InnerLoginPanel getInnerPanel() {
        return innerPanel;
    }

    /**
     * Prefixes the text with mailto: and hands the URI to the desktop mail client; an IOException
     * or a malformed URI is logged and shown as a modal error, and any other exception passes to
     * the caller with no dialog.
     */
    protected void sendEmail(String message) {
        String command = "mailto:" + message;
        String error = null;
        try {
            Desktop.getDesktop().mail(new URI(command));
        } catch (IOException e) {
            error = "Unable to send Email, please try and email directly.";
        } catch (URISyntaxException e) {
            error = "Unable to send Email, please verify email address.";
        } finally {
            if (error != null) {
                logger.warn(error + ": " + message);
                ModalDialogManager.showModalMessageDialog (this, error, "Error", JOptionPane.ERROR_MESSAGE);                
            }
        }
    }

    /**
     * Dispatches by object identity of the event source; the login button needs a non-blank
     * username and a non-blank trimmed password, and a password in the TokenGenerator token format
     * is handled as a reset confirmation instead of being used to log in.
     */
    protected void actionPerformed(Object source) {
        if (source == innerPanel.forgotPasswordButton) {
            if (getUsernameValue().isEmpty()) {
                setErrorMessage("Username is missing");
            } else {
                forgotPasswordClicked();
            }
        } else if (source == innerPanel.exitButton) {
            exitClicked();
        } else if (source == innerPanel.loginButton) {
            if (getUsernameValue().isEmpty()) {
                setErrorMessage("Username is missing");
            } else {
                String str = new String (getPasswordValue ()).trim ();
                if (str.isEmpty()) {
                    setErrorMessage("Password is missing");
                } else {
                    if (isConfirmationToken(str)) {
                        sendPasswordResetConfirmation (str);
                    } else {
                        loginClicked();
                    }
                }
            }
        } else if (source == innerPanel.autoLoginCheck) {
            autoLoginCheckChanged();
        } else if (source == innerPanel.autoLaunchCheck) {
            autoLaunchChanged();            
        } else if (source == innerPanel.connSettingsLink) {
            showConSettings();
        } else if (source == innerPanel.emailSupport1
              || source == innerPanel.emailSupport2
              || source == innerPanel.emailSupport3) {
            // The support link's own label text is used as the mail address.
            sendEmail(((HyperlinkLabel) source).getText());
        }
    }
    
    private boolean isConfirmationToken (final String str) {
        return TokenGenerator.isToken(str);
    }
        
    protected abstract CreditLoginAndConnectionSettings getLoginAndConnectionSettings();
    protected abstract ActionListener getActionListener();
    protected abstract void forgotPasswordClicked();

    /**
     * Marks the launch as manual through a system property, re-reads the auto-launch state unless
     * in bypass mode, then saves the password and enables auto-launch for whichever boxes are
     * ticked.
     */
    protected void loginClicked() {
        System.setProperty("credit.bootstrapper.launch.manual", Boolean.TRUE.toString ());
        logger.info ("in AbstractLoginPanel.loginClicked() property {}={}", "credit.bootstrapper.launch.manual", 
        			System.getProperty("credit.bootstrapper.launch.manual"));
        if (!registryAccessConfig.isBypassMode()) {
            init_auto_launch();
        }
        saveAutoInformation();
        logger.info ("AbstractLoginPanel.loginClicked() done");
    }

    /**
     * This only enables: an unticked box changes nothing here, because auto-login is cleared only
     * through autoLoginCheckChanged and auto-launch only through autoLaunchChanged.
     */
    private void saveAutoInformation() {
        if (innerPanel.autoLoginCheck.isSelected()) {
            savePassword();
        }

        if (innerPanel.autoLaunchCheck.isSelected()) {
            autoLaunchControlModel.changeAutoLaunch(true);
        }
    }
    
    /**
     * Clears the error text and the password first, which also wipes the saved password and ticks
     * both boxes; any failure's message becomes the error text.
     */
    protected void sendPasswordResetRequest (final String userName) {
        setErrorMessage (null);
        clearPassword();
        try {
            AutoDeployLoginHelper autoDeployLoginHelper = new AutoDeployLoginHelper();
            autoDeployLoginHelper.sendPasswordResetRequest(userName);
            String message = "<html>Please check your email for password reset instructions.</html>";
            String title = theme.getTitle() + " Login";
            JOptionPane.showMessageDialog (this, message, title, JOptionPane.INFORMATION_MESSAGE);     
        }
        catch (Exception e) {
            logger.error ("Password Reset request failure", e);
            setErrorMessage (e.getMessage ());
        }
    }
        
    /**
     * On success the temporary password goes into the field and loginClicked runs; because
     * clearPassword has just ticked auto-login, saveAutoInformation then stores that temporary
     * password.
     */
    private void sendPasswordResetConfirmation (final String token) {
        setErrorMessage (null);
        clearPassword();
        try {
            AutoDeployLoginHelper autoDeployLoginHelper = new AutoDeployLoginHelper();
            AutoDeployLoginHelper.PasswordResetResult result = autoDeployLoginHelper.sendPasswordResetConfirmation(token);
            if (result.isSuccess()) {
                getInnerPanel().setPassword(result.getTemporaryPassword());
                logger.info("Password Reset confirmation completed. Proceeding with login.");
                loginClicked();
            }
            else {
                logger.error("Password Reset confirmation failure: " + result.getError());
                setErrorMessage (result.getError ());
            }
        }
        catch (Exception e) {
            logger.error ("Password Reset confirmation failure", e);
            setErrorMessage (e.getMessage ());
        }        
    } 
    
    /**
     * While connecting: wait cursor, inputs and checkboxes disabled, error cleared, and the status
     * bar switched to the progress panel; otherwise everything listed is re-enabled and the error
     * text is shown. The exit and forgot-password buttons are not touched.
     */
    protected void setControlsState(boolean connecting) {
        setCursor(connecting ? Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor
                .getDefaultCursor());
        innerPanel.userNameField.setEnabled(!connecting);
        innerPanel.passwordField.setEnabled(!connecting);
        innerPanel.loginButton.setEnabled(!connecting);
        innerPanel.connSettingsLink.setEnabled(!connecting);
        innerPanel.autoLoginCheck.setEnabled(!connecting);        
        innerPanel.autoLaunchCheck.setEnabled(!connecting);
        if (connecting) {
            setErrorMessage(null);
        }
        showStatus(!connecting);
    }

    /**
     * The status bar shows one component at a time, either the error text or the progress panel.
     */
    protected void showStatus(boolean showError) {
        Component c = showError ? (Component) innerPanel.errorText
                : (Component) innerPanel.progressPanel;
        innerPanel.statusBarPanel.showComponent(c);
    }

    public void hideProgressBar() {
        innerPanel.progressBar.setVisible(false);
    }
    
    public void showProgressBar() {
        innerPanel.progressBar.setVisible(true);
    }    

    /**
     * Setting a value directly stops any self-stepping.
     */
    public void setProgress (int value) {
        innerPanel.progressBar.setValue (value);
        progressTimer.stop();
    }
    
    /**
     * setProgress stops the timer before it is restarted; e.g. (10, 20) moves the bar from 10 to
     * 20 over about ten seconds.
     */
    public void setProgressAndAutoTick (int value, int maxValue) {
        setProgress(value);
        this.maxAutoProgressValue = maxValue;
        progressTimer.start();
    }

    /**
     * Stops self-stepping, because timer steps would otherwise keep changing the value.
     */
    public void setIndeterminate(boolean newValue) {
        innerPanel.progressBar.setIndeterminate(newValue);
        progressTimer.stop();
    }

    public CreditTheme getTheme() {
        return theme;
    }
    
    private String getSystemLabel() {
        return theme.getSystemLabel();
    }
    
    private String getCompanyName() {
        return theme.getSupportInfo().getCompany();
    }
    
    public void enableDebugMode(boolean debugMode) {
    }

    protected abstract BasicWinRegistryManipulator.Factory getRegistryManipulatorFactory();
    protected abstract String getApplicationHomePath();
    
    /**
     * Caches the results of the last readState; any failure leaves both flags false, so the box
     * shows unticked and disabled except on a first login.
     */
    private class AutoLaunchControlModel {
        private boolean isInitialized;
        
        private boolean isOn;
        private boolean shouldBeEnabled;
        private AutostartManager autostartManager;
        
        /**
         * Runs once: a failure also marks the model initialized, so it is not retried and
         * autostartManager stays null.
         */
        void initialize() {
            if (isInitialized) {
                return;
            }            
            
            try {
                String launchTheme = System.getProperty("theme");
                if (launchTheme == null) {
                    launchTheme = "";
                }
                String regKeyPrefix = ClientResourceManager.getInstance().getProperty("windows.autolaunch.registry.keyname");
                if (regKeyPrefix == null) {
                    regKeyPrefix = "";
                }
                // The "-theme" suffix is added only when both the prefix and the theme are
                // non-empty; e.g. prefix "K" with theme "dark" gives "K-dark", and with no theme
                // just "K".
                String regKeySuffix = (regKeyPrefix.isEmpty() || launchTheme.isEmpty() ? "" : "-" + launchTheme);                
                String regKey = regKeyPrefix + regKeySuffix;
                logger.info("regKey: " + regKey);
                autostartManager = new AutostartManager(new CreditInstallationServices(null, getApplicationHomePath()), 
                        getRegistryManipulatorFactory(), regKey);
                isInitialized = true;
            }
            catch (Exception e) {
                logger.warn("Failed to init AutostartManager", e);
                isOn = false;
                shouldBeEnabled = false;
                isInitialized = true;
            }
        }
        
        /**
         * A null manager, a global shut-off or a read failure report off and disabled; otherwise
         * the box is enabled only if the opposite change is allowed (disable when on, enable when
         * off).
         */
        void readState() {
            if (autostartManager == null || AutostartManager.isShutOff()) {
                isOn = false;
                shouldBeEnabled = false;
                return;
            }
            
            boolean currState;    
            try {
                currState = autostartManager.readCurrentAutoStartStatus();
            }
            catch (Exception e) {
                logger.warn("Failed to read current status", e);
                isOn = false;
                shouldBeEnabled = false;
                return;
            }
            
            isOn = currState;
            shouldBeEnabled = isOn ? autostartManager.isDisableAllowed() : autostartManager.isEnableAllowed();
        }
        
        /**
         * Failures are logged, not thrown, so callers find out whether it worked by reading the
         * state again, as autoLaunchChanged does.
         */
        void changeAutoLaunch(final boolean enabled) {
            if (autostartManager == null || AutostartManager.isShutOff()) {
                logger.error("Cannot " + (enabled ? "enable" : "disable") + " autolaunch");
                return;
            }
            
            try {
                if (enabled) {
                    logger.info("Trying to enable autolaunch");
                    autostartManager.enableAutoStart();
                    logger.info("Successfully enabled autolaunch");
                }
                else {
                    logger.info("Trying to disable autolaunch");
                    autostartManager.disableAutoStart();
                    logger.info("Successfully disabled autolaunch");
                }
            }
            catch (Exception e) {
                logger.warn("Failed to " + (enabled ? "enable" : "disable") + " autostart", e);
            }
        }
        
        boolean shouldBeChecked() {
            return isOn;
        }
        
        boolean shouldBeEnabled() {
            return shouldBeEnabled;
        }
    }       
}
