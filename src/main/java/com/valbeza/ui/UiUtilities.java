package com.valbeza.ui;

import com.valbeza.runtime.OS;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Handy helpers for simplifying our GUI.
 */
public class UiUtilities {

    /** Cross-platform look and feel. */
    public final static String CrossPlatformLookAndFeelName =
        "javax.swing.plaf.metal.MetalLookAndFeel";

    /** Standard Windows look and feel. */
    public final static String WindowsLookAndFeelName =
        "javax.swing.plaf.windows.WindowsLookAndFeel";
    
    /** Motif  (UNIX) look and feel. */
    public final static String MotifLookAndFeelName =
        "javax.swing.plaf.motif.MotifLookAndFeel";
    
    
    /**
     * Sets Motif on UNIX other than macOS and the system look and feel elsewhere, then falls back
     * to the cross-platform one. Returns false only when both fail, after showing an AWT error.
     */
    public static boolean setLookAndFeel() {
        boolean usingSwing = false;
        String lookAndFeel;
        try {
            // Throwable is caught rather than Exception so that missing Swing classes, which fail
            // with Errors, also reach the fallback.
            try {
                if (OS.isUnix() && !OS.isMacOsX()) {
                    lookAndFeel = MotifLookAndFeelName;
                } else {
                    lookAndFeel = UIManager.getSystemLookAndFeelClassName();
                }
                UIManager.setLookAndFeel(lookAndFeel);
                usingSwing = true;
            } catch (Throwable t1) {
                // Second attempt, with the cross-platform look and feel.
                try {
                    lookAndFeel =
                        UIManager.getCrossPlatformLookAndFeelClassName();
                    UIManager.setLookAndFeel(lookAndFeel);
                    usingSwing = true;
                } catch (Throwable t2) {
                    UiUtilities.reportSwingMissing();
                }
            }
        } catch (Throwable t) {
            UiUtilities.reportSwingMissing();
        }
        return usingSwing;
    }


    /** Sets color to a component and all its components. */
    public static void setBackgroundColor(Container container, Color color) {
        Container subContainer;
        Component component;
        container.setBackground(color);
        int count = container.getComponentCount();
        for (int i = 0; i < count; i++) {
            component = container.getComponent(i);
            // Recursion reaches only these types. Other components, such as buttons and text
            // fields, keep their own background, though the top container always gets the color.
            if ((component instanceof JPanel) ||
                (component instanceof JFrame) ||
                (component instanceof JLabel) ||
                (component instanceof JProgressBar) ||
                (component instanceof JScrollBar) ||
                (component instanceof JPopupMenu) ||
                (component instanceof Border)) {
                subContainer = (Container) component;
                setBackgroundColor(subContainer, color);
            }
        }
    }


    /**
     * Returns true if this component is contained in a browser,
     * else, false, if running in an application.
     */
    public static boolean isRunningInBrowser(Component component) {
        Component parent = component.getParent();
        // Stops at the first Frame ancestor and returns true when none is found above the
        // component.
        while ((parent != null) && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        boolean isInBrowser = false;
        if (parent == null) {
            // no frame, up the chain, probably a browser.
            isInBrowser = true;
        }
        return isInBrowser;
    }


    /** Makes the component fill its parent. */
    public static void maximizeComponent(Component component) {

        Rectangle parentBounds = getParentBounds(component);
        // Only the size changes and the location stays, so the component covers its parent only
        // when it already sits at (0, 0). Without a parent the screen size is used.
        component.setSize(new Dimension(parentBounds.width, parentBounds.height));

        // Painting is skipped while the component is hidden.
        if (component.isVisible()) {
            component.paintAll(component.getGraphics());
            UiLayoutUtilities.forceRepaint(component);
        }
    }
    
    
    /** Center a component on its parent component. */
    public static void centerComponent(Component component) {
        // The layout and popup methods here delegate to UiLayoutUtilities and UiPopups, where the
        // behavior lives.
        UiLayoutUtilities.centerComponent(component);
    }
    
    
    public static Rectangle getParentBounds(Component component) {
        return UiLayoutUtilities.getParentBounds(component);
    }


    /** Returns a JScrollPane. */
    public static JScrollPane addScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(component);
        return scrollPane;
    }


    /** Centers a container on the screen. */
    public static void centerOnScreen(Container container) {
        UiLayoutUtilities.centerOnScreen(container);
    }


    /**
     * Redraw a component -- on the AWT event thread.
     * This is a *heavy-handed* way to do it, too.
     */
    public static void redraw(Component component) {
        UiLayoutUtilities.redraw(component);
    }


    /**
     * Force component repaint.
     */
    public static void paintNow(JComponent jcomponent) {
        UiLayoutUtilities.paintNow(jcomponent);
    }


    /**
     * Update a component on the AWT thread.
     */
    public static void update(Component component, int n) {
        UiLayoutUtilities.update(component, n);
    }
    
    
    /**
     * @see #update(Component component, int n)
     */
    public static void update(Object component, int n) {
        // the int is wrapped in an Integer
        UiLayoutUtilities.update(component, new Integer(n));
    }

