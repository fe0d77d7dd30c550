/*
 * Builds Swing components whose visibility and enabled state are further gated by a
 * VisibilityManager, and gives each one the common settings from a Params object. Each make method
 * constructs a subclass defined here or elsewhere in the package, then passes it through
 * setParams, which sets the name, the group client property and the antialiasing flag. The nested
 * component subclasses narrow isVisible and isEnabled: a component shows unless the manager
 * reports NotVisible, and is enabled only when it reports Enabled. The menu types also route
 * setVisible through a shared delegate that combines the requested visibility with an availability
 * flag taken from AvailabilityAwareAction instances. The checkbox, label and radio button
 * temporarily force antialiasing while painting when their client property asks for it.
 */
package com.caldadex.ts.ui;

import com.caldadex.ts.credit.client.actions.AvailabilityPropertyChangeListener;
import com.caldadex.ts.credit.client.gui.actions.AvailabilityAwareAction;
import com.caldadex.ts.credit.client.gui.actions.AvailableComponent;
import com.caldadex.ts.credit.client.gui.lib.CMComboBox;
import com.caldadex.ts.credit.service.usage.FeatureIds;
import com.caldadex.ts.ui.controls.DateTime;
import com.caldadex.ts.ui.controls.DateTimePicker;
import com.caldadex.ts.ui.controls.VistaButton;
import com.caldadex.ts.ui.model.ErrorAwareLabel;
import com.caldadex.ts.ui.util.GUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class ComponentFactoryImpl implements ComponentFactory {

  /**
   * Client property key under which setParams stores Boolean true; the paint overrides of the
   * checkbox, label and radio button read it back under the same key.
   */
  private static final String FORCE_AA = "gfiForceAntialiasing";

  /**
   * The inner (non-static) classes below dereference this directly in isVisible and isEnabled, so
   * they need it non-null, while the static nested classes keep their own copy and treat null as
   * no restriction.
   */
  protected final VisibilityManager visibilityManager;

  /**
   * Passed unchanged to every ErrorAwareLabel this factory makes.
   */
  private final Icon errorIcon;
  private final Icon warningIcon;

  public ComponentFactoryImpl(VisibilityManager visibilityManager) {
    this(visibilityManager, new ErrorIcon(), new ErrorIcon());
  }

  public ComponentFactoryImpl(VisibilityManager visibilityManager, Icon errorIcon, Icon warningIcon) {
    this.visibilityManager = visibilityManager;
    this.errorIcon = errorIcon;
    this.warningIcon = warningIcon;
  }

  /**
   * The button receives the manager itself, because VCJButton is static and cannot reach this
   * factory's field.
   */
  public JButton makeButton(Params params, String title) {
    return setParams(new VCJButton(visibilityManager, title), params);
  }

  public VistaButton makeVistaButton(Params params, ImageIcon displayedImage, String toolTipText, ActionListener action) {
    return setParams(new VistaButton(visibilityManager, displayedImage, toolTipText, action), params);
  }

  public RolloverButton makeRolloverButton(
    Params params,
    String title,
    ActionListener action) {
    return setParams(new RolloverButton(visibilityManager, title, action), params);
  }

  /**
   * A null manager leaves plain JButton behaviour; otherwise both the button and its model apply
   * the manager's state.
   */
  public static class VCJButton extends JButton {
    private final VisibilityManager visibilityManager;

    protected VCJButton(VisibilityManager visibilityManager, String text) {
      this(visibilityManager, text, null);
    }

    protected VCJButton(VisibilityManager visibilityManager, String text, Icon icon) {
      super(text, icon);
      this.visibilityManager = visibilityManager;
      // Code that asks the model rather than the button for its enabled state, such as
      // DefaultButtonModel.setPressed and setArmed, which return early when the model is disabled,
      // then sees the same verdict as the button.
      setModel(new VCJButtonModel());
    }

    @Override
    public boolean isVisible() {
      // Any state other than NotVisible keeps the button shown, so a state that only disables
      // leaves it visible but greyed out.
      return super.isVisible() && (visibilityManager == null || visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      // Enabled requires the exact Enabled state; every other state disables the button even after
      // setEnabled(true).
      return super.isEnabled() && (visibilityManager == null || visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }

    /**
     * Inner class of the button, so it reads the outer button's manager and passes the button, not
     * the model, to getVisibilityState.
     */
    private class VCJButtonModel extends DefaultButtonModel {
      @Override
      public boolean isEnabled() {
        return super.isEnabled() && (VCJButton.this.visibilityManager == null
            || VCJButton.this.visibilityManager.getVisibilityState(VCJButton.this) == VisibilityState.Enabled);
      }
    }
  }

  /**
   * Inner class that uses the factory's manager; painting honours the forced-antialiasing client
   * property.
   */
  @SuppressWarnings("hiding")
  private class VCJCheckBox extends JCheckBox {
    private VCJCheckBox(String text) {
      super(text);
    }

    private VCJCheckBox(String text, boolean selected) {
      super(text, selected);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }

    @Override
    public void paint(Graphics g) {
      // A missing property counts as off; a value of another type stored under the key would throw
      // ClassCastException here.
      Boolean prop = (Boolean)getClientProperty(FORCE_AA);
      boolean forceAA = prop != null && prop;
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g);
      }
      super.paint(g);
      // The second call runs only when the first did, so painting without the flag leaves the
      // Graphics untouched.
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g, false);
      }
    }
  }

  /**
   * The unchecked overload starts deselected, as the plain JCheckBox(String) constructor does.
   */
  public JCheckBox makeCheckBox(Params params, String text) {
    return setParams(new VCJCheckBox(text), params);
  }

  public JCheckBox makeCheckBox(Params params, String text, boolean checked) {
    return setParams(new VCJCheckBox(text, checked), params);
  }

  /**
   * Gates a CMComboBox with the factory's manager; the no-argument constructor starts with no
   * items.
   */
  private class VCJComboBox extends CMComboBox {
    private VCJComboBox() {
    }

    private VCJComboBox(Object[] items) {
      super(items);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JComboBox makeComboBox(Params params) {
    return (JComboBox)setParams(new VCJComboBox(), params);
  }

  public JComboBox makeComboBox(Params params, Object[] items) {
    return (JComboBox)setParams(new VCJComboBox(items), params);
  }

  @SuppressWarnings("hiding")
  private class VCJLabel extends JLabel {
    /**
     * Width cap taken from Params at construction; it affects only getPreferredSize.
     */
    private final int maxWidth;

    private VCJLabel(String title, int maxWidth) {
      super(title);
      this.maxWidth = maxWidth;
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }

    @Override
    public void paint(Graphics g) {
      Boolean prop = (Boolean)getClientProperty(FORCE_AA);
      boolean forceAA = prop != null && prop;
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g);
      }
      super.paint(g);
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g, false);
      }
    }

    // This is all so we can have labels whose size is limited.
    @Override
    public Dimension getPreferredSize() {
      // Example: natural width 140 with maxWidth 100 gives 100, natural width 60 gives 60; the
      // height is never changed.
      Dimension d = super.getPreferredSize();
      /*
       * Truncate width rather than height, but don't accidentally
       * grow our labels when we call getPreferredSize()
       */
      if (maxWidth != -987654321) {
        d.width = Math.min(maxWidth, d.width);
      }
      return d;
    }
  }

  public JLabel makeLabel(Params params, String title) {
    // The cap is read from Params before setParams runs, so it is fixed for the label's lifetime.
    return setParams(new VCJLabel(title, params.getMaxWidth()), params);
  }

  public ErrorAwareLabel makeErrorAwareLabel(Params params, String text) {
    // The label gets the manager and both icons held by this factory.
    return setParams(new ErrorAwareLabel(visibilityManager, text, errorIcon, warningIcon), params);
  }

  public DateTimePicker makeDateTimePicker(Params params, DateTime dateTime) {
    // Default layout is left-aligned with a 3-pixel horizontal gap and no vertical gap.
    return makeDateTimePicker(params, dateTime, new FlowLayout(FlowLayout.LEFT, 3, 0));
  }

  public DateTimePicker makeDateTimePicker(Params params, DateTime dateTime, LayoutManager layout) {
    return setParams(new DateTimePicker(visibilityManager, dateTime, layout), params);
  }

  /**
   * Lets the shared delegate reach the component and call its superclass setVisible; calling the
   * component's own setVisible would route back into the delegate and recurse without end.
   */
  private static interface AvailableComponentDelegator {
    JComponent getAvailableComponent();
    void setSuperVisible(boolean isVisible);
  }

  /**
   * Real visibility is always the requested visibility AND the availability flag; the delegate
   * owns both values for one component.
   */
  private static class AvailableComponentDelegate implements AvailableComponent {
    private AvailableComponentDelegator delegator;
    private PropertyChangeListener pcl;
    /**
     * Starts true, so a new component shows according to its own visibility until told otherwise.
     */
    private boolean available = true;
    /**
     * Seeded from whatever the component's isVisible() returns while the delegate is being built,
     * including any override check in effect at that moment.
     */
    private boolean visible;

    public AvailableComponentDelegate(AvailableComponentDelegator delegator) {
      this.delegator = delegator;
      visible = delegator.getAvailableComponent().isVisible();
    }

    public boolean isAvailable() {
      return available;
    }

    /**
     * Acts only on a real change, so repeating a value fires no duplicate event. Example: visible
     * true, setAvailable(false) hides the component and fires "available" from true to false;
     * setAvailable(true) shows it again.
     */
    public void setAvailable(boolean newVal) {
      if (newVal != available) {
        available = newVal;
        delegator.setSuperVisible(visible && available);
        delegator.getAvailableComponent().firePropertyChange("available", !newVal, newVal);
      }
    }

    /**
     * The request is recorded even while unavailable. Example: unavailable, setVisible(true) keeps
     * it hidden; a later setAvailable(true) then shows it.
     */
    public void setVisible(boolean newVal) {
      visible = newVal;
      delegator.setSuperVisible(visible && available);
    }

    /**
     * Actions that are not AvailabilityAwareAction leave the availability flag as it is.
     */
    protected void configurePropertiesFromAction(Action a) {
      if (a instanceof AvailabilityAwareAction) {
        boolean newAvailability = ((AvailabilityAwareAction)a).isAvailable();
        setAvailable(newAvailability);
      }
    }

    public void setAction(Action previousAction, Action newAction) {
      /*
       * Unset any old PropertyChangeListeners that are being tracked for
       * this guy. We assume that if the new action is the same instance
       * as the old they're still expecting the same PCL, so we don't
       * close off the new action's PCL.
       */
      if (previousAction == null || !previousAction.equals(newAction)) {
        // Removal needs the outgoing action, which callers supply by reading getAction() before
        // the superclass setAction replaces it.
        if (previousAction != null) {
          if (pcl != null) {
            previousAction.removePropertyChangeListener(pcl);
            pcl = null;
          }
        }

        /*
         * Track the new PropertyChangeListener, so that we can clean it
         * up when the guys gets swapped out.
         */
        if (newAction != null) {
          // One listener per tracked action, kept in pcl so a later swap can remove exactly this
          // instance.
          pcl = new AvailabilityPropertyChangeListener(delegator.getAvailableComponent(), newAction);
          newAction.addPropertyChangeListener(pcl);
        }
      }
    }
  }

  /**
   * Static, so it carries its own manager; a null manager is treated as no restriction.
   */
  public static class VCJMenu extends GUIUtils.OurMenu implements AvailableComponent, AvailableComponentDelegator {
    private final AvailableComponentDelegate delegate;
    private final VisibilityManager visibilityManager;

    protected VCJMenu(VisibilityManager visibilityManager, String s) {
      super(s);
      delegate = new AvailableComponentDelegate(this);
      this.visibilityManager = visibilityManager;
    }

    protected VCJMenu(VisibilityManager visibilityManager, Action a) {
      // The delegate must exist before setAction, because setAction and the
      // configurePropertiesFromAction it triggers both use it. The manager field is still null
      // during setAction, so checks made then fall back to plain behaviour.
      delegate = new AvailableComponentDelegate(this);
      setAction(a);
      this.visibilityManager = visibilityManager;
    }

    public JComponent getAvailableComponent() {
      return this;
    }

    /**
     * Calls the superclass directly, bypassing the override below that would route back to the
     * delegate.
     */
    public void setSuperVisible(boolean isVisible) {
      super.setVisible(isVisible);
    }

    public boolean isAvailable() {
      return delegate.isAvailable();
    }

    public void setAvailable(boolean newVal) {
      delegate.setAvailable(newVal);
    }

    @Override
    public void setVisible(boolean newVal) {
      // Stores the request in the delegate; the menu is shown only if it is also available.
      delegate.setVisible(newVal);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
      // The superclass applies the action's standard properties first, then the delegate reads
      // availability from the same action.
      super.configurePropertiesFromAction(a);
      delegate.configurePropertiesFromAction(a);
    }

    @Override
    public void setAction(Action a) {
      // getAction() still returns the outgoing action because super.setAction has not run yet; in
      // the other order previous and new would be the same and the old listener would stay
      // attached.
      delegate.setAction(getAction(), a);
      super.setAction(a);
    }

    @Override
    public boolean isVisible() {
      // Same rule as VCJButton: shown unless NotVisible, with a null manager meaning no
      // restriction.
      return super.isVisible() && (visibilityManager == null || visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager == null || visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JMenu makeMenu(Params params, String s) {
    // The string constructor registers no action listener; makeMenu with an Action does, through
    // setAction.
    return setParams(new VCJMenu(visibilityManager, s), params);
  }

  public JMenu makeMenu(Params params, Action a) {
    return setParams(new VCJMenu(visibilityManager, a), params);
  }

  /**
   * Inner class, so it uses the factory's manager and needs it non-null; the feature id goes to
   * the superclass constructor.
   */
  private class VCJMenuItem extends GUIUtils.OurMenuItem implements AvailableComponent, AvailableComponentDelegator {

    private final AvailableComponentDelegate delegate;

    public VCJMenuItem(Action action, int featureId) {
      super(featureId);
      delegate = new AvailableComponentDelegate(this);
      // Delegate first for the same reason as in VCJMenu: setAction and
      // configurePropertiesFromAction use it.
      setAction(action);
    }

    public VCJMenuItem(Action action) {
      // Constructors without a feature id pass the id of UNIDENTIFIED_FEATURE.
      super(FeatureIds.UNIDENTIFIED_FEATURE.getId());
      delegate = new AvailableComponentDelegate(this);
      setAction(action);
    }

    /**
     * Text constructors do not call setAction, so no availability listener is registered until
     * setAction is called later.
     */
    public VCJMenuItem(String text, int featureId) {
      super(text, featureId);
      delegate = new AvailableComponentDelegate(this);
    }

    public VCJMenuItem(String text) {
      super(text, FeatureIds.UNIDENTIFIED_FEATURE.getId());
      delegate = new AvailableComponentDelegate(this);
    }

    public JComponent getAvailableComponent() {
      return this;
    }

    public void setSuperVisible(boolean isVisible) {
      super.setVisible(isVisible);
    }

    public boolean isAvailable() {
      return delegate.isAvailable();
    }

    public void setAvailable(boolean newVal) {
      delegate.setAvailable(newVal);
    }

    @Override
    public void setVisible(boolean newVal) {
      delegate.setVisible(newVal);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
      super.configurePropertiesFromAction(a);
      delegate.configurePropertiesFromAction(a);
    }

    @Override
    public void setAction(Action a) {
      // Reads the current action before replacing it, for the same reason as in VCJMenu.
      delegate.setAction(getAction(), a);
      super.setAction(a);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JMenuItem makeMenuItem(Params params, String title) {
    return setParams(new VCJMenuItem(title), params);
  }

  /**
   * permissionId is passed where the constructor expects a feature id.
   */
  public JMenuItem makeMenuItem(Params params, String title, int permissionId) {
    return setParams(new VCJMenuItem(title, permissionId), params);
  }

  public JMenuItem makeMenuItem(Params params, Action action) {
    return setParams(new VCJMenuItem(action), params);
  }

  public JMenuItem makeMenuItem(Params params, Action action, int permissionId) {
    return setParams(new VCJMenuItem(action, permissionId), params);
  }

  /**
   * Same delegate wiring as VCJMenuItem; the text-only constructor passes no feature id to the
   * superclass.
   */
  private class VCJCheckBoxMenuItem extends GUIUtils.OurCheckBoxMenuItem implements AvailableComponent,
      AvailableComponentDelegator {

    private final AvailableComponentDelegate delegate;

    public VCJCheckBoxMenuItem(String text) {
      super(text);
      delegate = new AvailableComponentDelegate(this);
    }

    public VCJCheckBoxMenuItem(String text, int featureId) {
      super(text, featureId);
      delegate = new AvailableComponentDelegate(this);
    }

    public VCJCheckBoxMenuItem(Action action) {
      super();
      // Built with no text, then the action supplies its properties and availability through
      // setAction.
      delegate = new AvailableComponentDelegate(this);
      setAction(action);
    }

    public JComponent getAvailableComponent() {
      return this;
    }

    public void setSuperVisible(boolean isVisible) {
      super.setVisible(isVisible);
    }

    public boolean isAvailable() {
      return delegate.isAvailable();
    }

    public void setAvailable(boolean newVal) {
      delegate.setAvailable(newVal);
    }

    @Override
    public void setVisible(boolean newVal) {
      delegate.setVisible(newVal);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
      super.configurePropertiesFromAction(a);
      delegate.configurePropertiesFromAction(a);
    }

    @Override
    public void setAction(Action a) {
      delegate.setAction(getAction(), a);
      super.setAction(a);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JCheckBoxMenuItem makeCheckBoxMenuItem(Params params, Action action) {
    return setParams(new VCJCheckBoxMenuItem(action), params);
  }

  public JCheckBoxMenuItem makeCheckBoxMenuItem(Params params, String title) {
    return setParams(new VCJCheckBoxMenuItem(title), params);
  }

  public JCheckBoxMenuItem makeCheckBoxMenuItem(Params params, String title, int permissionId) {
    return setParams(new VCJCheckBoxMenuItem(title, permissionId), params);
  }

  /**
   * Only an action constructor exists, so every instance tracks its action's availability from
   * construction.
   */
  private class VCJRadioButtonMenuItem extends GUIUtils.OurRadioButtonMenuItem implements AvailableComponent,
      AvailableComponentDelegator {
    private final AvailableComponentDelegate delegate;

    public VCJRadioButtonMenuItem(Action a) {
      super();
      delegate = new AvailableComponentDelegate(this);
      setAction(a);
    }

    public JComponent getAvailableComponent() {
      return this;
    }

    public void setSuperVisible(boolean isVisible) {
      super.setVisible(isVisible);
    }

    public boolean isAvailable() {
      return delegate.isAvailable();
    }

    public void setAvailable(boolean newVal) {
      delegate.setAvailable(newVal);
    }

    @Override
    public void setVisible(boolean newVal) {
      delegate.setVisible(newVal);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
      super.configurePropertiesFromAction(a);
      delegate.configurePropertiesFromAction(a);
    }

    @Override
    public void setAction(Action a) {
      delegate.setAction(getAction(), a);
      super.setAction(a);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JRadioButtonMenuItem makeRadioButtonMenuItem(Params params, Action action) {
    return setParams(new VCJRadioButtonMenuItem(action), params);
  }

  /**
   * Built through makeMenuItem, so it has the same visibility rules and Params; only the font is
   * derived to italic afterwards.
   */
  public JMenuItem makeTitledMenuItem(Params params, String title) {
    JMenuItem result = makeMenuItem(params, title);
    result.setFont(result.getFont().deriveFont(Font.ITALIC));
    return result;
  }

  @SuppressWarnings("hiding")
  private class VCJMenuItemSeparator extends JPopupMenu.Separator {
    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JComponent makeMenuItemSeparatorField(Params params) {
    return setParams(new VCJMenuItemSeparator(), params);
  }

  /**
   * Static with its own manager field; null is treated as no restriction.
   */
  @SuppressWarnings("hiding")
  public static class VCJPanel extends JPanel {
    private final VisibilityManager visibilityManager;

    protected VCJPanel(VisibilityManager visibilityManager) {
      this.visibilityManager = visibilityManager;
    }

    protected VCJPanel(VisibilityManager visibilityManager, LayoutManager layout) {
      super(layout);
      this.visibilityManager = visibilityManager;
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager == null || visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager == null || visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  /**
   * Always uses the layout-taking constructor, so the caller's layout replaces the JPanel default.
   */
  public JPanel makePanel(Params params, LayoutManager layout) {
    return setParams(new VCJPanel(visibilityManager, layout), params);
  }

  /**
   * Inner class using the factory's manager; paints with forced antialiasing when the client
   * property is true.
   */
  private class VCJRadioButton extends JRadioButton {

    private VCJRadioButton(String text, boolean selected) {
      super(text, selected);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }

    @Override
    public void paint(Graphics g) {
      Boolean prop = (Boolean)getClientProperty(FORCE_AA);
      boolean forceAA = prop != null && prop;
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g);
      }
      super.paint(g);
      if (forceAA) {
        SwingUtils.forceAntiAliasing(g, false);
      }
    }

  }

  public JRadioButton makeRadioButton(Params params, String title, boolean selected) {
    return setParams(new VCJRadioButton(title, selected), params);
  }

  /**
   * Inner class gating a JTable built on the given model with the factory's manager.
   */
  private class VCJTable extends JTable {
    private VCJTable(TableModel tableModel) {
      super(tableModel);
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JTable makeTable(Params params, TableModel model) {
    return setParams(new VCJTable(model), params);
  }

  /**
   * Static with its own manager; private constructors remain callable from the enclosing factory
   * and from LabelLikeTextField.
   */
  @SuppressWarnings("hiding")
  public static class VCJTextField extends JTextField {
    private final VisibilityManager visibilityManager;

    private VCJTextField(VisibilityManager visibilityManager) {
      // Zero columns lets JTextField size itself from its content.
      this(visibilityManager, 0);
    }

    private VCJTextField(VisibilityManager visibilityManager, int columns) {
      // Starts with null text, which JTextField shows as empty.
      this(visibilityManager, null, columns);
    }

    public VCJTextField(VisibilityManager visibilityManager, String text, int columns) {
      super(text, columns);
      this.visibilityManager = visibilityManager;
    }

    @Override
    public boolean isVisible() {
      return super.isVisible() && (visibilityManager == null || visibilityManager.getVisibilityState(this) != VisibilityState.NotVisible);
    }

    @Override
    public boolean isEnabled() {
      return super.isEnabled() && (visibilityManager == null || visibilityManager.getVisibilityState(this) == VisibilityState.Enabled);
    }
  }

  public JTextField makeTextField(Params params) {
    return setParams(new VCJTextField(visibilityManager), params);
  }
  
  public BondTypeAheadTextField makeBondTypeAHeadTextField(Params params, Observer bondDigestEventObserver){
    // The observer is handed to the field's constructor, and Params are applied afterwards.
    BondTypeAheadTextField sTxtField = new BondTypeAheadTextField(visibilityManager, bondDigestEventObserver);
    return setParams(sTxtField, params);
  }

  public LabelLikeTextField makeLabelLikeTextField(Params params, String text) {
    return setParams(new LabelLikeTextField(visibilityManager, text), params);
  }

  // "Label-like" meaning it looks like a label in the UX, but acually is a (non-editable) JTextField
  @SuppressWarnings("hiding")
  public static class LabelLikeTextField extends VCJTextField {
    public LabelLikeTextField(VisibilityManager visibilityManager, String text) {
      this(visibilityManager, text, 0);
    }

    private LabelLikeTextField(VisibilityManager visibilityManager, String text, int columns) {
      super(visibilityManager, text, columns);
      setBorder(null);
      setOpaque(false);
      setEditable(false);
    }
  }

  /**
   * The column count sets the field's preferred width instead of its content.
   */
  public JTextField makeTextField(Params params, int columns) {
    return setParams(new VCJTextField(visibilityManager, columns), params);
  }

  /**
   * The name is always applied, even when null. Group and the force-antialiasing flag go into
   * client properties, and each is recorded only when it is given. A group on a component
   * that is not a JComponent throws IllegalArgumentException.
   */
  protected <C extends Component> C setParams(C component, Params params) {
    // If the group check below throws, the name has already been set on the component.
    component.setName(params.getName());

    if (params.getGroup() != null) {
      if (!(component instanceof JComponent)) {
        throw new IllegalArgumentException("Cannot set group, not a JComponent");
      }

      JComponent jcomp = (JComponent)component;
      if (params.getGroup() != null) {
        // Whatever reads the group must use this exact key string.
        jcomp.putClientProperty("VisibilityManager.Group", params.getGroup());
      }
    }
    // Unlike the group, the flag is skipped without error on a non-JComponent, and it is only ever
    // stored as true.
    if (params.isForceAntialiasing() && component instanceof JComponent) {
      ((JComponent)component).putClientProperty(FORCE_AA, true);
    }
    return component;
  }

  /**
   * A 12x12 icon with a one-pixel red border, a filled tapered bar (x 4 to 7 at the top, 5 to 6 at
   * the bottom, y 2 to 7) and a single pixel at (5, 8). It draws from the x and y that are
   * passed.
   */
  private static class ErrorIcon implements Icon {
    public void paintIcon(java.awt.Component c, Graphics g, int x, int y) {
      // Shifts the origin so the drawing below can use icon-relative coordinates.
      g.translate(x, y);
      g.setColor(Color.RED);
      // Four one-pixel lines along 0 and size minus 1 (11) form the square outline.
      g.drawLine(0, 0, getIconWidth() - 1, 0);
      g.drawLine(0, 0, 0, getIconHeight() - 1);
      g.drawLine(0, getIconHeight() - 1, getIconWidth() - 1, getIconHeight() - 1);
      g.drawLine(getIconWidth() - 1, 0, getIconWidth() - 1, getIconHeight() - 1);
      g.fillPolygon(new int[]{4, 7, 6, 5}, new int[]{2, 2, 7, 7}, 4);
      g.fillRect(5, 8, 1, 1);
      // Restores the caller's origin, since the Graphics is shared with the rest of the paint
      // pass.
      g.translate(-x, -y);
    }

    /**
     * The outline coordinates depend on this size; changing it moves the border but not the inner
     * mark.
     */
    public int getIconWidth() {
      return 12;
    }

    public int getIconHeight() {
      return 12;
    }
  }

}
