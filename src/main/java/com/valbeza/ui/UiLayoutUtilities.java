package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Handy layout and update helpers for simplifying our GUI.
 */
public class UiLayoutUtilities {

    /**
     * Margin in pixels used by getMarginBorder() and addMargin() until setDefaultMargin changes
     * it.
     */
    static final int InitialDefaultMargin = 12;

    /**
     * Shared by all callers. A change affects only borders made afterwards, since each call builds
     * a new EmptyBorder.
     */
    static int defaultMargin = InitialDefaultMargin;

    /**
     * Update a component on the AWT thread.
     */
    public static void update(Component component, int n) {
        // The cast selects the update(Object, Object) overload, which every update variant ends
        // in.
        update((Object) component, new Integer(n));
    }

    /**
     * @see #update(Component component, int n)
     */
    public static void update(Object component, int n) {
        // the int is wrapped in an Integer
        update(component, new Integer(n));
    }

    /**
     * Update a component on the AWT thread.
     */
    public static void update(Component component, boolean b) {
        update((Object) component, new Boolean(b));
    }

    /**
     * @see #update(Component component, boolean b)
     */
    public static void update(Object component, boolean b) {
        // the boolean is wrapped in a Boolean
        update(component, new Boolean(b));
    }

    /**
     * Insure that an update occurs on AWT thread.
     */
    public static void update(Component target, Object thing) {
        update((Object) target, thing);
    }

    /**
     * Put some data into a target on the AWT thread.
     */
    public static void update(Object target, Object thing) {
        // The UpdateComponent instance is not kept; creating it is the whole action.
        new UpdateComponent(
            target, thing);
    }

