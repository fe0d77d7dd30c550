/*
 * Provides static Swing helpers for the client: recursive component search and iteration, keyboard
 * bindings, event-dispatch-thread execution and guards, text and alignment access across labels,
 * text components and buttons, header painting, and button panels laid out with TableLayout. A
 * GfiExecutor adapter sends work to the event dispatch thread, and an abstract debugging subclass
 * records when each task is queued so it can warn and request throttled thread dumps when tasks
 * wait too long. Menu factories on the singleton instance build menus and items that share one
 * font, paint without anti-aliasing, carry a feature id and spill into "More.." submenus. Venue
 * helpers build a sorted venue list with a leading null entry, load it into a combo box model and
 * ask the user to confirm a blank venue. Other helpers parse ISIN lists, pick the good-for input
 * mask and compute contrasting colours.
 */
package com.caldadex.ts.ui.util;

import com.caldadex.ana.gui.ModelViewItem;
import com.caldadex.ana.utils.Utils;
import com.caldadex.ana.utils.exception.ExceptionUtils;
import com.caldadex.ana.utils.logging.StackTrace;
import com.caldadex.ana.utils.threading.GfiExecutor;
import com.caldadex.ana.utils.threading.ThreadUtils;
import com.caldadex.ts.credit.client.ClientAppContext;
import com.caldadex.ts.credit.client.gui.Feature;
import com.caldadex.ts.credit.client.gui.lib.CMSpinnerUI;
import com.caldadex.ts.credit.client.util.AppUtil;
import com.caldadex.ts.credit.data.DataUtil;
import com.caldadex.ts.credit.data.dd.RegDomain;
import com.caldadex.ts.credit.data.dd.RegInstrumentType;
import com.caldadex.ts.credit.data.dd.RegVenue;
import com.caldadex.ts.credit.data.market.BaseOrder;
import com.caldadex.ts.credit.data.market.Interest;
import com.caldadex.ts.credit.data.market.Order;
import com.caldadex.ts.credit.data.market.OrderScope;
import com.caldadex.ts.credit.service.usage.FeatureIds;
import com.caldadex.ts.credit.util.SystemUtil;
import com.caldadex.ts.ui.FontCache;
import com.caldadex.ts.ui.SeparatorComponentListener;
import com.caldadex.ts.ui.controls.GFIButton;
import com.caldadex.ts.ui.theme.ThemeBuilder;

import EDU.oswego.cs.dl.util.concurrent.Callable;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.management.ThreadInfo;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mostly static helpers; the private constructor limits instances to the singleton below, whose
 * non-static factory methods create the menu types.
 */
public class GUIUtils {
    
    /**
     * Used by the debugging executor to log enqueues, queue-time warnings and failures in its own
     * checks.
     */
    private static final Logger logger = LoggerFactory.getLogger(GUIUtils.class);
    
    private GUIUtils() {
    }
    
    /**
     * Every component is an instance of Component, so this returns all descendants at any depth,
     * in depth-first pre-order with each parent before its children.
     */
    public static Component[] getContainedComponents(Container parent) {
        return findComponents(parent, Component.class);
    }

    public static Component[] findComponents(Container parent, Class c) {
        return findComponents(parent, new Class[] { c });
    }

    /**
     * A component that matches more than one of the given classes is added once per match, because
     * the inner loop adds without checking the list. An empty class array matches nothing but
     * still walks the whole tree.
     */
    public static Component[] findComponents(Container parent, Class[] c) {
        List<Component> l = new ArrayList<Component>();
        findComponents(parent, c, l);
        return l.toArray(new Component[0]);
    }

    public static Iterator<Component> getComponentIterator(Container parent) {
        return new ComponentIterator(parent);
    }
    
    /**
     * Pre-order recursion: each child is tested against every class, then, if it is a Container
     * (every JComponent is), its own subtree is searched before the next sibling.
     */
    private static void findComponents(Container parent, Class[] c, List l) {
        Component[] arr = parent.getComponents();
        for (int i = 0; i < arr.length; i++) {
            for (int n = 0; n < c.length; n++) {
                if (c[n].isInstance(arr[i])) {
                    l.add(arr[i]);
                }
            }
            if (arr[i] instanceof Container) {
                findComponents((Container) arr[i], c, l);
            }
        }
    }

    /**
     * Depth-first search that returns a matching child before visiting that child's own
     * descendants, and null when nothing in the tree matches. Each visited child's class name is
     * also written to standard output.
     */
    public static Component findFirstComponent(Container parent, Class keyClass) {
        Component[] child = parent.getComponents();
        for (int i = 0; i < child.length; i++) {
            System.out.println("child[" + i + "]=" + child[i].getClass().getName());
            if (keyClass.isInstance(child[i])) {
                return child[i];
            }
            if (child[i] instanceof Container) {
                Component children = findFirstComponent((Container) child[i], keyClass);
                if (children != null) {
                    return children;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same pre-order search, so the listener is added to matching components at every
     * depth, not only direct children.
     */
    public static void addKeyListenerToChildren(Container parent, Class childClassType, KeyListener kl) {
        Component[] arr = findComponents(parent, childClassType);
        for (int i = 0; i < arr.length; i++) {
            arr[i].addKeyListener(kl);
        }
    }

    /**
     * Each matched component is cast to JComponent, so every class passed must be a JComponent
     * subtype; otherwise the cast throws ClassCastException.
     */
    public static void registerKeyboardActionInChildren(Container parent, Class[] childClassesType,
        ActionListener anAction, String aCommand, KeyStroke aKeyStroke, int aCondition) {
        Component[] arr = findComponents(parent, childClassesType);
        for (int i = 0; i < arr.length; i++) {
            ((JComponent) arr[i]).registerKeyboardAction(anAction, aCommand, aKeyStroke, aCondition);
        }
    }

    public static void registerKeyboardActionInChildren(Container parent, Class childClassType,
        ActionListener anAction, String aCommand, KeyStroke aKeyStroke, int aCondition) {
        registerKeyboardActionInChildren(parent, new Class[] { childClassType }, anAction, aCommand,
            aKeyStroke, aCondition);
    }

    /**
     * WHEN_FOCUSED means the handler fires only while comp itself holds focus, not when one of its
     * children does.
     */
    public static void setEscapeHandler(JComponent comp, ActionListener enterHandler) {
        comp.registerKeyboardAction(enterHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
    }

    /**
     * Same binding rule as the Escape handler: the Enter key triggers only while comp itself has
     * focus.
     */
    public static void setEnterHandler(JComponent comp, ActionListener enterHandler) {
        comp.registerKeyboardAction(enterHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    }
    
    /**
     * On the event dispatch thread the task runs at once, so the caller sees its effects before
     * this returns. From any other thread it is queued and this returns immediately.
     */
    public static void runInGUIThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            Runnable wrapped = new Runnable() {
                public void run() {
                    try {
                        r.run();
                    }
                    catch (RuntimeException e) {
                        // A RuntimeException from the task gets a StackTrace attached as its cause
                        // through Utils.safeInitCause, then is rethrown on the event dispatch
                        // thread.
                        Throwable stackTrace = new StackTrace("run in GUI thread called from " + Thread.currentThread().getName());
                        Utils.safeInitCause(e, stackTrace);
                        throw e;
                    }
                }
            };
            SwingUtilities.invokeLater(wrapped);
        }
    }
    
    /**
     * Returns only after r has finished. On the event dispatch thread it runs inline, because
     * SwingUtilities.invokeAndWait throws an Error when called from that thread.
     */
    public static void runBlockingInGUIThread(Runnable r) throws Exception{
    	if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
    	else {
    		try {
				SwingUtilities.invokeAndWait(r);
			}
			catch (InvocationTargetException e) {
				// An exception thrown by r reaches invokeAndWait wrapped in
				// InvocationTargetException and is passed to ExceptionUtils.throwCause. An
				// InterruptedException from the wait propagates through the throws clause.
				ExceptionUtils.throwCause(e);
			}
    	}
    }
    
    /**
     * Guard for code that must touch Swing state. It throws rather than silently moving the work
     * to the event dispatch thread.
     */
    public static void assertInGUIThread() throws IllegalThreadStateException {
        if (false == SwingUtilities.isEventDispatchThread()) {
            throw new IllegalThreadStateException("operation only allowed on event dispatch thread!");
        }
    }
    
    /**
     * Guard for blocking work that would freeze the UI if it ran on the event dispatch thread.
     */
    public static void assertNotInGUIThread() throws IllegalThreadStateException {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalThreadStateException("operation not allowed on event dispatch thread!");
        }
    }

    /**
     * JLabel is tested first, then JTextComponent, then JButton. Any other component type yields
     * an empty string.
     */
    public static String getText(JComponent comp) {
        String value = "";
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            value = label.getText();
        } else if (comp instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) comp;
            value = text.getText();
        } else if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            value = button.getText();
        }
        return value;
    }

