/*
 * Shows a modal error window with one centred bold label per message line above an Ok button. The
 * static show methods build the dialog on a new hidden Frame, block in show until the user presses
 * Ok or closes the window, and then dispose that Frame. The components are built in addNotify, so
 * the title and message must be set by a constructor before the dialog is first shown.
 */
package com.valbeza.ui.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ErrorDialog extends Dialog {
    static final boolean debugging = false;
    static final String DefaultTitle = "Error";
    Label errorLabel;
    TextArea textArea;
    Panel buttonPanel;
    Button okButton;
    String title;
    String[] message;

    void okButton_Clicked(ActionEvent e) {
        done();
    }

    void ErrorDialog_WindowClosing(WindowEvent evt) {
        done();
    }

    /**
     * Hiding the modal dialog is what lets the blocked show call return; both the Ok button and
     * the window close route here.
     */
    void done() {
        hide();
        debug("done");
    }

    public synchronized void show() {
        debug("called show ()");
        super.show();
        debug("exited show ()");
    }

    /**
     * Runs when the native peer is created, which show triggers; message must be non-null here,
     * since its length sizes both the label array and the grid. For two lines the grid gets three
     * equal rows, the last holding the button panel.
     */
    public void addNotify() {
        super.addNotify();

        debug("message length is " + message.length);
        Label[] labels = new Label[message.length];
        // one row per message line plus one for the button panel
        GridLayout grid = new GridLayout(1+message.length, 1, 5, 5);
        setLayout (grid);
        // The 430 by 270 size is measured inside the insets, so the window border is added on top
        // of it.
        resize(insets().left + insets().right + 430, insets().top + insets().bottom + 270);

        setBackground(Color.lightGray);
        for(int i=0; i < message.length; i++) {
            labels[i] = new Label(message[i], Label.CENTER);
            labels[i].setFont(new Font("Dialog", Font.BOLD, 12));
            add(labels[i]);
        }

        buttonPanel = new Panel();
        // With no layout manager the Ok button keeps the fixed bounds set below inside the panel.
        buttonPanel.setLayout(null);
        buttonPanel.reshape(insets().left,insets().top,430,86);
        add(buttonPanel);

        okButton = new Button("Ok");
        okButton.reshape(197, 25, 60, 40);
        buttonPanel.add(okButton);

        setTitle(title);

        // Add listeners for buttons
        Window window = new Window(this);
        addWindowListener(window);
        ErrorDialog.Action ae = new ErrorDialog.Action();
        okButton.addActionListener(ae);
    }

    public static void show(String title, String message) {
        String[] m = new String[1];
        m[0] = message;
        ErrorDialog.show(title, m);
    }

    public static void show(String title, String[] message) {
        ErrorDialog dialog = new ErrorDialog(title, message);
        dialog.show();
        // Disposing the hidden owner Frame disposes the dialog with it.
        dialog.getOwner().dispose();
    }

    public static void main(String[] args) {
        ErrorDialog.show("Error test", new String[] { "test", "line 2" });
    }

    static void debug(String m) {
    }

    public ErrorDialog(String message) {
        this(DefaultTitle, message);
    }

    public ErrorDialog(String title, String message) {
        // Each dialog gets its own new Frame as owner, and modal true makes show block the caller.
        super(new Frame(), true);

        this.title = title;
        this.message = new String[1];
        this.message[0] = message;
    }

    public ErrorDialog(String title, String[] message) {
        super(new Frame(), true);

        this.title = title;
        this.message = message;
    }

    static class Window extends WindowAdapter {
        final ErrorDialog dialog;
        
        public void windowClosing(WindowEvent evt) {
            if (evt.getSource() == dialog)
                dialog.ErrorDialog_WindowClosing(evt);
        }

        Window(ErrorDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * An inner class rather than a static one, so it can compare the event source with the
     * enclosing dialog's okButton.
     */
    class Action implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == okButton)
                okButton_Clicked(evt);
        }
    }
}
