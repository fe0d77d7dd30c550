/*
 * Builds and runs a modal dialog for editing network connection preferences: the proxy mode and
 * credentials, which market data feed to use, a JMS host override, a BAS URL override and a rates
 * PAC file URL. Each time `show` runs, `loadConnPreferences` copies the stored preferences into
 * the widgets. OK writes them back through `saveConnPreferences` and then hides the dialog, while
 * Cancel only hides it. Listeners keep the widgets consistent: picking a feed fills the host field
 * and enables or disables the proxy radio buttons, and the custom-proxy state controls whether the
 * host and port fields can be edited.
 */
package com.caldadex.ts.credit.client.gui.dialog;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.messaging.jms.client.JMSConfig;
import com.caldadex.ts.credit.client.autodeploy.common.CreditLoginAndConnectionSettingsWithJmsConf;
import com.caldadex.ts.credit.client.autostart.AutostartManager;
import com.caldadex.ts.credit.client.autostart.BasicWinRegistryManipulator;
import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.ui.controls.GFIButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionSettingsDialog extends JDialog {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Preferred size shared by the proxy and feed radio buttons, so each takes a 300x20 cell.
	 */
	private static final Dimension itemSize = new Dimension( 300, 20 );

	private JPanel proxyPanel = new JPanel();
	private JPanel basPanel = new JPanel();
	private JPanel ratesPanel = new JPanel();
	private JPanel feedChoicePanel  = new JPanel();
	private JPanel confirmPanel = new JPanel();
	
	protected JRadioButton defaultProxy = new JRadioButton( "Default Proxy" );
	protected JRadioButton noProxy = new JRadioButton( "No Proxy" );
	protected JRadioButton customProxy = new JRadioButton( "Custom Proxy" );

	protected javax.swing.JLabel httpProxyHostLabel = new javax.swing.JLabel("Host:");
	protected JTextField httpProxyHost = new JTextField();
	protected javax.swing.JLabel httpProxyPortLabel = new javax.swing.JLabel("Port:");
	protected JTextField httpProxyPort = new JTextField();
	


	/**
	 * The three proxy radio buttons are enabled or disabled together by
	 * `setProxyConfigEntryFieldsEnabled`, depending on whether the chosen feed supports a proxy.
	 */
	protected List<? extends JComponent> proxyConfigEntryFields = Arrays.asList(
			defaultProxy, noProxy, customProxy);

	/**
	 * Maps each feed name to its button. The map keeps insertion order, so its first value is the
	 * first feed from `getAllFeedConfigs`, which `loadConnPreferences` uses as the fallback
	 * selection.
	 */
	protected Map<String, FeedRadioButton> feedConnections = new LinkedHashMap<String, FeedRadioButton>();
	
	protected JCheckBox hostOverride  = new JCheckBox(" Override Host: ", false);
	protected JTextField customJmsHostTxtField = new JTextField();

	protected JCheckBox basOverride = new JCheckBox(" Override BAS URL: ", false);
	protected JTextField basTxtField = new JTextField();
	
	protected JCheckBox ratesPacEnabled = new JCheckBox(" Rates PAC File URL: ", false);
	protected JTextField ratesPacUrlField = new JTextField();
	
	private AdvancedPanel advancedPanel;

	private ActionListener cancelAction = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			cancelPerformed(); }};

	private ActionListener submitAction = new ActionListener(){
		public void actionPerformed(ActionEvent event) {
			submitPerformed(event); }};


	private GFIButton resetButton = new GFIButton("Reset");

	/**
	 * Constructed as "Submit", but `buildConfirmPanel` relabels it "OK".
	 */
	public GFIButton submitButton = new GFIButton(
	"Submit");
	protected GFIButton cancelButton = new GFIButton("Cancel");

	protected CreditLoginAndConnectionSettingsWithJmsConf connectionPreferences;
	protected final BasicWinRegistryManipulator.Factory registryManipulatorFactory;
	protected final String applicationHomePath;
	
	private JFormattedTextField userNameField;

	private JPasswordField passwordField;

	private CreditTheme theme;
	

	/**
	 * `parent` must not be null, because a listener is registered on it. When the parent window
	 * closes, this dialog is disposed with it, so the dialog can be hidden and shown again until
	 * then.
	 */
	public ConnectionSettingsDialog(Frame parent, CreditLoginAndConnectionSettingsWithJmsConf connectionPreferences,
			BasicWinRegistryManipulator.Factory registryManipulatorFactory,	String applicationHomePath, CreditTheme theme) {
		super(parent, "Network Connection Settings", true);
		this.theme=theme;
		parent.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				ConnectionSettingsDialog.this.dispose();
			}
		});
		this.connectionPreferences = connectionPreferences;
		this.registryManipulatorFactory = registryManipulatorFactory;
		this.applicationHomePath = applicationHomePath;
		
		
		
		// `init` runs after the preferences field is set, because building the feed panel reads
		// the feed configs from `connectionPreferences`.
		init();
	}

	protected void init() {
		setLayout(new BorderLayout());
		
		// With autostart shut off, only the Basic content is shown and no Advanced tab is built,
		// so `advancedPanel` stays null in that case.
		if (AutostartManager.isShutOff()) {
			add(getBasicPanel());
		} else {
			add(getTabbedPane());
		}
		
		buildConfirmPanel();
		
		add(confirmPanel, BorderLayout.SOUTH);
        
		setMaximumSize(new Dimension(400, 440));
		setResizable(false);
		nameComponents();
		// `pack` sizes the window to the panels' preferred sizes, and with resizing turned off the
		// user cannot change that size.
		pack();
	}
	
	private JTabbedPane getTabbedPane() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder());
		tabbedPane.add("Basic", getBasicPanel());
		tabbedPane.add("Advanced", getAdvancedPanel());
		return tabbedPane;
	}
	
	private JPanel getBasicPanel() {
		JPanel rv = new JPanel();
		// The build methods fill the shared panel fields, so this method runs once per dialog;
		// calling it twice would add listeners and feed buttons a second time.
		buildProxyPanel();
		buildFeedChoicePanel();
		buildBASPanel();
		buildRatesPanel();
		
		rv.setLayout(new BoxLayout(rv, BoxLayout.Y_AXIS ));
		rv.add(proxyPanel);
		rv.add(feedChoicePanel);
		rv.add(basPanel);
		rv.add(ratesPanel);
		
		return rv;
	}
	
	private AdvancedPanel getAdvancedPanel() {
		advancedPanel = new AdvancedPanel();
		return advancedPanel;
	}

	private void nameComponents() {
		httpProxyHost.setName( "ProxyHostText" );
		httpProxyPort.setName( "ProxyPortText" );
		customJmsHostTxtField.setName( "OverrideHostText" );

	}

	/**
	 * Returns the `JMSConfig` name of the selected feed button, or null if no feed is selected.
	 * That value is stored as the connect mode on save.
	 */
	protected String getSelectedFeed() {
		for (FeedRadioButton feedRadioButton : feedConnections.values()) {
			if (feedRadioButton.isSelected()) {
				return feedRadioButton.jmsConfig.getName();
			}
		}
		return null;
	}

	/**
	 * Reloads the stored preferences on every show, so edits left over from a cancelled session
	 * are discarded before the dialog appears again.
	 */
	public void show() {
		loadConnPreferences();
		
		setLocationRelativeTo( getParent() );
		super.show();
	}

	/**
	 * Ticking the checkbox makes the URL field editable and enabled, and unticking makes it
	 * neither.
	 */
	private void buildBASPanel() {
		Color bg = basPanel.getBackground();
		// Only one row is added, so the second row of this two-row grid stays empty.
		basPanel.setLayout(new GridLayout(2,1));
		basPanel.setBorder(
				BorderFactory.createTitledBorder(" BAS URL Override"));

		basOverride.setBackground(bg);
		basOverride.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				basTxtField.setEditable(checkBox.isSelected());
				basTxtField.setEnabled(checkBox.isSelected());
				
			}});

		JPanel overridePanel = new JPanel();
		overridePanel.setLayout(new BoxLayout(overridePanel, BoxLayout.X_AXIS));
		overridePanel.add(basOverride);
		overridePanel.add(basTxtField);
		basPanel.add(overridePanel);

	}

	private void buildRatesPanel() {
		Color bg = ratesPanel.getBackground();
		
		ratesPanel.setLayout(new GridLayout(2,1));
		ratesPanel.setBorder(
				BorderFactory.createTitledBorder(" Rates Settings "));

		ratesPacEnabled.setBackground(bg);
		ratesPacEnabled.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				ratesPacUrlField.setEditable(checkBox.isSelected());
				ratesPacUrlField.setEnabled(checkBox.isSelected());
			}});

		JPanel ratesSettingPanel = new JPanel();
		ratesSettingPanel.setLayout( new BoxLayout( ratesSettingPanel, BoxLayout.X_AXIS ) );
		ratesSettingPanel.add( ratesPacEnabled );
		ratesSettingPanel.add( ratesPacUrlField );
		ratesPanel.add( ratesSettingPanel );
	}

	private void buildProxyPanel() {
		Color bg = proxyPanel.getBackground();
		defaultProxy.setBackground(bg);
		noProxy.setBackground(bg);
		customProxy.setBackground(bg);
		
		ButtonGroup proxyGroup = new ButtonGroup();
		proxyGroup.add(defaultProxy);
		proxyGroup.add(noProxy);
		proxyGroup.add(customProxy);

		// Selecting the default or no-proxy option moves focus to that button.
		defaultProxy.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (defaultProxy.isSelected()) {
					defaultProxy.grabFocus();
				}
			}
		});

		noProxy.setPreferredSize(itemSize);
		noProxy.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (noProxy.isSelected()) {
					noProxy.grabFocus();
				}
			}
		});

		customProxy.setPreferredSize(itemSize);
		// Both a selection change and a change of the "enabled" property go through
		// `onCustomProxyStateChanged`. Disabling the custom option, for example when a feed
		// without proxy support is picked, therefore also locks the host and port fields.
		customProxy.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				onCustomProxyStateChanged();
			}
		});
		customProxy.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				onCustomProxyStateChanged();
			}
		});
		
		httpProxyHostLabel.setLabelFor(httpProxyHost);
		httpProxyPortLabel.setLabelFor(httpProxyPort);
			
		userNameField = new JFormattedTextField("");
		passwordField = new JPasswordField();
		double p = TableLayout.PREFERRED;
		// The columns alternate 5px gaps with widths of 70, 30, 130, 30 and 40, then a fill
		// column. Rows 9 and 17 are 2px rows that hold the separators, and most other rows take
		// their preferred height.
		double[][] size = {
				{5.0, 70.0, 5.0, 30.0, 5.0, 130.0, 5.0, 30.0, 5.0, 40.0, TableLayout.FILL}, // cols
				{5.0, p, 5.0, p, 5.0, p, 5.0, p, 3.0, 2, 3.0, p, 5.0, p, 5.0, p, 8.0, 2, 5.0 } // rows
		};
		proxyPanel.setLayout(new TableLayout(size));
		proxyPanel.setBorder(BorderFactory.createTitledBorder(" Proxy Settings for SecureConnect "));
		// Constraints are "col1,row1,col2,row2" spans. For example, "3,7, 5,7" gives the host
		// field columns 3 to 5 of row 7, that is 30+5+130 = 165px, and "1,7,r,c" right-aligns the
		// host label and centres it vertically in its cell.
		proxyPanel.add(defaultProxy, "1,1,5,1");
		proxyPanel.add(noProxy, "1,3,5,3");
		proxyPanel.add(customProxy, "1,5,5,5");

		proxyPanel.add(httpProxyHostLabel, "1,7,r,c");
		proxyPanel.add(httpProxyHost, "3,7, 5,7");
		proxyPanel.add(httpProxyPortLabel, "7,7, r,c");
		proxyPanel.add(httpProxyPort, "9,7");
		proxyPanel.add (new JSeparator(), "1,9,9,9");
		proxyPanel.add(new JLabel("Proxy Username:"), "1,13,3,13");
		proxyPanel.add(userNameField, "5,13,7,13");
		proxyPanel.add(new JLabel("Proxy Password:"), "1,15,3,15");
		proxyPanel.add(passwordField, "5,15,7,15");
		proxyPanel.add(new JSeparator(), "1,17,9,17");

	}
	
	/**
	 * The host and port fields are active only when the custom option is both enabled and
	 * selected. Entering that state reloads the saved host and port, so values typed earlier and
	 * then left by switching options are lost.
	 */
	private void onCustomProxyStateChanged() {
		httpProxyHostLabel.setEnabled(customProxy.isEnabled() && customProxy.isSelected());
		httpProxyHost.setEditable(customProxy.isEnabled() && customProxy.isSelected());
		httpProxyPortLabel.setEnabled(customProxy.isEnabled() && customProxy.isSelected());
		httpProxyPort.setEditable(customProxy.isEnabled() && customProxy.isSelected());
		if (customProxy.isEnabled() && customProxy.isSelected()) {
			revertProxyValues();
			httpProxyHost.grabFocus();
		}
	}

	private void buildFeedChoicePanel() {		
		Collection<JMSConfig> feeds = connectionPreferences.getAllFeedConfigs().values();
		// One grid row per feed, plus one more row for the host override.
		feedChoicePanel.setLayout(new GridLayout(feeds.size() + 1 ,1));
		feedChoicePanel.setBorder(BorderFactory.createTitledBorder(" Market Data Server "));
		Color bg = feedChoicePanel.getBackground();
		
		ButtonGroup connectionGroup = new ButtonGroup();

		
		for (JMSConfig feed : feeds) {
			FeedRadioButton feedConnection = new FeedRadioButton(feed);
			connectionGroup.add(feedConnection);
			feedConnection.setBackground(bg);
			feedConnection.setPreferredSize(itemSize);
			// A later feed with the same name replaces the earlier map entry, but both buttons
			// stay in the panel and the button group.
			feedConnections.put(feed.getName(), feedConnection);
			
			// A feed with a non-null disabled reason shows that reason in its label and tooltip
			// and gets no item listener. Selecting it in code therefore does not refill the host
			// field or change the proxy buttons.
			String feedDisabledReason = feed.getFeedDisabled();
			if (feedDisabledReason != null) {
				feedConnection.setEnabled(false);
				feedConnection.setText(feedConnection.getText() + "  (" + feedDisabledReason + ')');
				feedConnection.setToolTipText("Not enabled: " + feedDisabledReason);
			} else {
				feedConnection.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						// Acts only on selection, not on deselection. The host field is refilled
						// only while the override box is unticked, so a custom host the user typed
						// is kept.
						if (((JRadioButton) e.getSource()).isSelected()) {
							FeedRadioButton feedRadioButton = (FeedRadioButton) e.getSource();
							feedRadioButton.grabFocus();
							if (!hostOverride.isSelected()) {
								resetCustomJmsHostTxtField(feedRadioButton);
							}
							setProxyConfigEntryFieldsEnabled(feedRadioButton.jmsConfig.isSupportsProxy());
						}
					}
				});
			}

			feedChoicePanel.add(feedConnection);
		}
		
		hostOverride.setBackground(bg);

		JPanel customJmsPanel = new JPanel();
		customJmsPanel.setLayout(new BoxLayout(customJmsPanel, BoxLayout.X_AXIS));
		customJmsPanel.add(hostOverride);
		// Unticking the override puts back the selected feed's host and port, found by matching
		// button models. If no feed is selected, the model is null, nothing matches and the text
		// is left as it is.
		hostOverride.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				customJmsHostTxtField.setEditable(hostOverride.isSelected());
				if (!hostOverride.isSelected()) {
					ButtonModel bm = connectionGroup.getSelection();
					for (Enumeration<AbstractButton> elements = connectionGroup.getElements(); elements.hasMoreElements();) {
						FeedRadioButton feedRadioButton = (FeedRadioButton) elements.nextElement();
						if (feedRadioButton.getModel() == bm) {
							resetCustomJmsHostTxtField(feedRadioButton);
							break;
						}
					}
				} else {
					customJmsHostTxtField.grabFocus();
				}
			}
		});
		customJmsHostTxtField.setPreferredSize(new Dimension(200, 20));
		customJmsPanel.add(customJmsHostTxtField);
		feedChoicePanel.add(customJmsPanel);

	}

	/**
	 * Writes the text as "host:port". For example, host `mkt1` with port 61616 gives `mkt1:61616`.
	 */
	private void resetCustomJmsHostTxtField(
			FeedRadioButton feedRadioButton) {
		customJmsHostTxtField.setText(
				feedRadioButton.jmsConfig.getHost()
				+ ":" + feedRadioButton.jmsConfig.getPort());
	}

	private void setProxyConfigEntryFieldsEnabled(boolean proxyAware) {

		// Disabling the custom proxy radio button fires its "enabled" listener, which makes the
		// host and port fields read-only as well.
		for(JComponent component: proxyConfigEntryFields) {
			component.setEnabled(proxyAware);
		}
	}
	
	private void buildConfirmPanel() {
		confirmPanel.setLayout(new FlowLayout( FlowLayout.CENTER, 30, 8 ));
		Dimension bps = new Dimension( 80, 20 );
		submitButton.setText("OK");
		submitButton.setPreferredSize(bps);
		confirmPanel.add( submitButton );
		resetButton.setPreferredSize(bps);
		confirmPanel.add(resetButton);
		cancelButton.setPreferredSize(bps);
		confirmPanel.add( cancelButton );
		confirmPanel.setPreferredSize(new Dimension(360, 40));

		// Reset reloads the stored preferences and drops all unsaved edits without closing the
		// dialog.
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadConnPreferences();
			}
		});
		
		// Enter acts as OK and Escape as Cancel.
		initButton(submitButton, KeyEvent.VK_ENTER, submitAction);
		initButton(cancelButton, KeyEvent.VK_ESCAPE, cancelAction);
	}

	protected void initButton( JButton button, int key, ActionListener l )
	{
		initButton( button, key, l, null );
	}

	/**
	 * A null `name` keeps the button's current text. `WHEN_IN_FOCUSED_WINDOW` makes the key work
	 * whichever component in the dialog has focus.
	 */
	protected void initButton( JButton button, int key, ActionListener l, String name )
	{
		button.addActionListener( l );
		if( name != null ) button.setText( name );
		button.registerKeyboardAction( l, KeyStroke.getKeyStroke( key, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
	}

	/**
	 * Saves first and then hides the dialog. The dialog is only hidden, not disposed, so it can be
	 * shown again.
	 */
	public void submitPerformed( ActionEvent e ) {
		saveConnPreferences();
		cancelPerformed();
	}
	
	/**
	 * The label comes from the feed description, and `jmsConfig` is read by the listeners to get
	 * the host, port, name and proxy support.
	 */
	protected class FeedRadioButton extends JRadioButton {
		JMSConfig jmsConfig;
		public FeedRadioButton(JMSConfig jmsConfig) {
			super(jmsConfig.getDescription());
			this.jmsConfig = jmsConfig;
		}
	}

	/**
	 * Only hides the dialog. Disposal happens when the parent window closes.
	 */
	public void cancelPerformed() {
		logger.info( ">>> Closing the dialog.." );

		setVisible( false );
	}

	public void dispose() {
		logger.info( "Disposing..." );
		super.dispose();
	}

	/**
	 * Proxy type codes are 2 for custom (with host and port), 1 for none and 0 for default. A
	 * selected option counts only if it is also enabled. When the current feed has disabled all
	 * three, the last branch stores type 1 with an empty host and port.
	 */
	public void saveConnPreferences() {
		connectionPreferences.setConnectMode( getSelectedFeed() );
		if (customProxy.isSelected() && customProxy.isEnabled()) {
			connectionPreferences.setProxyType((byte) 2, httpProxyHost.getText(),
					httpProxyPort.getText());
		} else if (noProxy.isSelected() && noProxy.isEnabled()) {
			connectionPreferences.setProxyType((byte) 1);
		} else if (defaultProxy.isSelected() && defaultProxy.isEnabled()) {
			connectionPreferences.setProxyType((byte) 0);
		} else { // defaults
			connectionPreferences.setProxyType((byte) 1, "", "");
		}
		connectionPreferences.setHostOverride( hostOverride.isSelected(), customJmsHostTxtField.getText() );
		connectionPreferences.setBasOverride( basOverride.isSelected(), basTxtField.getText() );
		connectionPreferences.setRatesPacFileUrl( ratesPacEnabled.isSelected(), ratesPacUrlField.getText() );
		saveUserProxyCredential();
	}

	/**
	 * Reads from a mix of sources: the proxy type comes from `JMSConfig.getProxyConfig()`, while
	 * the host and port shown come from `connectionPreferences`. Types 1 and 0 blank the host and
	 * set the port to "0".
	 */
	public void loadConnPreferences(){
		// Proxy Settings
		httpProxyHost.setEditable(false);
		httpProxyPort.setEditable(false);
		httpProxyHost.setText(connectionPreferences.displayProxyHost());
		httpProxyPort.setText(connectionPreferences.displayProxyPort());
		switch( JMSConfig.getProxyConfig().getType() ) {
			case 1:
				noProxy.setSelected( true );
				httpProxyHost.setText("");
				httpProxyPort.setText("0");
				break;
			case 2:
				// Selecting custom fires `onCustomProxyStateChanged`. If the button is enabled,
				// that reloads the saved host and port and moves focus to the host field, and the
				// lines after this make both fields editable.
				customProxy.setSelected( true );
				httpProxyHost.setEditable(true);
				httpProxyPort.setEditable(true);

				break;
			default: defaultProxy.setSelected( true );
				httpProxyHost.setText("");
				httpProxyPort.setText("0");
				break;
		}

		// Host override
		hostOverride.setSelected( connectionPreferences.getShouldOverrideHost() );
		customJmsHostTxtField.setEditable( hostOverride.isSelected() );
		customJmsHostTxtField.setText(connectionPreferences.displayHostAndPort());

		// Feed Radio buttons
		feedConnections.values().iterator().next().setSelected(true);
		
		for (Map.Entry<String, FeedRadioButton> connectOption: feedConnections.entrySet()) {
			if (connectOption.getKey().equals(connectionPreferences.getConnectMode())) {
				connectOption.getValue().setSelected(true);
				break;
			}
		}
		
		
		basOverride.setSelected( connectionPreferences.shouldOverrideBAS() );
		basTxtField.setEditable( basOverride.isSelected() );
		basTxtField.setText( connectionPreferences.getBASUrlOverride() );
		
		ratesPacEnabled.setSelected( connectionPreferences.isRatesPacUrlEnabled() );
		ratesPacUrlField.setEditable( ratesPacEnabled.isSelected() );
		ratesPacUrlField.setText( connectionPreferences.getRatesPacUrl() );
		
		loadUserProxyCredentialFromPreferences();
	}
	
	/**
	 * Shown in plain text fields: the user name as is, and the password inside a masked field.
	 */
	private void loadUserProxyCredentialFromPreferences() {
		userNameField.setText(connectionPreferences.getProxyAuthenticatorUser());
		passwordField.setText(connectionPreferences.getProxyAuthenticatorPassword());		
	}

	private void saveUserProxyCredential() {
		connectionPreferences.setProxyAuthenticatorUser(userNameField.getText());
		// `getPassword` returns a char array, which is turned into a String before it is stored.
		connectionPreferences.setProxyAuthenticatorPassword(String.valueOf(passwordField.getPassword()));
	}

	/**
	 * Copies the stored proxy host and port back into the fields, undoing anything typed.
	 */
	protected void revertProxyValues() {
		httpProxyHost.setText(connectionPreferences.displayProxyHost());
		httpProxyPort.setText(connectionPreferences.displayProxyPort());
	}
	
	/**
	 * Holds the Advanced tab's single button, which helps the user send connection logs to
	 * support.
	 */
	private class AdvancedPanel extends JPanel {
		
		private AdvancedPanel() {
			super(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
			add(createSupportLogsEmailComponent());
		}
		
		
		
		protected JComponent createSupportLogsEmailComponent() {
			final Component parent = getParent();
			return new GFIButton(new AbstractAction("Email support with connection logs.") {
				private static final long serialVersionUID = -8373690694217398275L;

				public void actionPerformed(ActionEvent e) {
					try {
						// Nothing happens unless the user picks OK in the confirmation, which uses
						// the theme's label and icon.
						if (JOptionPane.showConfirmDialog(parent,
								"Will now open an email client and the " + theme.getSystemLabel() + " logs directory.\n" +
								"Please drag today's logs to the support email to attach them and send it to support.",
								"Email Support",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
								theme.getIcon())
								== JOptionPane.OK_OPTION) {

							// Opens the log folder so that log files can be dragged into the mail
							// the next call opens.
							Desktop.getDesktop().open(new File(BasicResourceManager.INSTANCE.getLogFolder()));
							// Builds a mailto URI to the theme's support address. The system label
							// is URL-encoded into the subject, and "%20" encodes the spaces in the
							// fixed subject suffix and body.
							Desktop.getDesktop().mail(new URI("mailto:"+theme.getSupportInfo().getSupportEmail()+"?subject="
									+ URLEncoder.encode(theme.getSystemLabel(), "UTF-8")
									+ "%20Connection%20Logs"
									+ "&body=Attached%20are%20my%20connection%20logs."));
						}
					} catch (Exception ex) {
						// Any failure, such as a desktop action being unsupported or a malformed
						// URI, is rethrown unchecked out of the action handler.
						throw new RuntimeException(ex);
					}
				}});
		}
	}
	
	
}
