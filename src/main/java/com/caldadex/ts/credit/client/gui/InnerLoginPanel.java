/*
 * Builds the Swing component tree for the login screen. A VistaPanel body holds a theme logo
 * header, a centre area with username, password and auto-login fields on the left and theme
 * support contacts on the right, Login/Exit/Reset buttons, and a footer whose status bar switches
 * between progress and error text. The inner panel constructors assign the outer class's protected
 * fields, so those fields are set only once LoginPanelBody has been built. Every button, link and
 * checkbox reports to the one ActionListener passed in. Pressing the mouse on the header with
 * Shift, Control and Alt held toggles a debug mode and shows a font-settings panel, which a custom
 * LayoutManager arranges.
 */
package com.caldadex.ts.credit.client.gui;

import com.caldadex.ts.credit.client.autodeploy.common.ClientResourceManager;
import com.caldadex.ts.credit.theme.SupportInformation;
import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.StringUtils;
import com.caldadex.ts.ui.SwingUtils;
import com.caldadex.ts.ui.controls.AlignedRowLayout;
import com.caldadex.ts.ui.controls.ClippableLayout;
import com.caldadex.ts.ui.controls.GFICheckBox;
import com.caldadex.ts.ui.controls.GFILabel;
import com.caldadex.ts.ui.controls.HyperlinkLabel;
import com.caldadex.ts.ui.controls.InputField;
import com.caldadex.ts.ui.controls.InputFieldListener;
import com.caldadex.ts.ui.controls.InputPanel;
import com.caldadex.ts.ui.controls.InsetBorderLayout;
import com.caldadex.ts.ui.controls.VistaButton;
import com.caldadex.ts.ui.controls.VistaPanel;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the main Panel for loading the login or connection properties change
 *
 */
public class InnerLoginPanel extends JPanel {
	private static final Logger logger = LoggerFactory.getLogger(InnerLoginPanel.class);

	/**
	 * Shared near-white background given to most child panels, labels and text areas, so the
	 * nested panels blend into one surface.
	 */
	protected static final Color INTERIOR = new Color(253, 253, 253);
	protected String version;
	protected ActionListener actionListener;
	/**
	 * Public so callers can switch the status card; it is copied from the FooterPanel while
	 * LoginPanelBody is being built.
	 */
	public StatusBarPanel statusBarPanel;

	protected JPanel progressPanel;
	protected GFILabel statusLabel;
	protected ILTextField userNameField;
	protected JPasswordField passwordField;
	protected HyperlinkLabel connSettingsLink;
	protected HyperlinkLabel emailSupport1;
	protected HyperlinkLabel emailSupport2;
	protected HyperlinkLabel emailSupport3;
	protected LoginPanelBody loginPanelBody;
	protected VistaButton loginButton;
	protected VistaButton exitButton;
	protected GFICheckBox autoLoginCheck;
	protected GFICheckBox autoLaunchCheck;
	/**
	 * Public so callers can write error messages; its setText is overridden in StatusBarPanel to
	 * defer the update and scroll back to the top.
	 */
	public JTextComponent errorText;
	protected JProgressBar progressBar;
	protected VistaButton forgotPasswordButton;
	/**
	 * Supplies the theme (logo, banner, support info), the login-info flag and the settings table
	 * that the debug toggle reads and writes.
	 */
	protected AbstractLoginPanel parentPanel;

	public InnerLoginPanel(ActionListener al, AbstractLoginPanel paraPanel, String ver) {
		this.version = ver;
		this.parentPanel = paraPanel;
		setLayout(new InsetBorderLayout(10, 10, 10, 10, false));

		// LoginPanelBody's constructor creates the fields, links and buttons and stores them in
		// this object's fields, so it has to run before nameComponents.
		loginPanelBody = new LoginPanelBody(al);
		add(loginPanelBody, "Center");
		// Called last because it dereferences fields that are null until the body's child panels
		// exist; calling it earlier would throw a NullPointerException.
		nameComponents();
	}

	/**
	 * Names the components on this panel.
	 */
	private void nameComponents() {
		setName("LoginPanel");
		userNameField.setName("username");
		passwordField.setName("password");
		autoLoginCheck.setName("Auto-login on this PC");
		autoLaunchCheck.setName("Auto-Launch on Windows startup");
		connSettingsLink.setName("Connection Settings");

	}