    /**
     * Move cursor focus to a specified text field.
     */
    public static void setFocus(final JTextField textField) {
        // requestFocus runs on the event thread after pending events, so it can follow a field
        // that is still being shown.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                textField.requestFocus();
            }
        });
    }

    /**
     * Center label in a panel.
     * Do this so the label centers visually even after borders are added.
     */
    public static JPanel centerLabel(JLabel label) {
        JPanel centered = new JPanel();
        // A 1x1 GridLayout stretches the label across the panel, so borders go on the panel and
        // not on the label.
        centered.setLayout(new GridLayout(1, 1));
        centered.add(label);
        return centered;
    }

    /**
     * Return a JFrame parent if we can find one.
     * Do the simple first thing -- just walk up the path.
     * @return null if a JFrame isn't in the parent path.
     */
    public static JFrame findJFrameParent(Container parent) {
        // A null parent returns null at once. The walk checks parent itself before its ancestors.
        while (parent != null) {
            if (parent instanceof JFrame) {
                return (JFrame) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Return a JFrame parent even if we can't find one.
     * It uses findJFrameParent() and makes a new JFrame if no parent.
     */
    public static JFrame forceJFrameParent(Container parent) {
        JFrame parentFrame = findJFrameParent(parent);
        if (parentFrame == null) {
            // The new frame is never shown here; it only gives a dialog an owner.
            parentFrame = new JFrame();
        }
        return parentFrame;
    }

    /** Adds a border around a component. */
    public static JPanel addBorder(Component component,
        Border border) {
        // border will not work without surrounding panel
        JPanel wrapper = new JPanel();
        wrapper.setBorder(border);
        // BorderLayout.CENTER makes the component fill the bordered panel.
        wrapper.setLayout(new BorderLayout());
        wrapper.add(component, BorderLayout.CENTER);
        return wrapper;
    }

    /**
     * Creates a bevel about a component.
     * @param component
     * @param type BevelBorder.LOWERED, or BevelBorder.RAISED
     */
    public static JPanel addBevel(Component component,
        int type) {
        BevelBorder border = new BevelBorder(type);
        return addBorder(component, border);
    }


    /** Creates a deeply bevelled border around a component. */
    public static JPanel addBeveledBorder(Component component) {

        BevelBorder bevelBorder =
            new BevelBorder(BevelBorder.LOWERED);

        // leave some room between the bevels and the component
        EmptyBorder emptyBorder =
            new EmptyBorder(5, 5, 5, 5);

        // The bevel goes on the outer panel and 5 pixels of empty space on the inner one, so the
        // bevel never touches the component.
        JPanel bevelPanel = new JPanel(new GridLayout(1, 1));
        bevelPanel.setBorder(bevelBorder);

        JPanel componentPanel = new JPanel(new GridLayout(1, 1));
        componentPanel.setBorder(emptyBorder);
        componentPanel.add(component);

        bevelPanel.add(componentPanel);

        return bevelPanel;
    }

    /** Creates two bevels about a component. */
    public static JPanel addDoubleBevel(Component component,
        int type) {
        // Two nested wrappers, each with its own bevel of the same type.
        return addBorder(addBorder(component,
            new BevelBorder(type)),
            new BevelBorder(type));
    }

    /**
     * Adds a titled border around a component.
     * @param component
     * @param titleJustification
     *      TitledBorder.LEFT,
     *      TitledBorder.CENTER,
     *      TitledBorder.RIGHT,
     *      TitledBorder.DEFAULT_JUSTIFICATION, or
     *      TitledBorder.LEADING.
     */
    public static JPanel addTitledBorder(Component component,
        String title, int titleJustification) {
        BevelBorder baseBorder = new BevelBorder(BevelBorder.LOWERED);
        AbstractBorder border;
        if (title != null) {
            border = new TitledBorder(baseBorder,
                title, titleJustification,
                TitledBorder.TOP);
        } else {
            // A null title gives only the lowered bevel, with no text.
            border = baseBorder;
        }
        JPanel bevelPanel = new JPanel(new GridLayout(1, 1));
        bevelPanel.setBorder(border);
        bevelPanel.add(component);
        return bevelPanel;
    }


    /** Returns the component wrapped in a panel with the default margin. */
    public static JPanel addMargin(Component component) {
        return addBorder(component, getMarginBorder());
    }


    /** Returns the width of the margin from all edges, in pixels. */
    public static int getDefaultMargin() {
        return defaultMargin;
    }


    /** Sets the width of the margin from all edges, in pixels. */
    public static void setDefaultMargin(int width) {
        defaultMargin = width;
    }


    /** Returns a border with the default margin on all edges. */
    public static Border getMarginBorder() {
        return getMarginBorder(defaultMargin);
    }


    /** Returns a border with the given margin on all edges, in pixels. */
    public static Border getMarginBorder(int margin) {
        return new EmptyBorder(margin, margin, margin, margin);
    }


    /**
     * Force component repaint.
     */
    public static void paintNow(JComponent jc) {
        // Paints at once without waiting for the repaint queue. The visibility toggle follows only
        // for a shown component.
        jc.paintImmediately(jc.getVisibleRect());
        if (jc.isVisible()) {
            forceRepaint(jc);
        }
    }


    /** Toggles visibility and enabled state to force a repaint. */
    public static void forceRepaint(Component component) {
        boolean enabled = component.isEnabled();
        boolean visible = component.isVisible();
        // Hides and disables, then restores only the states that were on, so a hidden or disabled
        // component stays that way. Each change can fire component events.
        component.setVisible(false);
        component.setEnabled(false);
        if (visible) {
            component.setVisible(true);
        }
        if (enabled) {
            component.setEnabled(true);
        }
    }


    /**
     * Redraw a component -- on the AWT event thread.
     * This is a *heavy-handed* way to do it, too.
     */
    public static void redraw(Component component) {
        new UiUtilitiesRedraw(component);
    }


    public static void centerOnScreen(Container container) {
        Dimension screenDimensions =
            Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle containerBounds = container.getBounds();
        if (containerBounds != null) {
            // For example, a 1920x1080 screen and an 800x600 window give (560, 240). A window
            // larger than the screen gets a negative coordinate.
            container.setLocation(
                (screenDimensions.width - containerBounds.width) / 2,
                (screenDimensions.height - containerBounds.height) / 2);
            repaintAll(container);
        }
    }


    /** Center a component on its parent component. */
    public static void centerComponent(Component component) {
        Rectangle parentBounds = getParentBounds(component);
        Rectangle componentBounds = component.getBounds();
        // For example, a parent at (100, 50) sized 1000x800 and a 400x300 component give (400,
        // 300). The size must already be set, since the bounds are read here.
        component.setLocation(
            parentBounds.x
                + (parentBounds.width - componentBounds.width) / 2,
            parentBounds.y
                + (parentBounds.height - componentBounds.height) / 2);
        repaintAll(component);
    }


    public static Rectangle getParentBounds(Component component) {
        Rectangle parentBounds = null;
        if (component.getParent() != null) {
            parentBounds = component.getParent().bounds();
        }
        if (parentBounds == null) {
            // Without a parent, the whole screen at (0, 0) is used as the parent area.
            parentBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        }
        return parentBounds;
    }

    
    private static final void repaintAll(Component component) {
        // Skipped for hidden components, so centering before the first show does no painting.
        if (component.isVisible()) {
            component.paintAll(component.getGraphics());
            forceRepaint(component);
        }
    }

}
