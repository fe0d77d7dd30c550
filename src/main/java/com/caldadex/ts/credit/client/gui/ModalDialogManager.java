/*
 * Shows blocking JOptionPane dialogs under the platform's system look and feel and reports which
 * button the user chose. A show method records the current look and feel and switches to the
 * system one. It then builds a JOptionPane and hands the created dialog to initDialog. initDialog
 * keeps the dialog in the static dialog field, blocks in setVisible until the dialog is hidden,
 * disposes it and restores the recorded look and feel. getResult then turns the pane's value into
 * a button index or CLOSED_OPTION. The unsynchronized accessors read, move, re-modal or close
 * whatever dialog that field holds, and can run while a show method is still blocked.
 */
package com.caldadex.ts.credit.client.gui;

import com.caldadex.fmk.forestry.tree.ChildNodeLocationImpl;
import com.caldadex.fmk.forestry.tree.LeafNode;
import com.caldadex.fmk.forestry.tree.Node;
import com.caldadex.ts.credit.client.forestry.ClientPreferencesManager;
import com.caldadex.ts.credit.data.preferences.ClientPreferences;
import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.SwingUtils;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.MultilineLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ActionMapUIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModalDialogManager {

    protected static final Logger logger = LoggerFactory.getLogger(ModalDialogManager.class);

	
    /**
     * These option and message values equal the JOptionPane constants of the same names. Callers
     * can therefore pass them straight to JOptionPane constructors and compare them with returned
     * results.
     */
    public static final int YES_OPTION = 0;

    public static final int NO_OPTION = 1;
  
    public static final int YES_NO_OPTION = 0;

    public static final int CANCEL_OPTION = 2;

    /**
     * Return value from class method if <code>OK</code> is chosen.
     */
    public static final int OK_OPTION = 0;

    /**
     * Type used for an <code>OK-Cancel</code> style dialog.
     */
    public static final int OK_CANCEL_OPTION = 2;

    /**
     * Return value from class method if user closes window without selecting
     * anything, more than likely this should be treated as either a
     * <code>CANCEL_OPTION</code> or <code>NO_OPTION</code>.
     */
    public static final int CLOSED_OPTION = -1;

    /**
     * Type meaning Look and Feel should not supply any option buttons.
     */
    static public final int DEFAULT_OPTION = -1;
    
    /**
     * Used for error messages.
     */
    public static final int ERROR_MESSAGE = 0;

    /**
     * Used for information messages.
     */
    public static final int INFORMATION_MESSAGE = 1;

    /**
     * Used for warning messages.
     */
    public static final int WARNING_MESSAGE = 2;
    
    /**
     * Used for questions.
     */
    public static final int QUESTION_MESSAGE = 3;

    /**
     * Used for plain messages (no icon).
     */
    public static final int PLAIN_MESSAGE = -1;
    
    


    /**
     * Holds the last dialog given to initDialog. Only closeActiveModalDialog clears it, so after a
     * dialog closes it still refers to the disposed dialog, and the accessors below see it as not
     * visible.
     */
    private static JDialog dialog = null;
    
    
    /**
     * Uses the pane's default message and option types with no title, and returns nothing because
     * only acknowledgement is needed.
     */
    public static synchronized void showModalMessageDialog(Component parentComponent, Object message) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, null));
    }

    
    
    public static synchronized void showWrappedModalMessageDialog(Component parentComponent, Object message,
            String title, int messageType) {
    	// A fixed 200px paragraph width makes Swing's HTML rendering wrap long text onto several
    	// lines instead of stretching the dialog. The message is concatenated as text, so any
    	// markup in it is rendered as HTML.
    	String msg = "<html><body><p style='width: 200px;'>" + message + "</p></body></html>";
    	showModalMessageDialog(parentComponent, msg, title, messageType, (Point) null);
    }
    
    public static synchronized void showModalMessageDialog(Component parentComponent, Object message,
            String title, int messageType) {
    	showModalMessageDialog(parentComponent, message, title, messageType, (Point) null);
    }

    /**
     * When point is null, createDialog's own placement relative to the parent is kept.
     */
    public static synchronized void showModalMessageDialog(Component parentComponent, Object message,
            String title, int messageType, Point point) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, messageType, DEFAULT_OPTION);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, title), point);
    }


    public static synchronized void showModalMessageDialog(Component parentComponent, Object message,
            String title, int messageType, Icon icon) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, messageType, DEFAULT_OPTION, icon);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, title));
    }

    
    


    /**
     * No options array is given, so getResult returns the pressed button's Integer value. For
     * example Yes gives 0, No 1 and Cancel 2, while a null value from closing the window gives -1.
     */
    public static synchronized int showModalConfirmDialog(Component parentComponent, Object message) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, null));

    	return getResult(pane.getValue(), pane.getOptions());
    }

    public static synchronized int showModalConfirmDialog(Component parentComponent, Object message,
            String title, int optionType) {
        return showModalConfirmDialog(parentComponent, message, title, optionType,
            QUESTION_MESSAGE);
    }

    
    /**
     * The preference at topLevelNodeLocation is a Boolean meaning "still warn". When it is false
     * the dialog is skipped entirely.
     */
    public static synchronized int showModalConfirmDialogWithSuppressOption(Component parentComponent, Object message,
            String title, int optionType, ClientPreferencesManager cpm, String topLevelNodeLocation) {
    	changeLookAndFeel();
    	
		ChildNodeLocationImpl nodeLocation = new ChildNodeLocationImpl(topLevelNodeLocation);
		
    	LeafNode readOnlyNode = (LeafNode) cpm.getReadOnlyTree().locateNode(nodeLocation);
		// A null value or a non-Boolean value here throws during the cast or unboxing.
		boolean warn = (Boolean)readOnlyNode.getValue();
		if (!warn) {
			// warning is suppressed, don't confirm, return the default "ok" value.
			restoreDefaultLookAndFeel();
			return OK_OPTION;
		}
		
    	// The message must be a String, because the cast fails for any other object.
    	MessageWithSuppressOptionComponent messageComponent = new MessageWithSuppressOptionComponent((String)message);

    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(messageComponent, QUESTION_MESSAGE, optionType);
    	
    	// now show the dialog
    	JDialog dialog = pane.createDialog(parentComponent, title);
    	// The local dialog shadows the static field, but initDialog still stores it there, so the
    	// accessors work on it as usual.
    	initDialog(dialog);

		int result = ModalDialogManager.getResult(pane.getValue(), pane.getOptions());
		
		// if the user wants to suppress seeing this again, update the client preferences
		if (messageComponent.isSuppressSelected()) {
			// The change is made on the checked-out copy and handed back with checkin; the
			// read-only tree read above is never written.
			ClientPreferences cp = cpm.checkout();
			Node editableNode = cp.locateNode(nodeLocation);
			((LeafNode)editableNode).setValue(Boolean.FALSE);
			cpm.checkin(cp);
		}
		
    	return result;
    }

    
    
    
    
    public static synchronized int showModalConfirmDialog(Component parentComponent, Object message,
            String title, int optionType, int messageType) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, messageType, optionType);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, title));

    	return getResult(pane.getValue(), pane.getOptions());
    }
    
    
    
    public static synchronized int showModalConfirmDialog(Component parentComponent, Object message,
            String title, int optionType, int messageType, Icon icon) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, messageType, optionType, icon);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, title));

    	return getResult(pane.getValue(), pane.getOptions());
    }


    
    /**
     * With a custom options array, getResult returns the index of the chosen option. For example
     * options {"Save","Discard"} with "Discard" pressed gives 1. Closing the window gives -1.
     */
    public static synchronized int showModalOptionDialog(Component parentComponent, Object message, String title,
            int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
    	changeLookAndFeel();
    	// build the option pane which we will show in the dialog box.
    	JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
    	// now show the dialog
    	initDialog(pane.createDialog(parentComponent, title));
    	
    	return getResult(pane.getValue(), pane.getOptions());
    }


    
    public static synchronized int showModalCountdownDialog(Component parentComponent, Object message, String title,
    							int messageType, int time) {
    	 
    	 // time is in milliseconds, since it is compared with differences of currentTimeMillis.
    	 // Any Throwable is logged and reported as OK_OPTION.
    	 try {
             changeLookAndFeel();
             // The bar's range is 0..time and it starts full, then drains as time passes.
             final JProgressBar progressBar = new JProgressBar( 0, 0, time );
             progressBar.setValue(time);
             progressBar.setBorderPainted( true );
             
             final JOptionPane pane = new JOptionPane( new Object[] { message, progressBar}, messageType, OK_CANCEL_OPTION );
             
             final Timer timer = new Timer( 200 , new ActionListener() {
                 // The start time is taken when the listener is built, just before the timer
                 // starts.
                 long t0 = System.currentTimeMillis();
                 public void actionPerformed(ActionEvent e) {
                     Timer timer = (Timer) e.getSource();
                     long timePassed = System.currentTimeMillis() - t0;
                     	// Once a button or Esc has set a value, the countdown stops on the next
                     	// tick without forcing OK.
                     	if (pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
                     		timer.stop();
                     		return;
                     	}
                         if (timePassed < time) {
                             // The long arithmetic avoids int overflow. For example time=5000 and
                             // 1000 ms elapsed gives 5000 - 5000*1000/5000 = 4000. With time=0 the
                             // else branch runs on the first tick, so no division by zero happens.
                             progressBar.setValue(progressBar.getMaximum() - (int) (progressBar.getMaximum() * timePassed / time));
                         } else {
                         	// force the ok to go off.
                         	pane.setValue(OK_OPTION);
                             timer.stop();
                         }
                     }
                 });
             timer.setRepeats(true);
             // The timer must start before initDialog, because initDialog blocks until the dialog
             // closes. Swing timers keep firing on the event thread during the modal loop.
             timer.start();
             initDialog(pane.createDialog(parentComponent, title));
             return getResult(pane.getValue(), pane.getOptions());
         } 
         catch (Throwable t) {
             logger.error("failed to showModalCountdownDialog()",t);
         }
         return JOptionPane.OK_OPTION;
    }
    

    
    private static synchronized void initDialog(JDialog dialog) {
    	initDialog(dialog, null);
    }
    
    /**
     * setVisible(true) on a modal dialog blocks until it is hidden. Disposing the dialog and
     * restoring the look and feel therefore happen only after the user responds or another caller
     * hides it.
     */
    private static synchronized void initDialog(JDialog dialog, Point point) {
    	ModalDialogManager.dialog = dialog;
    	if (point != null) {
    		dialog.setLocation(SwingUtils.scootchOver(point, dialog.getSize()));
    	}
    	dialog.setAlwaysOnTop(true);
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
		restoreDefaultLookAndFeel();
    }
    
    
    public static boolean isModalDialogVisible() {
    	return dialog != null && dialog.isVisible();
    }
    
    public static void closeActiveModalDialog() {
    	// This only acts on a visible modal dialog. Hiding it releases the setVisible call blocked
    	// in initDialog, whose show method then usually sees an unset pane value. getResult maps
    	// that to CLOSED_OPTION (-1).
    	if (dialog != null && dialog.isVisible() && dialog.isModal()) {
    		dialog.setModal(false);
    		dialog.setVisible(false);
    		dialog.dispose();
    		if (dialog != null) {
    			dialog = null;
    		}
    	}
    }
    
    public static void setDialogModal(boolean modal) {
    	// Modality changes on a visible dialog take effect when it is shown again, hence the hide
    	// and reshow. Reshowing with modal true blocks the calling thread.
    	if (dialog != null && dialog.isVisible()) {
    		dialog.setVisible(false);
    		dialog.setAlwaysOnTop(true);
    		dialog.setModal(modal);
    		dialog.setVisible(true);
    	}
    }
    
    public static void setDialogLocation(Point p) {
    	if (dialog != null) {
    		// Modality is dropped before hiding and set back only after reshowing. The
    		// setVisible(true) here therefore returns at once instead of blocking the caller. This
    		// runs even when the dialog is not visible, and it shows the dialog again.
    		boolean modalState = dialog.isModal();
    		dialog.setModal(false);
    		dialog.setVisible(false);
    		dialog.setLocation(p.x, p.y);
    		dialog.setVisible(true);
    		dialog.setModal(modalState);
    	}
    }
    
    
    public static Point getDialogLocation() {
    	if (dialog != null) {
    		return dialog.getLocation();
    	}
    	return null;
    }
    
    public static Dimension getDialogSize() {
    	if (dialog != null) {
    		return dialog.getSize();
    	}
    	return null;
    }
    
    public static JDialog getDialog() {
    	if (dialog != null) {
    		return dialog;
    	}
    	return null;
    }

    /**
     * val == null means the window was closed. With no options, an Integer value is the button's
     * code. With options, the value's index is returned, for example index 2 for the third option.
     * Anything unmatched, including JOptionPane's uninitialized marker, gives -1.
     */
    private static int getResult(Object val, Object[] options) {
    	if (val == null) {
    		return CLOSED_OPTION;
    	}
    	if (options == null) {
    		if (val instanceof Integer) {
    			return ((Integer)val).intValue();
    		}
    		return CLOSED_OPTION;
    	}
    	int maxCounter = options.length;
    	for (int counter = 0; counter < maxCounter; counter++) {
    		if (options[counter].equals(val)) {
    			return counter;
    		}
    	}
    	return CLOSED_OPTION;
    }
    
    
    
	/**
	 * The current look and feel must be recorded before switching, or the recorded value would be
	 * the system one. If the system look and feel is not installed, nothing changes and the key
	 * bindings are not configured.
	 */
	private static void changeLookAndFeel() {
		String det_lookandfeel = UIManager.getSystemLookAndFeelClassName();
		// Only the first recorded look and feel is kept, so later calls never overwrite it with
		// the system one.
		DefaultLookAndFeel.instance().setLookAndFeel(UIManager.getLookAndFeel());

		try {
			if (setLookAndFeelIfSupported(det_lookandfeel)) {
				configureOptionPane();
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
			logger.error("Could not set System Look and Feel", e);
		}
	}

	  /** Set the Look and Feel. Return True if the LnF is supported.*/
	  private static boolean setLookAndFeelIfSupported(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// The class name is matched against the installed look and feels before setLookAndFeel is
		// called, so an uninstalled name returns false instead of throwing.
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		for (UIManager.LookAndFeelInfo lafi : lafs) {
			if (lafi.getClassName().equals(className)) {
				logger.info(String.format("--- changing the look and feel to %s.", lafi.getName()));
				UIManager.setLookAndFeel(className);
				return true;
			}
		}
		return false;
	  }

	  private static void restoreDefaultLookAndFeel() {
		  try {
			  // installJideExtension re-adds JIDE's component defaults, which the switch of look
			  // and feel replaces.
			  UIManager.setLookAndFeel(DefaultLookAndFeel.instance().getLookAndFeel());
			  LookAndFeelFactory.installJideExtension();
			  logger.info("--- restored the look and feel to DefaultLookAndFeel.");
		  } catch (Exception e) {
			  logger.error("can't restore the LookAndFeel: ", e);
		  }
		  JMenu m = new JMenu();
		  m.isPopupMenuVisible();
	  }


	/**
	 * Configure option pane for proper operation.
	  - Treat Esc as a close action.
	  - Allow navigating through option pane buttons with left/right arrow keys.
	 */
	private static void configureOptionPane() {
	  // Custom configuration meant to be set once
	  if (UIManager.getLookAndFeelDefaults().get("OptionPane.actionMap") == null) {
		  // The bindings go into UIManager's own defaults, which outlive changes of look and feel.
		  // The action map goes into the current look and feel's defaults and is added only when
		  // none exists there. Entries alternate key name and action name.
		  UIManager.put("OptionPane.windowBindings", new Object[] {
		      "ESCAPE", "close",
		      "LEFT", "left",
		      "KP_LEFT", "left",
		      "RIGHT", "right",
		      "KP_RIGHT", "right"});

		  ActionMap map = new ActionMapUIResource();
		  map.put("close", new OptionPaneCloseAction());
		  map.put("left", new OptionPaneArrowAction(false));
		  map.put("right", new OptionPaneArrowAction(true));

		  UIManager.getLookAndFeelDefaults().put("OptionPane.actionMap", map);
	  }
	}

	private static class OptionPaneArrowAction extends AbstractAction {

	  private final boolean moveRight;

	  OptionPaneArrowAction(boolean moveRight) {
	    this.moveRight = moveRight;
	  }

	  @Override
	  public void actionPerformed(ActionEvent e) {
	    JOptionPane optionPane = (JOptionPane)e.getSource();

	    /* Post a Tab (or Shift-Tab) key event to move the focus
	     * to the next (or previous) button.
	     */
	    EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	    // Posting a Tab key event, or Shift-Tab for left, lets normal focus traversal move between
	    // the pane's buttons. The source event's timestamp is reused for the posted event.
	    eventQueue.postEvent(new KeyEvent(optionPane,
	                                      KeyEvent.KEY_PRESSED,
	                                      e.getWhen(),
	                                      moveRight ? 0 : KeyEvent.SHIFT_DOWN_MASK,
	                                      KeyEvent.VK_TAB,
	                                      KeyEvent.CHAR_UNDEFINED
	                                      ));
	  }
	}

	private static class OptionPaneCloseAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			JOptionPane optionPane = (JOptionPane)e.getSource();
			// Setting the Integer -1 closes the dialog, and getResult reports CLOSED_OPTION
			// whether or not an options array was used.
			optionPane.setValue(CLOSED_OPTION);
		}
	}

	/**
	 * Process-wide holder for the look and feel in use before the first switch.
	 * restoreDefaultLookAndFeel puts this one back.
	 */
	private static class DefaultLookAndFeel  {

		  private LookAndFeel lookAndFeel;

		  private static final DefaultLookAndFeel instance = new DefaultLookAndFeel();

		  static DefaultLookAndFeel instance() {
			  return instance;
		  }

		  void setLookAndFeel(LookAndFeel lookAndFeel) {
			  // Later calls are ignored, so the first non-null value recorded stays for the life
			  // of the process.
			  if (this.lookAndFeel == null) {
				  this.lookAndFeel = lookAndFeel;
			  }
		  }

		  LookAndFeel getLookAndFeel() {
			  return lookAndFeel;
		  }
	}
	
	
	/**
	 * Lays out the message label on the first grid row and a "Don't show this again" checkbox
	 * right-aligned below it. The suppress dialog reads isSuppressSelected after the dialog
	 * closes.
	 */
	public static class MessageWithSuppressOptionComponent extends JPanel {

		private final JCheckBox suppressCheckbox;

		public MessageWithSuppressOptionComponent(String message) {
			super();
			this.suppressCheckbox = new JCheckBox("Don't show this again");
			initComponents(message);
		}
		
		private void initComponents(String message) {
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
					new Insets(8,  0, 8, 0), 0, 0);
			MultilineLabel label = new MultilineLabel(message);
			label.setFont(FontCache.getArialFont(FontCache.FACE_PLAIN_1));
			label.setForeground(Color.BLACK);
			// A width of 40 columns makes long messages wrap instead of widening the dialog.
			label.setColumns(40);
			add(label, gbc);
			gbc.gridy++;
			// The same constraints are reused for the checkbox row. A zero weighty sends spare
			// vertical space to the label row.
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 0, 0);
			suppressCheckbox.setFont(FontCache.getArialFont(FontCache.FACE_LEGEND));
			suppressCheckbox.setOpaque(false);
			add(suppressCheckbox, gbc);
		}
		
		public boolean isSuppressSelected() {
			return this.suppressCheckbox.isSelected();
		}
	}

}
