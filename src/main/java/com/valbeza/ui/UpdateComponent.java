package com.valbeza.ui;

import java.awt.CardLayout;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Updates a Swing component to a new value on the event dispatch thread.
 * If already on the event dispatch thread, the update happens immediately;
 * otherwise it is queued with SwingUtilities.invokeLater().
 */
public class UpdateComponent implements Runnable {
    
    /**
     * Set only when the constructor runs off the event dispatch thread; run() reads them later on
     * that thread.
     */
    private Object component;
    private Object value;
    private boolean debugging;
    
    /** implements Runnable to update component value on the event dispatch thread. */
    public void run() {
        try {
            updateNow(component, value);
        } catch (Throwable t) {
            if (debugging) {
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Updates a given component's value now (on the current thread).
     * @param jcomponent the component to update.
     * @param newValue the updated value or state for jcomponent.
     */
    private final void updateNow(Object jcomponent, Object newValue) {
        // Only a tabbed pane can clear this flag, when its selected tab would not change.
        boolean repaint = true;
        // Types outside this chain change nothing, but a JComponent among them is still repainted
        // below.
        if (jcomponent instanceof JTextField) {
            // JTextField, JPasswordField
            updateJTextField(jcomponent, newValue);
        } else if (jcomponent instanceof JTextArea) {
            updateJTextArea(jcomponent, newValue);
        } else if (jcomponent instanceof JCheckBox) {
            updateJCheckBox(jcomponent, newValue);
        } else if (jcomponent instanceof JRadioButton) {
            updateJRadioButton(jcomponent, newValue);
        } else if (jcomponent instanceof JLabel) {
            updateJLabel(jcomponent, newValue);
        } else if (jcomponent instanceof JButton) {
            updateJButton(jcomponent, newValue);
        } else if (jcomponent instanceof JList) {
            updateJList(jcomponent, newValue);
        } else if (jcomponent instanceof JComboBox) {
            updateJComboBox(jcomponent, newValue);
        } else if (jcomponent instanceof JTabbedPane) {
            repaint = updateJTabbedPane(jcomponent, newValue);
        } else if (jcomponent instanceof JProgressBar) {
            updateJProgressBar(jcomponent, newValue);
        } else if (jcomponent instanceof JViewport) {
            updateJViewport(jcomponent, newValue);
        } else if (jcomponent instanceof CardLayout) {
            updateCardLayout(jcomponent, newValue);
        } else if (jcomponent instanceof JMultiLineLabel) {
            updateJMultiLineLabel(jcomponent, newValue);
        }
        
        // JList is left out because updateJList already revalidates and repaints itself.
        // CardLayout is not a JComponent, so a card switch never triggers a repaint here.
        if (repaint && jcomponent instanceof JComponent && !(jcomponent instanceof JList)) {
            UiLayoutUtilities.paintNow((JComponent)jcomponent);
        }
    }
    
    private final void updateJTextField(Object jcomponent, Object newValue) {
        if (newValue instanceof String) {
            // The caret goes to the end of the new text, so "abc" puts it at 3. The null check
            // never fails, because instanceof has already ruled out null.
            int caretPosition = 0;
            String newText = (String)newValue;
            if (newText != null) {
                caretPosition = newText.length();
            }
            ((JTextField)jcomponent).setText(newText);
            ((JTextField)jcomponent).setCaretPosition(caretPosition);
        }
    }
    
    private final void updateJTextArea(Object jcomponent, Object newValue) {
        if (newValue instanceof String) {
            JTextArea textArea = (JTextArea)jcomponent;
            textArea.setText((String)newValue);
            // A text area instead puts the caret at 0, which keeps the start of the text in view.
            textArea.setCaretPosition(0);
        }
    }
    
    private final void updateJCheckBox(Object jcomponent, Object newValue) {
        // Any value that is not a Boolean leaves the check box unchanged. This also applies to the
        // radio button below.
        if (newValue instanceof Boolean) {
            Boolean selected = (Boolean)newValue;
            ((JCheckBox)jcomponent).setSelected(selected.booleanValue());
        }
    }
    
    private final void updateJRadioButton(Object jcomponent, Object newValue) {
        if (newValue instanceof Boolean) {
            Boolean selected = (Boolean)newValue;
            ((JRadioButton)jcomponent).setSelected(selected.booleanValue());
        }
    }
    
    private final void updateJLabel(Object jcomponent, Object newValue) {
        if (newValue instanceof String) {
            ((JLabel)jcomponent).setText((String)newValue);
        }
    }
    
    private final void updateJButton(Object jcomponent, Object newValue) {
        if (newValue instanceof String) {
            ((JButton)jcomponent).setText((String)newValue);
        }
    }
    
    /**
     * The list is scrolled to its first row and repainted even when the value is neither a Vector
     * nor a String array.
     */
    private final void updateJList(Object jcomponent, Object newValue) {
        JList list = (JList)jcomponent;
        if (newValue instanceof Vector) {
            list.setListData((Vector)newValue);
        } else if (newValue instanceof String[]) {
            list.setListData((String[])newValue);
        }
        list.ensureIndexIsVisible(0);
        Thread.yield();
        list.revalidate();
        Thread.yield();
        list.repaint();
        Thread.yield();
    }
    
    private final void updateJComboBox(Object jcomponent, Object newValue) {
        JComboBox combo = (JComboBox)jcomponent;
        if (newValue instanceof Vector) {
            combo.setModel(new DefaultComboBoxModel((Vector)newValue));
        } else if (newValue instanceof List) {
            combo.setModel(new DefaultComboBoxModel(((java.util.List)newValue).toArray()));
        } else if (newValue instanceof String[]) {
            combo.setModel(new DefaultComboBoxModel((String[])newValue));
        }
        // Revalidation and repaint happen whatever value type was passed.
        combo.revalidate();
        Thread.yield();
        combo.repaint();
        Thread.yield();
    }
    
    /**
     * Currently only updates selected index.
     */
    private final boolean updateJTabbedPane(Object jcomponent, Object newValue) {
        // A tab index that is out of range throws from setSelectedIndex. That exception reaches
        // the caller when the update runs on the event dispatch thread, and is swallowed by run()
        // otherwise.
        boolean repaint = true;
        if (newValue instanceof Integer) {
            int index = ((Integer)newValue).intValue();
            JTabbedPane pane = (JTabbedPane)jcomponent;
            if (pane.getSelectedIndex() == index) {
                repaint = false;
            } else {
                pane.setSelectedIndex(index);
            }
        }
        return repaint;
    }
    
    private final void updateJProgressBar(Object jcomponent, Object newValue) {
        if (newValue instanceof Integer) {
            int value = ((Integer)newValue).intValue();
            JProgressBar progress = (JProgressBar)jcomponent;
            progress.setValue(value);
        }
    }
    
    private final void updateJViewport(Object jcomponent, Object newValue) {
        if (newValue instanceof Point) {
            Point location = (Point)newValue;
            JViewport viewport = (JViewport)jcomponent;
            viewport.setViewPosition(location);
        }
    }
    
    /** value should be a Vector including the cardpanel and the String card name. */
    private final void updateCardLayout(Object jcomponent, Object newValue) {
        // Any other shape of value is ignored silently: not a Vector, not exactly two elements, or
        // the wrong element types.
        if (newValue instanceof Vector) {
            Vector values = (Vector)newValue;
            if (values.size() == 2) {
                Object cardPanelObject = values.elementAt(0);
                Object cardNameObject = values.elementAt(1);
                if (cardPanelObject instanceof JPanel && cardNameObject instanceof String) {
                    JPanel cardPanel = (JPanel)cardPanelObject;
                    String cardName = (String)cardNameObject;
                    // show the specified card
                    ((CardLayout)jcomponent).show(cardPanel, cardName);
                }
            }
        }
    }

    /**
     * value should be a Vector including the lines of text for the label.
     */
    private final void updateJMultiLineLabel(Object jcomponent, Object newValue) {
        if (newValue instanceof Vector) {
            ((JMultiLineLabel)jcomponent).setText((Vector)newValue);
        }
    }
    
    private final void initFields() {
        debugging = false;
    }

    /**
     * Create and update a given component to the specified value on the event dispatch thread.
     * @param component the component to update.
     * @param value the new value or state for jcomponent.
     */
    public UpdateComponent(Object component, int value)     {
        // The int is boxed to an Integer, which is the form the tabbed pane and progress bar
        // updates accept.
        this(component, new Integer(value));
    }

    /**
     * Create and update a given component to the specified value on the event dispatch thread.
     * @param component the component to update.
     * @param value the new value or state for jcomponent.
     */
    public UpdateComponent(Object component, boolean value) {
        // The boolean is boxed to a Boolean, the form the check box and radio button updates
        // accept.
        this(component, new Boolean(value));
    }

    /**
     * Create and update a given component to the specified value on the event dispatch thread.
     * @param component the component to update.
     * @param value the new value or state for jcomponent.
     */
    public UpdateComponent(Object component, Object value) {
        initFields();
        
        // On the event dispatch thread the update is synchronous and any exception propagates to
        // the caller. The fields stay unset in that case.
        if (SwingUtilities.isEventDispatchThread()) {
            updateNow(component, value);
        } else {
            // Both fields must be stored before invokeLater, because run() may execute as soon as
            // it is queued.
            this.component = component;
            this.value = value;
            SwingUtilities.invokeLater(this);
        }
    }
    
}
