import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs load in this JVM and works its windows as a user would. Arguments: steps, then "--",
 * then the arguments of load. The steps: "set:key=value" sets a system property before load
 * starts; "press:Label" clicks the shown, enabled button with that label once it appears;
 * "off:Label" waits for it shown and disabled; "see:Text" waits for a shown label, button or text
 * holding the text; "text:value" types the value into the first shown text field, "text:N:value"
 * into the Nth, counting from 0.
 */
public class WizardDriver {

    public static void main(String[] args) throws Exception {
        int split = Arrays.asList(args).indexOf("--");
        final String[] loadArgs = Arrays.copyOfRange(args, split + 1, args.length);
        for (int i = 0; i < split; i++) {
            if (args[i].startsWith("set:")) {
                String[] property = args[i].substring(4).split("=", 2);
                System.setProperty(property[0], property[1]);
            }
        }
        new Thread() {
            public void run() {
                load.main(loadArgs);
            }
        }.start();
        for (int i = 0; i < split; i++) {
            String[] step = args[i].split(":", 2);
            final String kind = step[0];
            final String value = step[1].matches("\\d+:.*") && kind.equals("text") ? step[1].split(":", 2)[1] : step[1];
            final int fieldIndex = value == step[1] ? 0 : Integer.parseInt(step[1].split(":", 2)[0]);
            long end = System.currentTimeMillis() + 60000;
            final boolean[] done = { kind.equals("set") };
            while (!done[0]) {
                if (System.currentTimeMillis() > end) {
                    System.err.println("WizardDriver: no way to do " + args[i]);
                    System.exit(3);
                }
                Thread.sleep(300);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        List<Component> shown = new ArrayList<Component>();
                        for (Window window : Window.getWindows()) {
                            collect(window, shown);
                        }
                        int field = 0;
                        for (final Component c : shown) {
                            String text = c instanceof AbstractButton ? ((AbstractButton)c).getText().trim()
                                : c instanceof JLabel ? ((JLabel)c).getText()
                                : c instanceof JTextComponent ? ((JTextComponent)c).getText() : "";
                            if (done[0]) {
                                return;
                            } else if (kind.equals("see")) {
                                done[0] = text != null && text.contains(value);
                            } else if (kind.equals("off") || kind.equals("press")) {
                                done[0] = c instanceof AbstractButton && text.equals(value) && c.isEnabled() == kind.equals("press");
                                if (done[0] && kind.equals("press")) {
                                    // Later, since a click may open a modal dialog
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            ((AbstractButton)c).doClick();
                                        }
                                    });
                                }
                            } else if (c instanceof JTextField && c.isEnabled() && field++ == fieldIndex) {
                                ((JTextField)c).setText(value);
                                done[0] = true;
                            }
                        }
                    }
                });
            }
        }
    }

    static void collect(Component c, List<Component> shown) {
        if (c.isShowing()) {
            shown.add(c);
            if (c instanceof Container) {
                for (Component child : ((Container)c).getComponents()) {
                    collect(child, shown);
                }
            }
        }
    }

    /** The shown, enabled button labelled so, or with a null label the first shown text field. */
    static Component find(Component window, String label) {
        List<Component> shown = new ArrayList<Component>();
        collect(window, shown);
        for (Component c : shown) {
            if (c.isEnabled() && (label == null ? c instanceof JTextField
                    : c instanceof AbstractButton && label.equals(((AbstractButton)c).getText().trim()))) {
                return c;
            }
        }
        return null;
    }
}