	/** Paints only the children of this panel. */
	public void paint(Graphics g) {
		// Skips this panel's own background and border painting, so only the children are drawn
		// over whatever lies behind.
		super.paintChildren(g);
	}

	// ------------------- LoginPanelBody -----------------------------
	/**
	 * A VistaPanel containing the applications header, work area, button area,
	 * and footer.
	 */
	protected class LoginPanelBody extends VistaPanel {
		public LoginPanelBody(ActionListener al) {
			// Stored first because each child panel built below reads actionListener when it
			// registers its controls.
			actionListener = al;

			// The links are created before the centre area because RightWorkPanel adds
			// connSettingsLink and fills emailSupport1, and the banner may fill emailSupport3.
			connSettingsLink = new HyperlinkLabel("Connection Settings");
			connSettingsLink.addActionListener(actionListener);
			emailSupport1 = new HyperlinkLabel();
			emailSupport2 = new HyperlinkLabel();
			emailSupport3 = new HyperlinkLabel();

			setBackground(INTERIOR);

			setHeaderArea(new HeaderIconPanel());
			setCenterArea(new CenterWorkPanel());
			setBottomArea(new BottomWorkPanel());
			setButtonArea(new ButtonListPanel());
			FooterPanel footerPanel = new FooterPanel();
			// Copies the footer's status bar into the outer field, so callers can reach it without
			// walking the component tree.
			statusBarPanel = footerPanel.getStatusBarPanel();
			setFooterArea(footerPanel);

			// Banner area: themed support text if the theme overrides it, otherwise the text image
			if ((Boolean.TRUE.equals(parentPanel.getTheme().getLoginConfig().isOverrideBannerArea()))
							&& (!parentPanel.getTheme().getSupportInfo().getSupportTip3().isEmpty())) {
				JComponent container = new JPanel();
				BoxLayout layout = new BoxLayout(container, BoxLayout.Y_AXIS);
				container.setLayout(layout);
				container.setBackground(INTERIOR);

				// in case messages has more than one line, create labels for text lines and an email label to last line if present
				String message = parentPanel.getTheme().getSupportInfo().getSupportTip3();
				// Only "\r\n" separates lines. A message without it is shown as a single line.
				String[] pieces = message.split("\r\n");
				// Guards the case where the message holds only separators: "\r\n".split("\r\n")
				// drops the trailing empty strings and returns no pieces, so nothing is added.
				if (pieces.length > 0) {
					for (int i = 0; i < pieces.length; i++) {
						JLabel label = new JLabel(pieces[i]);
						label.setBackground(INTERIOR);
						label.setFont(getFont());
						JComponent panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
						panel.setBackground(INTERIOR);
						panel.add(label);
						// Only the last line gets the business email link, and only when a second
						// support email is set. For "Call us\r\nor write to" the link follows "or
						// write to".
						if (i == pieces.length - 1 && !parentPanel.getTheme()
										.getSupportInfo()
										.getSupportEmail2()
										.isEmpty()) {
							JLabel t3 = buildBusinessEmail(parentPanel.getTheme().getSupportInfo(), actionListener, emailSupport3);
							t3.setBackground(INTERIOR);
							panel.add(t3);
						}

						// The Float overload is the Object-constraints add, which appends the row;
						// BoxLayout stacks the rows top to bottom in split order.
						container.add(panel, 0.0F);
					}// for
				}// if lines >
				container.setBorder(BorderFactory.createEmptyBorder());
				setBannerArea(container);
			}
			else
				setBannerArea(new JLabel(new ImageIcon(ClientResourceManager.class
								.getResource("/resources/images/login/" + parentPanel.getTheme()
												.getTextImageName()))));
		}// constructor

