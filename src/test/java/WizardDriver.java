import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs load in this JVM and works its windows as a user would. Arguments: steps, then "--",
 * then the arguments of load. A step "press:Label" clicks the shown, enabled button with that
 * label once it appears; "see:Text" waits for a label or text area with that text; "text:value" types the
 * value into the shown text field.
 */
public class WizardDriver {

    public static void main(String[] args) throws Exception {
        int split = java.util.Arrays.asList(args).indexOf("--");
        final String[] loadArgs = java.util.Arrays.copyOfRange(args, split + 1, args.length);
        new Thread() {
            public void run() {
                load.main(loadArgs);
            }
        }.start();
        for (int i = 0; i < split; i++) {
            final String step = args[i];
            final String value = step.substring(step.indexOf(':') + 1);
            long end = System.currentTimeMillis() + 60000;
            final boolean[] done = new boolean[1];
            while (!done[0]) {
                if (System.currentTimeMillis() > end) {
                    System.err.println("WizardDriver: no way to do " + step);
                    System.exit(3);
                }
                Thread.sleep(300);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        for (Window window : Window.getWindows()) {
                            final Component c = find(window, step.startsWith("text:") ? null : value);
                            if (c != null && step.startsWith("see:")) {
                                done[0] = true;
                            } else if (c != null && !done[0]) {
                                // Later, since a click may open a modal dialog
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        if (c instanceof AbstractButton) {
                                            ((AbstractButton)c).doClick();
                                        } else {
                                            ((JTextField)c).setText(value);
                                        }
                                    }
                                });
                                done[0] = true;
                            }
                        }
                    }
                });
            }
        }
    }

    /** The shown, enabled button, label or text area with the text, or with a null text the shown text field. */
    static Component find(Component c, String label) {
        if (!c.isShowing() || !c.isEnabled()) {
            return null;
        }
        if (label != null && c instanceof AbstractButton && label.equals(((AbstractButton)c).getText().trim())) {
            return c;
        }
        if (label != null && c instanceof JLabel && label.equals(((JLabel)c).getText())) {
            return c;
        }
        if (label != null && c instanceof JTextArea && label.equals(((JTextArea)c).getText().trim())) {
            return c;
        }
        if (label == null && c instanceof JTextField) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                Component found = find(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