    public static void setText(JComponent comp, Object value) {
        // A null value clears the text by setting an empty string. Component types other than the
        // three handled are left unchanged without error.
        String text = (value == null) ? "" : value.toString();
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            label.setText(text);
        } else if (comp instanceof JTextComponent) {
            JTextComponent component = (JTextComponent) comp;
            component.setText(text);
        } else if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            button.setText(text);
        }
    }
    
    /**
     * Only JTextField and JButton report their own margin. Every other component, including text
     * areas and labels, gets zero insets.
     */
    public static Insets getMargin(JComponent comp) {
        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            return field.getMargin();
        }
        if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            return button.getMargin();
        }
        // top, left, bottom, right
        return new Insets(0, 0, 0, 0);
    }
    
    /**
     * Labels, text fields and buttons report their own horizontal alignment; anything else is
     * treated as CENTER.
     */
    public static int getAlignment(JComponent comp) {
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            return label.getHorizontalAlignment();
        }
        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            return field.getHorizontalAlignment();
        }
        if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            return button.getHorizontalAlignment();
        }
        return SwingConstants.CENTER;
    }
    
    /**
     * Takes SwingConstants alignment values; components of other types are ignored.
     */
    public static void setAlignment(JComponent comp, int value) {
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            label.setHorizontalAlignment(value);
        }
        else if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            field.setHorizontalAlignment(value);
        }
        else if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            button.setHorizontalAlignment(value);
        }       
    }
    
    /**
     * Each channel becomes two uppercase hex digits and alpha is dropped, so Color(255, 128, 0)
     * gives "#FF8000".
     */
    public static String rgb2hex(Color color) {
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
    
    /**
     * Goes through the singleton so the item gets the shared menu font and the unidentified
     * feature id before its font is made italic.
     */
    public static JMenuItem makeTitleMenuItem(String title) {
        JMenuItem item = GUIUtils.instance().newMenuItem(title);
        Font f = item.getFont();
        item.setFont(f.deriveFont(Font.ITALIC));
        return item;     
    }

    /**
     * The order of the wish list decides, not the order of installed fonts: with {"A", "B"} both
     * installed, "A" is returned. Names must match exactly, and null is returned when none is
     * installed.
     */
    public static String getFirstAvailableFontName(String[] wishList) {
        List<String> list = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // first font in list is favourite
        for (int i = 0; i < wishList.length; i++) {
            if (list.contains(wishList[i])) {
                return wishList[i];
            }
        }
        return null;
    }
    
    // updates all components based on the theme
    public static void setTheme(MetalTheme theme, Component rootComponent) {
        // The theme is set before a new MetalLookAndFeel is installed so the new look and feel
        // uses it. If installing fails, the stack trace is printed and the component tree is still
        // updated.
        MetalLookAndFeel.setCurrentTheme(theme);
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        if (rootComponent != null) {
        	// A root that implements UIUpdatable refreshes itself through updateUIs instead of the
        	// standard tree-wide updateComponentTreeUI.
        	if (rootComponent instanceof ThemeBuilder.UIUpdatable) {
        		((ThemeBuilder.UIUpdatable) rootComponent).updateUIs();
        	} else {
        		SwingUtilities.updateComponentTreeUI(rootComponent);
        	}
        }
    }
    
    /**
     * Shared executor through which callers holding a GfiExecutor run tasks on the event dispatch
     * thread.
     */
    public static final GfiExecutor guiExecutor = new GuiExecutor();
	
	/**
	 * execute never waits for the task. Blocking execution goes to
	 * ThreadUtils.runBlockingInExecutor with this executor, which uses isInExecutorThread to
	 * recognise the event dispatch thread.
	 */
	public static class GuiExecutor implements GfiExecutor {
		protected GuiExecutor() {
		}
        
		public void execute(Runnable r) throws InterruptedException {
			runInGUIThread(r);
		}

		public boolean isInExecutorThread() {
			return SwingUtilities.isEventDispatchThread();
		}
		
		public Object executeBlocking(Callable call) throws Exception {
    		return ThreadUtils.runBlockingInExecutor(this, call);
    	}
	}
	
	/**
	 * Subclasses decide through isInDebugMode whether each task is tracked. Each instance starts
	 * its own monitor timer in its constructor, so it should be created once and kept.
	 */
	public static abstract class DebuggingGuiExecutor extends GuiExecutor {
		public static final String ON_OFF_PROP_NAME = "DebuggingGuiExecutor.enabled";
		
		/**
		 * All times are in milliseconds: the queue is checked every 500, waits longer than 2000
		 * are reported, and thread dumps happen at most once per 120000.
		 */
		private static final long CHECK_QUEUE_INTERVAL = 500l;
		private static final long QUEUE_TIME_THRESHOLD = 2000l;
		private static final long MAX_THREAD_DUMP_FREQ = 120000l;
		
       
        /**
         * Maps task id to enqueue time. Ids rise with each enqueue and the TreeMap keeps them in
         * ascending order, so the first entry is always the oldest task still waiting. It is
         * synchronized because the timer thread, enqueuing threads and the event dispatch thread
         * all use it.
         */
        private final Map<Long, Long> enqueueTimes = Collections.synchronizedMap(new TreeMap<Long, Long>());
        private final AtomicLong idProvider = new AtomicLong(1l);
        /**
         * Starts one full interval in the past, so the first threshold breach may dump threads
         * straight away.
         */
        private final AtomicLong lastThreadDumpTime = new AtomicLong(System.currentTimeMillis() - MAX_THREAD_DUMP_FREQ);
		
		protected DebuggingGuiExecutor() {
			// Daemon timer, so it does not keep the JVM alive. Checks start with no delay and
			// repeat every interval. Exceptions are caught inside run because an exception
			// escaping a TimerTask would stop the Timer thread.
			Timer monitor = new Timer("DebuggingGuiExecutorMonitor", true);
			monitor.schedule(new TimerTask() {
				public void run() {
					try {
						checkQueue(System.currentTimeMillis());
					}
					catch (Exception e) {
						logger.error("Error while checking queue", e);
					}
				}
			}, 0l, CHECK_QUEUE_INTERVAL);
		}
		
		/**
		 * With debug mode off it behaves exactly like GuiExecutor. Otherwise the task gets a new
		 * id, its enqueue time is recorded, and it is wrapped so its dequeue can be timed. A
		 * failure while recording is logged and the task is still submitted.
		 */
		public void execute(Runnable r) throws InterruptedException {
			if (false == isInDebugMode()) {
				super.execute(r);
				return;
			}
			// If execute is called on the event dispatch thread, runInGUIThread runs the wrapper
			// immediately, so the entry is added and removed within this call.
			long id = idProvider.getAndIncrement();
			try {
				onEnqueue(id);
			}
			catch (Exception e) {
				logger.error("onEnqueue() failed", e);
			}
			super.execute(new DebuggingRunnable(r, id));
		}
		
		protected abstract boolean isInDebugMode();
		
		/**
		 * checkQueue runs before the new entry is stored, so the task being enqueued is never the
		 * one reported here. Every enqueue is logged at info level.
		 */
		private void onEnqueue(long id) {
			long currentEnqueueTime = System.currentTimeMillis();
			checkQueue(currentEnqueueTime);
			logger.info ("onEnqueue(), id=" + id + ", enqueueTime=" + currentEnqueueTime);
			enqueueTimes.put(id, currentEnqueueTime);
		}
		
		/**
		 * Wait time is dequeue time minus enqueue time. For example, enqueued at 1000 and dequeued
		 * at 3500 gives 2500, which is over 2000 and is reported. No entry is found when onEnqueue
		 * threw before its put, and then only a warning is logged.
		 */
		private void onDequeue(long id) {
			long dequeueTime = System.currentTimeMillis();
			Long enqueueTime = enqueueTimes.remove(id);
			if (enqueueTime == null) {
				logger.warn("No enqueueTime found for id=" + id);
				return;
			}
			long queueTime = dequeueTime - enqueueTime;
			if (queueTime > QUEUE_TIME_THRESHOLD) {
				reportQueueTimeExceededOnDequeue(id, queueTime);
			}
		}
		
		/**
		 * Examines only the earliest pending entry. The lookup is done while holding the map's
		 * lock because iterating a view of a synchronizedMap requires it, and the arithmetic
		 * happens after the lock is released. For example, earliest at 10000 and now at 12500
		 * gives 2500, which is reported.
		 */
		private void checkQueue(long currentEnqueueTime) {
			Map.Entry earliestEnqueue = null;
			synchronized (enqueueTimes) {
				if (!enqueueTimes.isEmpty()) {
					earliestEnqueue = (Map.Entry) enqueueTimes.entrySet().iterator().next();
				}				
			}
			// A task that keeps waiting stays the first entry, so it is reported again on each 500
			// ms check until it runs; the thread-dump throttle limits how often those reports dump
			// threads.
			if (earliestEnqueue != null) {
				long queueTimeForEarliest = currentEnqueueTime - ((Long) earliestEnqueue.getValue()).longValue();
				if (queueTimeForEarliest > QUEUE_TIME_THRESHOLD) {
					reportQueueTimeExceeded(((Long) earliestEnqueue.getKey()).longValue(), queueTimeForEarliest);
				}
			}
		}
		
		/**
		 * Skips the dump if one happened within the last 120000 ms. compareAndSet ensures that
		 * when the timer thread and an enqueuing thread pass the check together, only one of them
		 * dumps.
		 */
		private void doThreadDumpIfNeeded() {
			long now = System.currentTimeMillis();
			long last = lastThreadDumpTime.get();
			if (now - last < MAX_THREAD_DUMP_FREQ) {
				logger.warn("Skipping thread dump, now=" + now + ", last=" + last);
				return;
			}
			if (lastThreadDumpTime.compareAndSet(last, now)) {
				doThreadDump();
			}
		}
		
		/**
		 * Passes ERROR level to SystemUtil.doThreadDump.
		 */
		private void doThreadDump() {
			SystemUtil.doThreadDump(Level.ERROR);
		}
		
		/**
		 * Appends a summary line with the quoted thread name, id and state, optional lock,
		 * suspended and native markers, and the lock owner on a second indented line.
		 */
		private void appendThreadInfo(StringBuilder dump, ThreadInfo ti) {
			dump.append("\"" + ti.getThreadName() + "\"" + " Id=" + ti.getThreadId() + " in " + ti.getThreadState());
		    if (ti.getLockName() != null) {
				dump.append(" on lock=" + ti.getLockName());
			}
		    if (ti.isSuspended()) {
                dump.append(" (suspended)");
		    }
		    if (ti.isInNative()) {
                dump.append(" (running in native)");
		    }
		    if (ti.getLockOwnerName() != null) {
                dump.append('\n');
                dump.append("         owned by " + ti.getLockOwnerName() + " Id=" + ti.getLockOwnerId());
		    }
		    
		}
		
		/**
		 * Reports found during checks can trigger a throttled thread dump; reports found at
		 * dequeue only log, because the task has already started.
		 */
		private void reportQueueTimeExceeded(long id, long queueTime) {
			logger.warn("Queue time threshold exceeded, id=" + id + ", queueTime=" + queueTime);
			doThreadDumpIfNeeded();
		}
		
		private void reportQueueTimeExceededOnDequeue(long id, long queueTime) {
			logger.warn("Queue time threshold exceeded onDequeue(), id=" + id + ", queueTime=" + queueTime);
		}
		
		/**
		 * Non-static inner class so it can call the enclosing executor's onDequeue. The dequeue is
		 * recorded before the delegate runs, so the measured time is queue wait only, not run
		 * time.
		 */
		class DebuggingRunnable implements Runnable {
			private final Runnable delegate;
			private final long id;
			
			public DebuggingRunnable(Runnable delegate, long id) {
				this.delegate = delegate;
				this.id = id;			
			}
			
			public void run() {
				try {
					// A failure while recording the dequeue is logged and does not stop the real
					// task from running.
					onDequeue(id);
				}
				catch (Exception e) {
					logger.error("onDequeue() failed", e);
				}
				delegate.run();
			}
		}
	}
	
    /**
     * Clears only the ICONIFIED bit and keeps any maximized bits, so ICONIFIED combined with
     * MAXIMIZED_BOTH comes back maximized. A frame that is not iconified is left unchanged.
     */
    public static void restoreWindow(Frame frame) {
        int state = frame.getExtendedState();
        if ((state & Frame.ICONIFIED) != 0) {
            state &= ~Frame.ICONIFIED;
            frame.setExtendedState(state);
        }
    }
    
    public static boolean isIconified(Frame frame) {
        int state = frame.getExtendedState();
        return ((state & Frame.ICONIFIED) != 0);
    }
    
    /**
     * Plain static flag. This class only stores and returns it; any behaviour based on it lives in
     * the code that reads it.
     */
    private static boolean courteousFocusBehaviourOverride = false;
    
    public static void setCourteousFocusBehaviourOverride(boolean courteousFocusBehaviourOverride) {
        GUIUtils.courteousFocusBehaviourOverride = courteousFocusBehaviourOverride;
    }
    
    public static boolean isCourteousFocusBehaviourOverride() {
        return GUIUtils.courteousFocusBehaviourOverride;
    }
    
    /**
     * Use JDK functionality to determine if any app windows have focus
     * @return true if app has focus
     */
    public static boolean isApplicationInFocus() {
    	// Checks each frame and the windows it owns directly. getOwnedWindows returns only direct
    	// children, so windows owned by owned windows are not inspected.
    	for (Frame frame : Frame.getFrames()) {
            if (frame.isFocused()) {
                return true;
            }
            for (Window window : frame.getOwnedWindows()) {
	            if (window.isFocused()) {
	                return true;
	            }
            }
        }
    	return false;
    }
    
    // toggles always-on-top to bring the window to the front
    public static void forceToFront(Window win) {
        // Switching always-on-top twice leaves the window's setting as it was, while the change
        // makes the window manager raise it.
        if (win.isAlwaysOnTop()) {
            win.setAlwaysOnTop(false);
            win.setAlwaysOnTop(true);
        } else {
            win.setAlwaysOnTop(true);
            win.setAlwaysOnTop(false);
		}
    }
    
    /**
     * Regex for a run of whitespace and its single-space replacement, both used by getIsinList.
     */
    private static final String SPACE_PT = "\\s+";
    
    private static final String SPACE = " ";
    
    /**
     * largest line height of the given fonts, less 2 pixels
     */
    public static int getLineHeight(Graphics2D g2, Font[] fa) {
    	int h = 0;
    	for (int i = 0; i < fa.length; i++) {
    		h = Math.max(h, g2.getFontMetrics(fa[i]).getHeight());
    	}
    	return h - 2;
    }
    
    public static int getHeight(Component comp) {
        // Null or hidden components count as zero, so hidden parts take no space in manual
        // layouts; otherwise the preferred height is used.
        return ((comp != null) && comp.isVisible()) ? comp.getPreferredSize().height : 0;
    }
    
    public static int getWidth(Component comp) {
        return ((comp != null) && comp.isVisible()) ? comp.getPreferredSize().width : 0;
    }
    
    /**
     * Sizes the component to its preferred size at the given origin; a hidden component gets 0 by
     * 0 bounds.
     */
    public static void setBounds(Component comp, int x, int y) {
    	comp.setBounds(x, y, GUIUtils.getWidth(comp), GUIUtils.getHeight(comp));
    }
    
    /**
     * Style codes for renderHeader. With a non-empty title, BORDER_EMPTY draws nothing; with an
     * empty title every style draws the same plain rounded box.
     */
    public static final int BORDER_EMPTY = 0;
    public static final int BORDER_FRAMED = 1;
    public static final int BORDER_CAPPED = 2;
    public static final int BORDER_LINED = 3;
    
    public static void renderHeader(Graphics2D g2, String str, Dimension siz, Color bg, boolean rnd) {
    	// true selects the capped style and false the framed style.
    	GUIUtils.renderHeader(g2, str, siz, bg, rnd ? BORDER_CAPPED : BORDER_FRAMED);
    }
    
    public static void renderHeader(Graphics2D g2, String str, Dimension siz, Color bg, int sty) {
		// assume a filled background
		final int PANEL_MARGIN = 4;
		final int ARC_LENGTH   = 12;
		// A null background falls back to FontCache.BORDER_FAINT.
		if (bg == null) {
			bg = FontCache.BORDER_FAINT;
		}
		// With no title the whole area becomes one filled rounded box with a lighter outline, and
		// the style is ignored.
		if ((str == null) || (str.length() == 0)) {
			g2.setColor(bg);
			g2.fillRoundRect(0, 0, siz.width - 1, siz.height - 1, ARC_LENGTH, ARC_LENGTH);
			// lighter border (hardcoded...)
			g2.setColor(FontCache.BORDER_INNER);
			g2.drawRoundRect(0, 0, siz.width - 1, siz.height - 1, ARC_LENGTH, ARC_LENGTH);
		} else {
			g2.setFont(FontCache.getArialFont(FontCache.FACE_LABEL));
			FontMetrics fm = g2.getFontMetrics();
			int dy = ARC_LENGTH / 2;
			// fh is the top of the body box, and the title tab is x2 wide and fh + dy tall. For
			// example, ascent 11 and text width 40 give fh 12, dy 6, x0 8, x1 3 and x2 53, so the
			// tab is 53 by 18 with the text at x 8.
			int fh = fm.getAscent() + 1;
			int xm = 5;	// horizontal extra margin for font
			int x0 = PANEL_MARGIN*2;
			int x1 = x0-xm;
			int x2 = x1 + fm.stringWidth(str) + 2*xm;
			int y1 = fh / 2 + 1;
			// sh is the bottom edge of the body box. With height 100 and fh 12, y1 is 7 and sh is
			// 92, so the body rectangle spans from y 12 to y 92.
			int sh = siz.height -y1 - 1;
			int sw = siz.width;
			// The body is drawn first and the tab over it, so the tab's outline sits on top of the
			// body's top edge.
			if ((sty == BORDER_CAPPED) || (sty == BORDER_FRAMED)) {
				// body part
				g2.setColor(bg);
				g2.fillRoundRect(0, fh, sw - 1, sh - fh, ARC_LENGTH, ARC_LENGTH);
				// lighter border
				g2.setColor(FontCache.BORDER_INNER);
				g2.drawRoundRect(0, fh, sw - 1, sh - fh, ARC_LENGTH, ARC_LENGTH);
				// title part
				g2.setColor(bg);
				g2.fillRoundRect(0, 0, x2, fh + dy, ARC_LENGTH, ARC_LENGTH);
				// lighter border
				g2.setColor(FontCache.BORDER_INNER);
				g2.drawRoundRect(0, 0, x2, fh + dy, ARC_LENGTH, ARC_LENGTH);
				// The framed style squares the tab's top-left corner and the body's top-right
				// corner: it draws straight edges, then fills over the rounded arc just inside
				// them.
				if (sty == BORDER_FRAMED) {
					// draw lines on the left for framed border - assume line is 1-px wide
					g2.setColor(FontCache.BORDER_INNER);
					g2.drawRect(0, 0, dy, dy);
					g2.setColor(bg);
					g2.fillRect(1, 1, dy, dy);
					// draw lines on the right for framed border - assume line is 1-px wide
					g2.setColor(FontCache.BORDER_INNER);
					g2.drawLine(sw - dy, fh, sw - 1, fh);
					g2.setColor(bg);
					g2.fillRect(sw - dy, fh + 1, dy - 1, dy);
					g2.setColor(FontCache.BORDER_INNER);
					g2.drawLine(sw - 1, fh, sw - 1, fh + ARC_LENGTH);
				}
				// title area
				g2.setColor(bg);
				// Fills a strip across the tab at the body's top edge, removing the body outline
				// under the tab so the tab and body read as one shape.
				g2.fillRect(1, fh, x2, dy + 1);
				g2.setColor(Color.gray);
				g2.drawString(str, x0, fm.getAscent());
			} else if (sty == BORDER_LINED) {
				// text
				g2.setColor(Color.darkGray);
				g2.drawString(str, 2, fm.getAscent());
				// free space to the right
				g2.setColor(Color.darkGray);
				g2.drawLine(0, fm.getAscent() + 2, sw, fm.getAscent() + 2);
			}
		}
	}

	/**
	 * Created eagerly at class load; the constructor does nothing, so its position before menuFont
	 * does not matter.
	 */
	private static final GUIUtils singleton = new GUIUtils();

	public static GUIUtils instance()
	{
		return singleton;
	}
	
    /**
     * Every factory returns one of the Our* types, so menus share the menu font, unaliased
     * painting and a Feature id; without an id given, FeatureIds.UNIDENTIFIED_FEATURE is used.
     */
    public JMenu newMenu(String s)
    {
        return new OurMenu(s);
    }

    public JMenu newMenu(Action action) {
        return new OurMenu(action);
    }

    public JMenuItem newMenuItem(String s)
    {
        return newMenuItem(s, FeatureIds.UNIDENTIFIED_FEATURE.getId());
    }

    public JMenuItem newMenuItem(String s, int featureId) {
        return new OurMenuItem(s, null, featureId);
    }
    
    public JMenuItem newMenuItem(String s, Icon icon) {
        return new OurMenuItem(s, icon, FeatureIds.UNIDENTIFIED_FEATURE.getId());
    }
    
    public JMenuItem newMenuItem(Action a) 
    {
        return new OurMenuItem(a, FeatureIds.UNIDENTIFIED_FEATURE.getId());
    }
    
    public JMenuItem newMenuItem(Action a, int featureId) {
        return new OurMenuItem(a, featureId);
    }

    public JCheckBoxMenuItem newCheckBoxMenuItem(String s)
    {
        return new OurCheckBoxMenuItem(s);
    }
    
    public JCheckBoxMenuItem newCheckBoxMenuItem(String s, int featureId) {
        return new OurCheckBoxMenuItem(s, featureId);
    }
    
    /**
     * Action-based check box items keep the field's default unidentified feature id.
     */
    public JCheckBoxMenuItem newCheckBoxMenuItem(Action action) {
        return new OurCheckBoxMenuItem(action);
    }
    
    /**
     * An empty-label radio item whose feature id stays at the unidentified default.
     */
    public JRadioButtonMenuItem newRadioButtonMenuItem() 
    {
        return new OurRadioButtonMenuItem("");
    }
    
    public JRadioButtonMenuItem newRadioButtonMenuItem(String s)
    {
        return new OurRadioButtonMenuItem(s, FeatureIds.UNIDENTIFIED_FEATURE.getId());
    }
    
    public JRadioButtonMenuItem newRadioButtonMenuItem(String s, int featureId) {
        return new OurRadioButtonMenuItem(s, featureId);
    }

    public JRadioButtonMenuItem newRadioButtonMenuItem(Action action)
    {
        return new OurRadioButtonMenuItem(action);
    }
    
    /**
     * Read from FontCache once, at class load, and shared by every menu and item type below.
     */
    private static final Font menuFont = FontCache.getArialFont(FontCache.FACE_LABEL);

    public static class OurMenu extends JMenu {
        /**
         * Number of slots per menu level, counting the overflow entry. With 50, the menu holds 49
         * items directly and the 50th slot becomes the "More.." submenu.
         */
        private int perPage = 50;
        private boolean more;
        /**
         * Built from this menu's popup and added to every item passed to add, including items that
         * end up in an overflow submenu.
         */
        private final SeparatorComponentListener separatorComponentListener = new SeparatorComponentListener(getPopupMenu()); 
        
        protected OurMenu() {
            super();
            setFont(menuFont);
        }

        protected OurMenu(Action a) {
            super(a);
            setFont(menuFont);
        }
        /**
         * more marks a menu as an overflow submenu so add and addSeparator can recognise it as the
         * last entry.
         */
        protected OurMenu(String s, boolean more) {
            super(s);
            this.more = more;
            setFont(menuFont);
        }

        protected OurMenu(String s) {
            this(s, false);
        }

        public void setPerPage(int perPage) {
            this.perPage = perPage;
        }

        public boolean isMore() {
            return more;
        }

        /**
         * Anti-aliasing is switched off on the graphics before the standard painting; each item
         * class below does the same.
         */
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
            super.paint(g2);
        }

        /**
         * Trace with perPage 50: while the count is under 49 items go in directly; at 49 a
         * "More.." menu is appended and the item goes into it, and later items go there too. That
         * submenu pages with its own default of 50, so overflow can nest.
         */
        public JMenuItem add(JMenuItem menuItem) {
        	menuItem.addComponentListener(separatorComponentListener);
            if (getItemCount() < perPage - 1) {
            	return super.add(menuItem);
            }

            // overflow items go into a trailing "More.." submenu
            JMenuItem lastItem = getItem(getItemCount() - 1);
            if (!(lastItem instanceof OurMenu) || !((OurMenu) lastItem).isMore()) {
                lastItem = new OurMenu("More..", true);
                super.add(lastItem);
            }
            return ((OurMenu) lastItem).add(menuItem);
        }

        /**
         * No separator is added to an empty menu or right after another separator. When the last
         * entry is the overflow submenu, the separator goes inside it so it follows the items that
         * were actually added last.
         */
        public void addSeparator() {
            Component[] menuItems = getMenuComponents();
            if (menuItems.length == 0) {
            	return;
            }
            Component lastItem = menuItems[menuItems.length - 1];
            if (lastItem instanceof OurMenu && ((OurMenu) lastItem).isMore()) {
                ((JMenu)lastItem).addSeparator();
            } else if (!(lastItem instanceof JSeparator)) {
                super.addSeparator();
            }
        }
    }
	
    /**
     * Menu item that carries a fixed feature id through the Feature interface; the id cannot
     * change after construction.
     */
    public static class OurMenuItem extends JMenuItem implements Feature 
    {
        private final int featureId;
        
        protected OurMenuItem(int featureId) {
            this(null, null, featureId);
        }

        protected OurMenuItem(Action a, int featureId) {
            super(a);
            setFont(menuFont);
            this.featureId = featureId;
        }
        
        protected OurMenuItem(String s, int featureId) {
            this(s, null, featureId);
        }

        /**
         * The icon is set only when one is given, leaving the default otherwise.
         */
        protected OurMenuItem(String s, Icon icon, int featureId) {
            super(s);
            setFont(menuFont);
            if (icon != null) {
                setIcon(icon);
            }
            this.featureId = featureId;
        }
      
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
            super.paint(g2);
        }
        
        public int getFeatureId() {
            return featureId;
        }
    }
    
    /**
     * Check box item whose feature id defaults to unidentified; only the label-and-id constructor
     * sets another value.
     */
    public static class OurCheckBoxMenuItem extends JCheckBoxMenuItem implements Feature  {
        private int featureId = FeatureIds.UNIDENTIFIED_FEATURE.getId();
        
        protected OurCheckBoxMenuItem() {
            setFont(menuFont);
        }

        protected OurCheckBoxMenuItem(Action a) {
            super(a);
            setFont(menuFont);
        }

        protected OurCheckBoxMenuItem(String s) {
            this(s, FeatureIds.UNIDENTIFIED_FEATURE.getId());
        }
        
        protected OurCheckBoxMenuItem(String s, int featureId) {
            super(s);
            setFont(menuFont);
            this.featureId = featureId;
        }
      
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
            super.paint(g2);
        }
        
        public int getFeatureId() {
            return featureId;
        }
    }
    
    /**
     * Radio item with the same id default as the check box item; unlike the other item types, its
     * constructors are public.
     */
    public static class OurRadioButtonMenuItem extends JRadioButtonMenuItem implements Feature {
        private int featureId = FeatureIds.UNIDENTIFIED_FEATURE.getId();
        
        public OurRadioButtonMenuItem() {
            setFont(menuFont);
        }

        public OurRadioButtonMenuItem(Action a) {
            super(a);
            setFont(menuFont);
        }

        public OurRadioButtonMenuItem(String s) {
            super(s);
            setFont(menuFont);
        }
        
        public OurRadioButtonMenuItem(String s, int featureId) {
            super(s);
            setFont(menuFont);
            this.featureId = featureId;
        }

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
            super.paint(g2);
        }        
        
        public int getFeatureId() {
            return featureId;
        }
    }
    

    /**
     * Lazy pre-order iterator that yields components in the same order as findComponents, without
     * the root. Each container's child array is captured when that container is first reached, and
     * the next element is always fetched one step ahead.
     */
    private static class ComponentIterator implements Iterator<Component> {
        private final Stack<ComponentSearch> stack = new Stack<ComponentSearch>();
        private Component next;

        ComponentIterator(Container parent) {
            stack.push(new ComponentSearch(parent));
            // Fetching the first element now makes hasNext a simple null check.
            this.next = _next();
        }

        public boolean hasNext() {
            return next != null;
        }

        /**
         * The top search gives the next sibling; a container is pushed so its children come before
         * the remaining siblings. Exhausted levels are popped, and null means the whole tree is
         * done.
         */
        private Component _next() {
            while (!stack.isEmpty()) {
                ComponentSearch search = stack.peek();
                Component c = search.get();
                if (c == null) {
                    stack.pop();
                } else {
                    if (c instanceof Container) {
                        stack.push(new ComponentSearch((Container)c));
                    }
                    return c;
                }
            }
            return null;
        }

        /**
         * The following element is fetched before returning, which keeps hasNext accurate.
         */
        public Component next() {
            Component c = next;
            if (c == null) {
                throw new NoSuchElementException();
            }
            next = _next();
            return c;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Snapshot of one container's children with a cursor; get returns null once the cursor
         * passes the end.
         */
        static class ComponentSearch {
            Component[] components;
            int counter;
            
            ComponentSearch(Container parent) {
                components = parent.getComponents();
            }

            Component get() {
                if ( counter >= components.length ) {
                    return null;
                }
                return components[counter++];
            }
        }
    }
    
    /**
     * Spaces in the key text become underscores and spaces in the modifier text become hyphens, so
     * each part is one token, joined by " - ". With no modifiers only the key text is returned; in
     * an English locale, Page Up with no modifiers gives "Page_Up".
     */
    public static String formatKeyStroke(KeyStroke keyStroke) {
        int m = keyStroke.getModifiers();
        char[] kc = KeyEvent.getKeyText(keyStroke.getKeyCode()).toCharArray();
        for (int i = 0; i < kc.length; i++) {
            if (kc[i] == ' ') {
                kc[i] = '_';
            }
        }
        if (m == 0) {
            return String.valueOf(kc);
        }
        char[] km = KeyEvent.getKeyModifiersText(m).toCharArray();
        for (int i = 0; i < km.length; i++) {
            if (km[i] == ' ') {
                km[i] = '-';
            }
        }
        return String.valueOf(km) + " - " + String.valueOf(kc);
    }
    
    /**
     * Each Action is wrapped in a rollover button without a painted border before the panel is
     * laid out.
     */
    public static JPanel getButtonPanel(int align, boolean axis, int top, int bottom, int buttonSize, Action... actions) {
        JButton[] buttons = new JButton[actions.length];
        for (int i = 0; i < actions.length; i++) {
            buttons[i] = getButton(actions[i]);
        }
        return getButtonPanel(new JPanel(), align, axis, top, bottom, buttonSize, buttons);
    }    

    public static JPanel getButtonPanel(int align, boolean axis, int top, int bottom, int buttonSize, Component... buttons) {
        return getButtonPanel(new JPanel(), align, axis, top, bottom, buttonSize, buttons);
    }
    
    public static JPanel getButtonPanel(JPanel panel, int align, boolean axis, int top, int bottom, int buttonSize, Component... buttons) {
        // Supplies the default gap of 5 and outer border of 10.
        return getButtonPanel(panel, align, axis, top, bottom, 5, 10, buttonSize, buttons);
    }
    
    /**
     * Builds one size list for the button axis: LEFT is [border, buttons and gaps, FILL], RIGHT is
     * [FILL, buttons and gaps, border], and any other value is [FILL, buttons and gaps, 0.5]. For
     * three buttons of 90 with gap 5, LEFT gives [10, 90, 5, 90, 5, 90, FILL]. A null button array
     * returns null.
     */
    public static JPanel getButtonPanel(JPanel panel, int align, boolean axis, int top, int bottom, int gap, int border, int buttonSize, Component... buttons) {
        if (buttons == null) {
            return null;
        }
        int buttonCount = buttons.length;
        double f = TableLayout.FILL;
        List<Number> list = new ArrayList<Number>();
        switch (align) {
        case FlowLayout.LEFT:
            list.add(border);
            add(list, buttonCount, gap, buttonSize);
            list.add(f);
            break;
        case FlowLayout.RIGHT:
            list.add(f);
            add(list, buttonCount, gap, buttonSize);
            list.add(border);            
            break;
        // TableLayout treats 0.5 as half of the free space and FILL takes what remains, so the
        // buttons sit centred.
        default:
            list.add(f);
            add(list, buttonCount, gap, buttonSize);
            list.add(0.5D);            
            break;
        }
        double[] column = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            column[i] = list.get(i).doubleValue();
        }
        double[] row = new double[] { top, TableLayout.PREFERRED, bottom }; 
        TableLayout layout = null;
        // TableLayout takes columns then rows. With axis true the buttons run left to right; with
        // axis false the same sizes become rows and the buttons stack vertically.
        if (axis) {
            layout = new TableLayout(new double[][] { column, row });
        } else {        
            layout = new TableLayout(new double[][] { row, column });
        }
        panel.setLayout(layout);
        for (int i = 0; i < buttonCount; i++) {
            // Buttons occupy the odd indices 1, 3, 5 and so on, with gaps at the even indices
            // between them, and sit in the middle cell of the cross axis between the top and
            // bottom sizes.
            String position = axis ? ((2*i + 1) + "," + 1) : (1 + "," + (2*i + 1));
            panel.add(buttons[i], position);
        }
        return panel;        
    }
    
    private static JButton getButton(Action action) {
        JButton button = new JButton(action);
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        return button;
    }

    /**
     * Appends a size for each button and a gap between buttons, with no trailing gap: three
     * buttons give size, gap, size, gap, size. Zero buttons add nothing.
     */
    private static void add(List<Number> list, int buttonCount, int gap, int buttonSize) {
        for (int i = 0; i < buttonCount; i++) {
            list.add(buttonSize);
            if (i != buttonCount -1) {
                list.add(gap);
            }
        }
    }
    
    public static JPanel getButtonPanel(int align, JComponent... buttons) {
        // Defaults: horizontal row, top 5, bottom 10, button size 90, plus the default gap 5 and
        // border 10.
        return getButtonPanel(new JPanel(), align, true, 5, 10, 90, buttons);
    }
    
    public static JPanel getButtonPanel(JPanel panel, int align, JComponent... buttons) {
        return getButtonPanel(panel, align, true, 5, 10, 90, buttons);
    }
    
    public static void setAutoResizeMode(final JScrollPane scroll, final JTable table) {
        // Each call adds another listener. On resize, a pane wider than the table's preferred
        // width lets the last column stretch to fill; otherwise auto-resize is turned off so the
        // table keeps its width and scrolls horizontally. The mode is set only when it changes.
        scroll.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                int autoResizeMode;
                int oldMode = table.getAutoResizeMode();
                Dimension size = scroll.getSize();
                Dimension tableSize = table.getPreferredSize();
                if (size.width > tableSize.width) {
                    autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN;
                }
                else {
                    autoResizeMode = JTable.AUTO_RESIZE_OFF;
                }                
                if (oldMode != autoResizeMode) {
                    table.setAutoResizeMode(autoResizeMode);
                }
            }
        });
    }
    
    /**
     * Returns the previous hint only when a different value was set, so the caller can restore it.
     * It returns null when value is null (nothing is set) or is the same object already in place,
     * which looks the same as a previous hint of null.
     */
    public static Object setRenderingHint(Graphics2D g, RenderingHints.Key key, Object value) {
        if (value == null) {
            return null;
        }
        Object old = g.getRenderingHint(key);
        if (old != value) {
            g.setRenderingHint(key, value);
            return old;
        }
        return null;
    }
    
    /**
     * Installs a CMSpinnerUI built with buttonWidth in place of the default spinner UI.
     */
    public static JSpinner getJSpinner(int buttonWidth) {
    	JSpinner spinner = new JSpinner();
        spinner.setUI(new CMSpinnerUI(buttonWidth));
        return spinner;
    }
    
    
    public static Color getWhiteOrBlackWhicheverIsMostContrasty(Color bg) {
	    // Compares the sum of the three channels: sums up to 381 give white and from 382 give
	    // black. For example, (100, 100, 100) sums to 300 and gets white, (200, 200, 200) sums to
	    // 600 and gets black, and a null colour gets black.
	    return bg != null && bg.getRed() + bg.getGreen() +bg.getBlue() < 382 ? Color.WHITE :Color.BLACK;
	}
    
	public static Color getHighestContrastColor(final Color bg) {
		// Inverts each channel, so (255, 128, 0) becomes (0, 127, 255); the result is opaque
		// whatever the input's alpha. A null colour gives black.
		return bg == null ? Color.BLACK : new Color(255 - bg.getRed(), 255 - bg.getGreen(), 255 - bg.getBlue());
	}
	
	public static List<RegVenue> getRegVenue(final ClientAppContext clientAppContext, final RegInstrumentType type) {
        Collection<RegVenue> regVenues = new ArrayList<RegVenue>();
        // Admins, support users and PM operators see every live cached venue whose reg domain key
        // equals the type's domain id; brokers get the venues from their profile settings service;
        // any other user starts with no venues.
        if (clientAppContext.isAdmin() || clientAppContext.getEntitlementAccess().isSupport() || clientAppContext.getEntitlementAccess().isPMOperator()) {
            for (RegVenue venue : clientAppContext.getIDataCache().getAllLive(RegVenue.class)) {
            	if (type.getRegDomainId().equals(venue.getRegDomain().getKey())) {
            		regVenues.add(venue);
            	}
            }
        } else if (clientAppContext.isBroker()) {
            regVenues = clientAppContext.getBrokerProfileSettingsService().getRegVenues(clientAppContext.getUserCode(), type);
        }
        // Copied into a fresh list before sorting and inserting, so the source collection is not
        // changed. The list is sorted by venue name and then NULL_REG_VENUE is put at index 0, so
        // it is never empty and index 0 is always the blank choice.
        List<RegVenue> venues = new ArrayList<RegVenue>(regVenues);
		venues.sort(Comparator.comparing(RegVenue::getVenueName));
		venues.add(0, RegVenue.NULL_REG_VENUE);
        return venues;
    }
	
	/**
	 * Combo box model of venues wrapped in ModelViewItem with the venue name as the label, in
	 * getRegVenue order with the null venue first.
	 */
	public static class RegVenueComboBoxModel extends DefaultComboBoxModel<ModelViewItem<RegVenue>> {
		
		private final ClientAppContext clientAppContext;
		
		public RegVenueComboBoxModel(ClientAppContext clientAppContext) {
			this.clientAppContext = clientAppContext;
		}
		
		public void populateRegVenue(final RegInstrumentType type) {
			// Clearing first means a null type leaves the model empty rather than keeping the
			// previous type's venues.
			removeAllElements();
			if (type == null) {
				return;
			}
			List<RegVenue> regVenues = getRegVenue(clientAppContext, type);
			for (RegVenue venue : regVenues) {
				addElement(new ModelViewItem<RegVenue>(venue, venue.getVenueName()));
			}
		}

		public void setRegVenueByInterest(final Interest interest) {
	        populateRegVenue(interest.getPremiumLeg().getRegInstrumentType());
	        RegVenue regVenue = interest.getRegVenue() == null ? RegVenue.NULL_REG_VENUE : interest.getRegVenue();
	        // Selects a new wrapper for the interest's venue, or for the null venue when the
	        // interest has none. DefaultComboBoxModel stores it as the selected item even if no
	        // element in the list equals it.
	        setSelectedItem(new ModelViewItem<RegVenue>(regVenue, regVenue.getVenueName()));
	    }
		
		public ModelViewItem<RegVenue> getSelectedRegVenue() {
			// Unchecked cast of whatever was last selected; null when nothing is selected.
			return (ModelViewItem<RegVenue>) getSelectedItem();
		}

		public void setRegVenue(ModelViewItem<RegVenue> regVenue) {
			// Ignored for a null venue or while the model is empty.
			if (regVenue != null && getSize() > 0) {
				setSelectedItem(regVenue);
			}
		}
		
		public RegDomain getRegDomaIfNoVenueSelected() {
			// More than two entries means the null entry plus at least two real venues. If nothing
			// is selected, or the selection's model id is 0, the domain of the element at index 1,
			// the first real venue, is returned. With one real venue or a real selection the
			// result is null.
			if (getSize() > 2) {
				ModelViewItem<RegVenue> seleItem = (ModelViewItem<RegVenue>) getSelectedItem();
				if (seleItem == null || seleItem.getModel().getId() == 0) {
					//system does not require reg venue, will use reg domain MIC instead.
					return ((ModelViewItem<RegVenue>) getElementAt(1)).getModel().getRegDomain();
				}
			}
			return null;
		}
	}
	
	public static final String REG_VENUE_ERR = "Reg Venue is required for non null Reg Instrument Type.";
	
	public static boolean configNullRegVenue(final ClientAppContext context, final RegVenueComboBoxModel comboBoxModel, final Component parent) {
		// Returns true when no confirmation is needed or the user answers Yes. Returns false for
		// No or for closing the dialog, because both differ from YES_OPTION.
		RegDomain regDoma = comboBoxModel.getRegDomaIfNoVenueSelected();
		return regDoma == null || getConfigNullRegVenueMessage(context, regDoma, parent) == null;
	}
	
	public static String getConfigNullRegVenueMessage(final ClientAppContext context, RegDomain domain) {
		// Puts the domain name at the first placeholder and its MIC at the second.
		return String.format("There is more than one <%1$s> in the system, if you do not specify the desired venue, \n" +
			"the system will use <%2$s> as the MIC for this instrument. \n" +
			"Do you want to continue with a blank venue?",
			domain.getName(),
			domain.getMic());
	}
	
	private static String getConfigNullRegVenueMessage(final ClientAppContext context, RegDomain domain, final Component parent) {
		String msg = getConfigNullRegVenueMessage(context, domain);
		// Modal confirmation: returns null on Yes and the message text otherwise, so callers get
		// the text that was shown.
		return JOptionPane.showConfirmDialog(parent, msg, "RegVenue", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? null : msg;
	}
	
	public static void showMessageDialog(final Frame parentComponent, final Object message, final String title,
		final int messageType) {
		// The dialog is built by hand so it can be marked always-on-top. JOptionPane dialogs are
		// modal, so setVisible blocks until it is closed, and dispose then releases it.
		JOptionPane pane = new JOptionPane(message, messageType);
		final JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
	}
	
	public static JButton createButton(final Icon icon, final String tooltip, final boolean borderPainted) {
		// Defaults to a white background and a 30 by 30 size.
		return createButton(icon, tooltip, Color.WHITE, borderPainted, null, 30 /*width or height*/);
    }
	
	public static JButton createButton(final Icon icon, final String tooltip, final boolean borderPainted, final ActionListener listener) {
		return createButton(icon, tooltip, Color.WHITE, borderPainted, listener, 30 /*width or height*/);
    }
	
	public static JButton createButton(final Icon icon, final String tooltip, final Color bg, final boolean borderPainted,
		final ActionListener listener, int width) {
		final JButton button = new GFIButton(icon);
        if (listener != null) {
            button.addActionListener(listener);
        }
    	button.setBackground(bg);
    	button.setToolTipText(tooltip);
    	button.setFocusPainted(true);
    	button.setBorderPainted(borderPainted);
        // The same value is used for width and height, so the button is always square.
        AppUtil.setFixedSizeToComponent(button, width, width);
        return button;
    }
	
	/**
	 * Commas and runs of whitespace both separate codes, and duplicates are dropped while keeping
	 * the first occurrence's order. For example, "AB1, CD2  AB1" gives [AB1, CD2]. Matching is
	 * case-sensitive, and the result is null when no codes remain.
	 */
	public static List<String> getIsinList(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}

		// Clean up the ISINs. Convert commas and multiple spaces to a single space
		value = value.replaceAll(",", " ").replaceAll(SPACE_PT, SPACE).trim();
		// Input made only of commas and spaces, such as ",, ,", is empty after the replacement and
		// trim, so it also returns null.
		if (StringUtils.isBlank(value)) {
			return null;
		}

		String[] arr = value.split(SPACE_PT);
		List<String> rv = new ArrayList<String>(arr.length);
		for (String isin: arr) {
			if (!rv.contains(isin)) {
				rv.add(isin);
			}
		}
		return rv;
	}
	
	/**
	 * The minute mask accepts whole numbers 1 to 240 and the second mask 1 to 144000; neither
	 * accepts leading zeros, zero or signs.
	 */
	public static final String GOODFOR_MASK_MINUTE = "^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-3][0-9]|240)$";
	public static final String GOODFOR_MASK_SECOND = "^([1-9][0-9]{0,4}|1[0-3][0-9]{4}|14[0-3][0-9]{3}|144000)$";
	
	public static String getGoodforMask() {
		// The unit comes from the good-for unit property; any unit other than minute or second
		// falls back to the seconds mask.
		switch (DataUtil.getCLOBGoodForUnitProperty().getGoodforTimeUnit()) {
			case minute:
				return GOODFOR_MASK_MINUTE;
			case second:
				return GOODFOR_MASK_SECOND;
			default:
				return GOODFOR_MASK_SECOND;
		}
	}
	
	public static boolean tradeAsIndicative(Order order) {
		// Indicative orders always count. Otherwise an order counts only when its status is FIRM
		// and its scope is SUPPER.
		return order.isIndicative() || (order.getStatus() == BaseOrder.Status.FIRM && order.getScope() == OrderScope.SUPPER);
	}
}
