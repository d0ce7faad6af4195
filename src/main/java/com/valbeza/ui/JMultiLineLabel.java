package com.valbeza.ui;

import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label of several lines, one JLabel a line.
 */
public class JMultiLineLabel extends JPanel {

    /** Shows the lines, which are Strings, in their order. */
    public void setText(Vector lines) {
        removeAll();
        for (int i = 0; i < lines.size(); i++) {
            add(new JLabel(String.valueOf(lines.elementAt(i))));
        }
        revalidate();
    }

    public JMultiLineLabel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
}