		private void registerKeyEvent(JComponent jc, int key) {
			// WHEN_IN_FOCUSED_WINDOW makes the key fire the shared listener whenever the window
			// has focus, even if the component itself does not.
			jc.registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(key, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		// ------------------- ButtonListPanel -----------------------------
		private class ButtonListPanel extends JPanel {
			public ButtonListPanel() {
				// ClippableLayout and its "a" constraint are used as they stand; all three buttons
				// are added with the same constraint.
				setLayout(new ClippableLayout(0, 2, 4));
				loginButton = new VistaButton("Login", actionListener, 1);
				loginButton.setAlignmentX(0.0F);
				exitButton = new VistaButton("Exit", actionListener, 1);
				forgotPasswordButton = new VistaButton("Reset", actionListener, 1);
				// Only Login gets a keystroke, so Enter anywhere in the window triggers a login
				// through the shared listener.
				registerKeyEvent(loginButton, KeyEvent.VK_ENTER);
				add(loginButton, "a");
				add(exitButton, "a");
				add(forgotPasswordButton, "a");
			}
		}//ButtonListPanel
	}//LoginPanelBody

	// ------------------- FooterPanel -----------------------------
	/**
	 * The Footer Panel
	 */
	protected class FooterPanel extends JPanel {
		private final StatusBarPanel statusBarPanel;

		public FooterPanel() {
			// Stacks the reset hint vertically above the status bar.
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

			JTextArea textArea = new JTextArea("Forgot your Password? Use \"Reset\" button to create a new password (requires a valid email address on file for your account).");
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.setBackground(INTERIOR);
			textArea.setFont(FontCache.getArialFont(FontCache.FACE_LABEL));
			textArea.setEditable(false);
			// The 10-pixel bottom inset separates the hint from the status bar below it.
			textArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

			add(textArea);
			add(statusBarPanel = new StatusBarPanel());
		}

		public StatusBarPanel getStatusBarPanel() {
			return statusBarPanel;
		}
	}// FooterPanel

	// ------------------- StatusBarPanel -----------------------------
	/**
	 * The StatusBarPanel displays dynamic messgages, progress, etc.
	 */
	public class StatusBarPanel extends JPanel {
		/**
		 * Holds two cards: progressPanel, named "progressPanel", and the error scroll pane,
		 * registered under errorText's name "errorText".
		 */
		CardLayout statusLayout = new CardLayout();

		protected JScrollPane errorPane;

		public StatusBarPanel() {
			setOpaque(true);
			setBackground(java.awt.Color.red);
			setLayout(statusLayout);

			// Progress Bar
			statusLabel = new GFILabel(" ");
			statusLabel.setVerticalAlignment(SwingConstants.CENTER);
			statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

			progressBar = new JProgressBar();
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			// Starts hidden at zero; the label above shows status text and the bar is shown only
			// when progress is reported.
			progressBar.setVisible(false);

			progressPanel = new JPanel(new BorderLayout());
			progressPanel.setName("progressPanel");
			progressPanel.setBackground(INTERIOR);
			progressPanel.add(statusLabel);
			progressPanel.add(progressBar, BorderLayout.SOUTH);
			add(progressPanel, progressPanel.getName());

			JTextArea tc = new JTextArea() {
				public void setText(String t) {
					// The text change and the caret reset are wrapped together and passed to
					// GUIUtils.runInGUIThread, so callers can set the message from any thread.
					Runnable r = new Runnable() {
						public void run() {
							superSetText(t);
							// Moving the caret to 0 scrolls the enclosing pane back to the first
							// line of a long message.
							setCaretPosition(0);
						}
					};

					GUIUtils.runInGUIThread(r);
				}

				// Needed because super inside the anonymous Runnable would refer to the Runnable's
				// superclass, not JTextArea.
				private void superSetText(String text) {
					super.setText(text);
				}
			};

			tc.setRows(4);
			tc.setLineWrap(true);
			tc.setWrapStyleWord(true);
			tc.setBackground(INTERIOR);
			errorText = tc;
			errorText.setFont(FontCache.getArialFont(FontCache.FACE_LABEL));
			errorText.setForeground(Color.red);
			errorText.setName("errorText");
			errorText.setEditable(false);

			errorPane = new JScrollPane(errorText);
			errorPane.setBorder(null);

			// The pane is registered under errorText's name, so showComponent(errorText) brings up
			// the whole scroll pane.
			add(errorPane, errorText.getName());
		}// constructor

		/**
		 * Switches cards by the component's name, so c must be progressPanel or errorText. Passing
		 * errorPane, or any component with an unregistered name, does not match a card.
		 */
		public void showComponent(Component c) {
			statusLayout.show(this, c.getName());
		}

	}// StatusBarPane

	// ------------------- WorkPanel -----------------------------
	// This is the main work area, with two panels, left and right

	private class LeftWorkPanel extends JPanel {
		public LeftWorkPanel() {
			setLayout(new AlignedRowLayout(12, 12, false));
			setBackground(INTERIOR);

			JLabel ul = new GFILabel("Username:");
			JLabel pl = new GFILabel("Password:");
			// Both inputs are 17 columns wide, and the password field takes the username font, so
			// the two line up.
			userNameField = new ILTextField(17);

			passwordField = new JPasswordField(17) {
				protected void paintBorder(Graphics g) {
					SwingUtils.forceAntiAliasing(g);
					super.paintBorder(g);
				}
			};

			passwordField.setFont(userNameField.getFont());

			autoLoginCheck = createCheckBox("Auto-login on this PC", ul.getFont(), ul.getForeground());
			autoLaunchCheck = createCheckBox("Auto-Launch on Windows startup", ul.getFont(), ul.getForeground());

			// The row keys run 0 to 7 on the "L" side; blank labels in rows 2 and 5 add vertical
			// space between the groups.
			add(ul, "0L");
			add(userNameField, "1L");
			add(new GFILabel(" "), "2L");
			add(pl, "3L");
			add(passwordField, "4L");
			add(new GFILabel(" "), "5L");
			add(autoLoginCheck, "6L");
			add(autoLaunchCheck, "7L");

			setBorder(BorderFactory.createEmptyBorder());
			// When the parent already has saved login info, both options are forced on and hidden,
			// so the user cannot untick them on this screen.
			if (InnerLoginPanel.this != null && InnerLoginPanel.this.parentPanel != null && InnerLoginPanel.this.parentPanel.isLoginInfoSet()) {
				autoLoginCheck.setSelected(true);
				autoLaunchCheck.setSelected(true);
				logger.info("setting default value of auto login and check to true autoLaunchCheck={}, autoLaunchCheck={}",  
								Boolean.valueOf(autoLaunchCheck.isSelected()), Boolean.valueOf(autoLaunchCheck.isSelected()));
				autoLaunchCheck.setVisible(false);
				autoLoginCheck.setVisible(false);
			} else if (AbstractLoginPanel.LOGIN_CB_RESET_SHOW) {
				logger.info("isLoginInfoSet() is false setting checkboxes to be visible");
				autoLaunchCheck.setVisible(true);
				autoLaunchCheck.setSelected(true);
				autoLoginCheck.setVisible(true);
				autoLoginCheck.setSelected(true);				
			}
		}

		private GFICheckBox createCheckBox(String name, Font font, Color fg) {
			GFICheckBox checkBox = new GFICheckBox(name);
			// getBackground() is this panel's INTERIOR colour, set before the boxes are created,
			// so the checkboxes blend into the panel.
			checkBox.setBackground(getBackground());
			checkBox.setFont(font);
			checkBox.setForeground(fg);
			checkBox.addActionListener(actionListener);
			return checkBox;
		}
	}//LeftWorkPanel

	private class RightWorkPanel extends JPanel {
		public RightWorkPanel() {
			setLayout(new AlignedRowLayout(12, 12, false));
			setBackground(INTERIOR);
			SupportInformation supportInfo = parentPanel.getTheme().getSupportInfo();
			JLabel t1 = buildTechnicalEmail(supportInfo, actionListener, emailSupport1);
			t1.setBackground(INTERIOR);
			int ind = 0;
			// ind counts rows. Region label and phone share one index with "L" and "R" keys, and
			// ind advances only after the phone is added.
			add(new GFILabel(parentPanel.getTheme().getLoginConfig().getLoginTitle()), ((ind++) + "L"));

			// Each region row appears only when its region name is non-empty. With only the
			// Americas set, the rows are: title 0, Americas 1, blank 2, email 3, blank 4, version
			// 5, blank 6, link 7.
			if (supportInfo.getAmericasRegion() != null && !supportInfo.getAmericasRegion().isEmpty()) {
				add(new GFILabel(supportInfo.getAmericasRegion() + "    "), ind + "L");
				add(new GFILabel(supportInfo.getAmericasPhone()), ((ind++) + "R"));
			}
			if (supportInfo.getEuropeanRegion() != null && !supportInfo.getEuropeanRegion().isEmpty()) {
				add(new GFILabel(supportInfo.getEuropeanRegion() + "    "), (ind + "L"));
				add(new GFILabel(supportInfo.getEuropePhone()), (ind++ + "R"));
			}
			if (supportInfo.getAsiaRegion() != null && !supportInfo.getAsiaRegion().isEmpty()) {
				add(new GFILabel(supportInfo.getAsiaRegion() + "    "), (ind + "L"));
				add(new GFILabel(supportInfo.getAsiaPhone()), (ind++ + "R"));
			}
			add(new GFILabel(" "), ((ind++) + "L"));
			add(t1, ((ind++) + "L"));
			add(new GFILabel(" "), ((ind++) + "L"));
			// With no version the row is skipped, and the rows below move up one index.
			if (version != null)
				add(new GFILabel("Version " + version), ((ind++) + "L"));
			add(new GFILabel(" "), ((ind++) + "L"));
			add(connSettingsLink, ((ind++) + "L"));

			setBorder(BorderFactory.createEmptyBorder());
		}// constructor 
	}//RightWorkPanel

	private class CenterWorkPanel extends JPanel {
		public CenterWorkPanel() {
			setLayout(new BorderLayout());
			setBackground(INTERIOR);

			// The credentials sit at the left edge and the support contacts at the right edge,
			// each at its preferred width.
			add(new LeftWorkPanel(), BorderLayout.WEST);
			add(new RightWorkPanel(), BorderLayout.EAST);
		}
	}//CenterWorkPanel

	private class BottomWorkPanel extends JPanel {
		public BottomWorkPanel() {
		}
	}//BottomWorkPanel  

	// ------------------- HeaderIconPanel -----------------------------
	/**
	 * The Header Icon Panel
	 */
	private class HeaderIconPanel extends InputPanel {
		ImageIcon ico;
		SystemConfigPanel sys;
		String msg;

		public HeaderIconPanel() { 
			setLayout(new BorderLayout());
			// msg stays null until the debug toggle sets it; while it is null, paint draws only
			// the children.
			msg = null;
			try { 
				logger.info(" find logo: " + parentPanel.getTheme().getLogoImageName());
				java.net.URL resource = ClientResourceManager.class.getResource("/resources/images/login/"
						+ parentPanel.getTheme().getLogoImageName());
				logger.info(" URL : " + resource);
				// If the lookup or the icon creation throws, the warning is logged, ico stays
				// null, and the label below shows no image.
				ico = new ImageIcon(resource);

			} catch (Exception ex) {
				logger.warn("Cannot find logo: " + parentPanel.getTheme().getLogoImageName(), ex);
			}
			sys = new SystemConfigPanel();

			add(new JLabel(ico), "Center");
			add(sys, "South");
		}

		public void mousePressed(MouseEvent e) {
			if (e.isShiftDown() && e.isControlDown() & e.isAltDown()) {
				// The new mode is the inverse of the current one: it turns on when the settings
				// hold no "wrappedTable.debug" key and off when they do.
				boolean isDebugMode = !parentPanel.getLoginAndConnectionSettings().containsKey("wrappedTable.debug");
				enableDebugMode(isDebugMode);
				msg = "Play Mode " + ((isDebugMode) ? "ON" : "OFF");
				// The font-settings panel is visible only while debug mode is on.
				sys.setVisible(isDebugMode);
				repaint();
			}
		}

		public void paint(Graphics g) {
			super.paint(g);

			if (msg != null) {
				SwingUtils.forceAntiAliasing(g);
				Graphics2D g2 = (Graphics2D) g;

				Font ref = FontCache.getArialFont(FontCache.FACE_TITLE);
				// The overlay always uses a 36-point derivation of the title face, whatever the
				// base size is.
				g2.setFont(ref.deriveFont(36.0F));
				FontMetrics fm = g2.getFontMetrics();

				int a = 12; // Corner arc size
				int m = 4; // Margin of box
				int w = fm.stringWidth(msg);
				int h = fm.getHeight();
				// Centres the text horizontally and within the icon's height, or within the
				// panel's height if there is no icon. With width 400, text 200, icon 80 and text
				// height 40: x=100, y=20.
				int x = (getSize().width - w) / 2;
				int y = (((ico != null) ? ico.getIconHeight() : getSize().height) - h) / 2;

				// fill rounded rectangle
				g2.setColor(new Color(230, 230, 230, 210));
				// The box extends m past the text on each side and m/2 above it. For the example
				// above it spans 96,18 and is 208 wide, 44 high.
				g2.fillRoundRect(x - m, y - m / 2, w + m * 2, h + m, a, a);

				// draw string
				g2.setColor(new Color(255, 80, 80, 180));
				// drawString takes a baseline, so the ascent is added to the top of the text.
				g2.drawString(msg, x, y + fm.getAscent());

				SwingUtils.forceAntiAliasing(g, false);

			}
		}
	}//HeaderIconPanel  

	private void enableDebugMode(boolean isDebugMode) {
		// On, the key is set to "T"; off, it is set to null. The parent is then told, so its own
		// debug handling follows.
		String debugMode = isDebugMode ? "T" : null;
		parentPanel.getLoginAndConnectionSettings().setProperty("wrappedTable.debug", debugMode);
		parentPanel.enableDebugMode(isDebugMode);
	}

	// ------------------- SystemConfigPanel -----------------------------
	private class SystemConfigPanel extends InputPanel implements InputFieldListener {
		GFILabel hdr;
		InputField fam;
		InputField siz;
		public SystemConfigPanel() {
			setLayout(new SystemConfigLayout());
			// Hidden until mousePressed turns debug mode on.
			setVisible(false);
			setOpaque(true);
			setBackground(Color.white);

			hdr = new GFILabel("Customizable System Parameters:");
			hdr.setFont(FontCache.getArialFont(FontCache.FACE_SCRIPT));

			fam = new InputField("Font Family: ", 12, 0, StringUtils.INPUT_STRING, this);
			siz = new InputField("Base Pt Size: ", 8, 0, StringUtils.INPUT_INTEGER, this);
			// Both fields start from the current base font name and base size.
			fam.setText(FontCache.getArialFonts().getBaseFontName());
			siz.setText(String.valueOf(FontCache.FACE_BASE));

			add(hdr, "header");
			add(fam, "field");
			add(siz, "field");
		}

		public int inputChanged(Object source, int eventType, int keyCode, String currentInput, int caretPosition) {
			switch (eventType)
			{
			default :
				break;
			}
			// Every event type falls to the default branch, so this returns 0 for all input.
			return 0;
		}

		public void actionPerformed(ActionEvent e) {
			try
			{
				// Applies both values together. A size that is not an integer makes parseInt
				// throw, and the font stays as it was.
				FontCache.getArialFonts().setBaseFont(fam.getText(), Integer.parseInt(siz.getText()));

			} catch (NumberFormatException e1) {
			}
		}
	}//SystemConfigPanel

	// ------------------- SystemConfigLayout -----------------------------
	private class SystemConfigLayout implements LayoutManager {
		private int margin = 10;
		private int delta = 5;
		/**
		 * Index of the widest InputField, or -1 if there is none. This and maxWid are set in
		 * preferredLayoutSize and read in layoutContainer, so a size query must run before layout.
		 */
		private int widest;
		private int maxWid;
		private ArrayList fields = new ArrayList();
		private Component header;

		public SystemConfigLayout() {
		}

		/**
		 * Registers a component as the "header" or as a "field".
		 * <p>
		 * @param name the constraint, "header" or "field"
		 * @param comp the component to lay out
		 */
		public void addLayoutComponent(String name, Component comp) {
			// Matching ignores case. Components added with any other constraint are not recorded
			// and so never positioned.
			if (name.toLowerCase().equals("header"))
				header = comp;
			else if (name.toLowerCase().equals("field"))
				fields.add(comp);
		}

		public void layoutContainer(Container par) {
			int w = par.getSize().width;
			int h = par.getSize().height;
			int y = margin;

			// Layout header, centered at top of container:
			//
			// +----------------------------+
			// |            Header          |
			// +-                          -+
			// |                            |
			// +----------------------------+
			GUIUtils.setBounds(header, (w - GUIUtils.getWidth(header)) / 2, y);
			// One margin separates the header from the first field.
			y += margin + GUIUtils.getHeight(header);

			// Lay out fields, all "dangling" from the right side:
			//
			// +----------------------------+
			// |   Arbitrary Label: [...  ] |
			// |          Small Label: [  ] |
			// |         Longer Label: [  ] |
			// +----------------------------+
			// 
			int xw = (w - maxWid) / 2; // Controlling margin for input fields
			// xw centres the widest field. Each other InputField is moved so its input origin
			// lines up: with w=300, maxWid=200 and origin 90, xw=50, and a field with origin 70
			// goes to x=70, so both inputs start at 140.
			int xi = (widest < 0) ? 0 : ((InputField) fields.get(widest)).getInputOrigin(); // X-inset into input text field of widest field

			for (int i = 0; i < fields.size(); i++) {
				Component c = (Component) fields.get(i);
				int s = GUIUtils.getWidth(c);
				if ((c instanceof InputField) && widest >= 0) {
					int xc = ((InputField) c).getInputOrigin();
					GUIUtils.setBounds(c, xw + xi - xc, y);
				} else
					GUIUtils.setBounds(c, (w - s) / 2, y);

				y += GUIUtils.getHeight(c) + delta;
			}
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container par) {
			// Determine preferred container size
			int w = GUIUtils.getWidth(header);
			// Three margins: above the header, between the header and the fields, and at the
			// bottom.
			int h = GUIUtils.getHeight(header) + margin * 3;

			widest = -1;
			maxWid = 0;
			for (int i = 0; i < fields.size(); i++) {
				Component c = (Component) fields.get(i);
				h += GUIUtils.getHeight(c);
				int wc = GUIUtils.getWidth(c);
				w = Math.max(w, wc);
				if (wc > maxWid && c instanceof InputField) {
					widest = i;
					maxWid = wc;
				}
			}

			// Adds side margins and delta gaps between fields. A 15-high header and two 20-high
			// fields give 15+30+40+5=90.
			return new Dimension(w + margin * 2, h + (fields.size() - 1) * delta);
		}

		public Dimension minimumLayoutSize(Container par) {
			// The minimum size is the preferred size; this also refreshes widest and maxWid.
			return preferredLayoutSize(par);
		}
	} // SystemConfigLayout


	/**
	 * Extend JTextField for graphics support. 
	 */
	public class ILTextField extends JTextField
	{
		public ILTextField(int nc) {
			super(nc);
			setFont(FontCache.getArialFont(FontCache.FACE_LABEL));
		}

		/**
		 * @see javax.swing.JComponent#paintBorder(java.awt.Graphics)
		 */
		protected void paintBorder(Graphics g) {
			// Forces anti-aliasing before the inherited border painting, matching the password
			// field.
			SwingUtils.forceAntiAliasing(g);
			super.paintBorder(g);
		}
	}

	/**
	 * @param p the password to set
	 */
	public void setPassword(String p) {
		// Replaces whatever is in the password field with p.
		passwordField.setText(p);
	}

	private static JLabel buildTechnicalEmail(SupportInformation si, ActionListener listener, HyperlinkLabel source) {

		// The link text is replaced only when a support email is set; otherwise the label keeps
		// its current text.
		if (si.getSupportEmail() != null && !si.getSupportEmail().isEmpty()) {
			source.setText(si.getSupportEmail());
		}

		if (source != null) {
			source.addActionListener(listener);
		}

		// Falls back to the fixed "For all inquiries" tooltip when the theme gives no tip.
		source.setToolTipText((si.getSupportTip() != null && !si.getSupportTip().isEmpty()) ? si.getSupportTip()
				: "For all inquiries");

		return source;
	}

	private static JLabel buildBusinessEmail(SupportInformation si, ActionListener listener, HyperlinkLabel source) {

		if (si.getSupportEmail2() != null && !si.getSupportEmail2().isEmpty()) {
			source.setText(si.getSupportEmail2());
		}

		if (source != null) {
			source.addActionListener(listener);
		}

		// Unlike the technical link, a themed tip here is wrapped as HTML before use as the
		// tooltip.
		source.setToolTipText((si.getSupportTip2() != null && !si.getSupportTip2().isEmpty()) ? buildHTMLTooltip(si
				.getSupportTip2()) : "For all other inquiries");

		return source;
	}

	/**
	 * "Sales" becomes "<html><span>Sales</span></html>"; null or empty text gives "<html></html>".
	 */
	private static String buildHTMLTooltip(String text) {
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		if (text != null && !text.isEmpty())
			builder.append("<span>").append(text).append("</span>");

		builder.append("</html>");

		return builder.toString();
	}

}
