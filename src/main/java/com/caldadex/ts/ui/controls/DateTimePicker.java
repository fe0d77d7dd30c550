/*
 * A Swing panel that edits a DateTime through hour and minute combo boxes, a date picker and a Now
 * button. It keeps its own copy of the model, and each control's listener writes its part into
 * that copy. modelToView then redraws every control from the copy and notifies the panel's
 * ActionListeners. The constructor and setDateTime load a new copy without notifying.
 */
package com.caldadex.ts.ui.controls;

import com.caldadex.ts.credit.client.gui.lib.CMComboBox;
import com.caldadex.ts.ui.ComponentFactoryImpl;
import com.caldadex.ts.ui.VisibilityManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.JXDatePicker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a picker that provides a way of entering time and date, hours and minutes are selected
 * by using combo boxes, date is entered in a date picker.
 *
 */

public class DateTimePicker extends ComponentFactoryImpl.VCJPanel {
    /**
     * This is the clock used by the Now button, in epoch milliseconds; the default reads
     * System.currentTimeMillis.
     */
    public interface CurrentTimeSource {
        long get();
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final JXDatePicker datePicker = new JXDatePicker();
    private final CMComboBox hourCombo = new CMComboBox(makeIntArray(24));
    private final CMComboBox minuteCombo = new CMComboBox(makeIntArray(60));
    private final JButton nowButton = new JButton("Now");

    private DateTime dateTime;

    private CurrentTimeSource currentTimeSource = new CurrentTimeSource() {
        public long get() {
            return System.currentTimeMillis();
        }
    };

    public DateTimePicker(VisibilityManager visibilityManager, DateTime time, LayoutManager layout) {
        super(visibilityManager);
        this.dateTime = cloneDateTime(time);
        initComponents(layout);
        modelToView(false);
    }

    public void setCurrentTimeSource(CurrentTimeSource currentTimeSource) {
        this.currentTimeSource = currentTimeSource;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = cloneDateTime(dateTime);
        modelToView(false);
    }

    /**
     * Only Set and DateOnly values are copied, with their date and state, so null and TimeOnly
     * inputs become NotSet and a TimeOnly hour and minute are not carried over.
     */
    private DateTime cloneDateTime(DateTime dateTime) {
        DateTime cloned = dateTime != null && dateTime.getState().dateSet()
                ? new DateTime(dateTime.getDate(), dateTime.getState()) : new DateTime();
        return cloned;
    }

    /**
     * <pre>
     * DateFormat format = new SimpleDateFormat(
     *         &quot;y'-'M'-'d'+'HH':'mm':'ss&quot;);
     * picker.setFormats(format);
     * </pre>
     */
    public void setFormats(DateFormat... formats) {
        datePicker.setFormats(formats);
    }

    protected void fireActionPerformed(ActionEvent event) {
        // listenerList stores class and listener in alternating slots, so the loop steps by two
        // from the end, notifying the most recently added listener first and building a single
        // event lazily with this panel as its source.
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (e == null) {
                    // With no source event, the command is null, the time is now and the modifiers
                    // are zero.
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                            event == null ? null : event.getActionCommand(),
                            event == null ? System.currentTimeMillis() : event.getWhen(),
                            event == null ? 0 : event.getModifiers());
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    protected void modelToView(boolean fire) {
        // The combos show the time only when the model has one, and the date picker is emptied
        // when the model has no date.
        if (dateTime.getState().timeSet()) {
            hourCombo.setSelectedItem(dateTime.getHour(), false);
            minuteCombo.setSelectedItem(dateTime.getMinute(), false);
        } else {
            //time not set
            hourCombo.clearSelection(true);
            minuteCombo.clearSelection(true);
        }

        datePicker.setDate(dateTime.getState().dateSet() ? dateTime.getDate() : null);

        if (fire) {
            fireActionPerformed(null);
        }
    }

    /**
     * This returns the panel's own instance rather than a copy, unlike setDateTime, which copies
     * its argument.
     */
    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        Component[] components = getComponents();
        // The colour applies to the children present at call time.
        for (Component component : components) {
            component.setForeground(fg);
        }
    }

    private void initComponents(LayoutManager layout) {

        setLayout(layout);

        setOpaque(false);

        datePicker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing true keeps the model's time of day, and a null picker date drops the
                // model's date but keeps any set time.
                dateTime.setDate(datePicker.getDate(), true);
                modelToView(true);
            }
        });

        datePicker.getEditor().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // not interested.
            }

            // Committing on focus loss moves typed text into the picker's date, and text that
            // cannot be parsed is only logged.
            public void focusLost(FocusEvent e) {
                try {
                    datePicker.commitEdit();
                } catch (ParseException e1) {
                    logger.error("Could not parse Date", e1);
                }
            }
        });

        hourCombo.setRenderer(new HourMinuteRenderer(hourCombo.getRenderer()));
        hourCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Events with no selection are ignored. On a model with no time, picking hour 9
                // also zeroes the minute, giving 09:00.
                if (hourCombo.getSelectedItem() == null) {
                    return;
                }

                // sync hour
                dateTime.setHour((int) hourCombo.getSelectedItem());
                // The redraw brings the combos in line with the model, which matters when the
                // other field was zeroed.
                modelToView(true);
            }
        });

        minuteCombo.setRenderer(new HourMinuteRenderer(minuteCombo.getRenderer()));
        minuteCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Events with no selection are ignored. On a model with no time, picking minute 45
                // sets the hour to 0, giving 00:45.
                if (minuteCombo.getSelectedItem() == null) {
                    return;
                }

                // sync minute
                dateTime.setMinute((int) minuteCombo.getSelectedItem());
                modelToView(true);
            }
        });

        nowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The date and time are replaced with the clock's instant, seconds included, and
                // both are marked as set.
                dateTime.setDate(new Date(currentTimeSource.get()), false);
                modelToView(true);
            }
        });

        // Children are added in display order: hour, colon, minute, date picker, Now.
        add(hourCombo);
        add(new JLabel(":"));
        add(minuteCombo);
        add(datePicker);
        add(nowButton);
    }

    /**
     * Returns the boxed values 0 to count-1, so 24 gives the hours 0 to 23.
     */
    private static final Integer[] makeIntArray(int count) {
        Integer[] intArray = new Integer[count];

        for (int i = 0; i < count; i++) {
            intArray[i] = i;
        }
        return intArray;
    }

    public void addActionListener(ActionListener actionListener) {
        listenerList.add(ActionListener.class, actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        listenerList.remove(ActionListener.class, actionListener);
    }

    private static class HourMinuteRenderer implements ListCellRenderer {

        private ListCellRenderer delegate;

        public HourMinuteRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            Object adjustedValue = value;

            // Single digits are padded to two characters, so 7 is shown as "07" while 12 stays an
            // Integer, and the rest of the look comes from the combo's original renderer.
            if (value != null) {
                int intValue = ((Integer) value).intValue();

                adjustedValue = intValue < 10 ? "0" + intValue : intValue;
            }

            return delegate.getListCellRendererComponent(list, adjustedValue, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Only the four input controls are toggled; the colon label keeps its state.
     */
    public void setComponentsEnabled(boolean enabled) {

        hourCombo.setEnabled(enabled);
        minuteCombo.setEnabled(enabled);
        datePicker.setEnabled(enabled);
        nowButton.setEnabled(enabled);
    }
}