    /**
     * Update a component on the AWT thread.
     */
    public static void update(Component component, boolean b) {
        // The cast picks the update(Object, Object) overload directly.
        UiLayoutUtilities.update((Object) component, new Boolean(b));
    }
    
    
    /**
     * @see #update(Component component, boolean b)
     */
    public static void update(Object component, boolean b) {
        // the boolean is wrapped in a Boolean
        UiLayoutUtilities.update(component, new Boolean(b));
    }


    /**
     * Insure that an update occurs on AWT thread.
     */
    public static void update(Component target, Object thing) {
        UiLayoutUtilities.update((Object) target, thing);
    }


    /**
     * Put some data into a target on the AWT thread.
     */
    public static void update(Object target, Object thing) {
        UiLayoutUtilities.update(target, thing);
    }


    /**
     * Center label in a panel.
     * Do this so the label centers visually even after borders are added.
     */
    public static JPanel centerLabel(JLabel label) {
        return UiLayoutUtilities.centerLabel(label);
    }


    /**
     * Return a JFrame parent if we can find one.
     * Do the simple first thing -- just walk up the path.
     * @return null if a JFrame isn't in the parent path.
     */
    public static JFrame findJFrameParent(Container parent) {
        return UiLayoutUtilities.findJFrameParent(parent);
    }


    /**
     * Return a JFrame parent even if we can't find one.
     * It uses findJFrameParent() and makes a new JFrame if
     * no parent can be found.
     */
    public static JFrame forceJFrameParent(Container parent) {
        return UiLayoutUtilities.forceJFrameParent(parent);
    }


    /** Adds a border around a component. */
    public static JPanel addBorder(Component component,
        Border border) {
        return UiLayoutUtilities.addBorder(component, border);
    }


    /**
     * Creates a bevel about a component.
     * @param component
     * @param type BevelBorder.LOWERED, or BevelBorder.RAISED
     */
    public static JPanel addBevel(Component component, int type) {
        return UiLayoutUtilities.addBevel(component, type);
    }


    /** Creates a deeply bevelled border around a component. */
    public static JPanel addBeveledBorder(Component component) {
        return UiLayoutUtilities.addBeveledBorder(component);
    }


    /** Creates two bevels about a component. */
    public static JPanel addDoubleBevel(Component component,
        int type) {
        return UiLayoutUtilities.addDoubleBevel(component, type);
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
        return UiLayoutUtilities.addTitledBorder(component,
            title, titleJustification);
    }


    /** Returns the panel with the specified default margin. */
    public static JPanel addMargin(Component component) {
        return UiLayoutUtilities.addMargin(component);
    }


    /** Returns the width of the margin from all edges, in pixels. */
    public static int getDefaultMargin() {
        return UiLayoutUtilities.getDefaultMargin();
    }


    /** Sets the width of the margin from all edges, in pixels. */
    public static void setDefaultMargin(int width) {
        UiLayoutUtilities.setDefaultMargin(width);
    }


    /** Returns a border with the default margin on all edges. */
    public static Border getMarginBorder() {
        return UiLayoutUtilities.getMarginBorder();
    }


    /**
     * Returns a Border object used to add a specified default margin.
     * @param margin Width of the margin from all edges, in pixels.
     */
    public static Border getMarginBorder(int margin) {
        return UiLayoutUtilities.getMarginBorder(margin);
    }


    /**
     * Ask a yes or no question from an object.
     * The object is either presented as a Label or
     * converted to a string and displayed as a label.
     * <p>
     * @param message the question.
     */
    public static boolean ask(Object message) {
        return UiPopups.ask(message);
    }


    /**
     * Ask a yes or no question from an object.
     * The object is either presented as a Label or
     * converted to a string and displayed as a label.
     * <p>
     * @param message The question.
     * @param title Alert box title.
     * @param label1 Button 1 text.
     * @param label2 Button 2 text.
     */
    public static boolean ask(Object message, String title,
        String label1, String label2) {
        return UiPopups.ask(message, title,
            label1, label2);
    }


    /** Pop up a note using the given label text. */
    public static void note(Object message) {
        UiPopups.note(message);
    }

    
    /** Pop up a note using the given label text. */
    public static void note(Object message, String button) {
        UiPopups.note(message, button);
    }


    /** Pop up a note using the given label text. */
    public static void noteError(Object message) {
        UiPopups.noteError(message);
    }


    /** Pop up a note using the given label text. */
    public static void noteError(Object message, String button) {
        UiPopups.noteError(message, button);
    }


    /**
     * If a serious AWT error occurred prior to Swing start,
     * then call this to display an AWT error dialog.
     */
    public static void awtNoteError(String message) {
        UiPopups.awtNoteError(message);
    }
    
    
    public static void reportSwingMissing() {
        UiPopups.reportSwingMissing();
    }
}
