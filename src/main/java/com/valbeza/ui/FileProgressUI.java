package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Progress window; closing it is treated as a cancel. Callers block in waitUntilDone until the
 * worker calls notifyDone.
 */
public class FileProgressUI extends JFrame {

    protected boolean ok = true;
    JLabel status;
    JProgressBar progressBar;
    protected boolean firewallError;
    Exception exceptionError;
    Throwable throwableError;
    boolean done;

    void FileProgressUI_WindowClosing(WindowEvent event) {
        // Abort the download
        userCanceled();
    }

    Box createMainPanel() {
        EmptyBorder border = new EmptyBorder(20, 20, 20, 20);

        // Create an inner panel to hold the progressBar, so that the
        // progressBar will get centered and wide within the outer panel.
        JPanel innerPanel = new JPanel(new GridLayout(2, 1));
        innerPanel.setBorder(border);

        // Create progress bar
        progressBar = new JProgressBar();
        // The bar runs 0-100 until setProgressBarMaximum changes it.
        progressBar.setMaximum(100);
        innerPanel.add(progressBar);

        // Create status text area
        status = new JLabel("");
        innerPanel.add(status);

        Box outerPanel = Box.createVerticalBox();
        // The 400x1 rigid area keeps the window at least 400 pixels wide.
        outerPanel.add(Box.createRigidArea(new Dimension(400, 1)));
        outerPanel.add(innerPanel);

        return outerPanel;
    }

    public void setStatus(String str) {
        UiUtilities.update(status, str);
    }

    public void setProgressBarMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setProgressBar(int i) {
        UiUtilities.update(progressBar, i);
    }

    public boolean isOk() {
        boolean result = false;
        // False after any setError, after a cancel, or when firewallError is set.
        if (ok && !firewallError) {
            result = true;
        }
        return result;
    }

    public boolean isFirewallError() {
        return firewallError;
    }

    public void setError(Exception e) {
        exceptionError = e;
        ok = false;
    }

    public void setError(Throwable t) {
        throwableError = t;
        ok = false;
    }

    public Exception getError() {
        return exceptionError;
    }

    public Throwable getThrowableError() {
        return throwableError;
    }

    // //////////
    //
    // Subclass should override this if there is anything beyond
    // the default stuff to do (such as closing sockets, etc).
    //
    protected void userCanceled() {
        ok = false;
    }

    public synchronized void waitUntilDone() {
        try {
            // Returns once notifyDone has been called, even before this wait started, or on
            // interrupt.
            while (!done) {
                wait();
            }
        } catch (InterruptedException e) {
        }
    }

    protected synchronized void notifyDone() {
        // Wakes every thread waiting in waitUntilDone.
        done = true;
        notifyAll();
    }

    public FileProgressUI() {
        super();
        getContentPane().add(createMainPanel(), BorderLayout.CENTER);

        setTitle("Getting files...");

        // Listen to close events so closing the window will 
        // treat it the same as canceling the Download.
        addWindowListener(new FileProgressUIWindow(this));
        pack();
        UiUtilities.centerOnScreen(this);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    static class FileProgressUIWindow extends WindowAdapter {

        final FileProgressUI ui;

        @Override
        public void windowClosing(WindowEvent event) {
            // Acts only on closes of the window it was created for.
            if (event.getSource() == ui) {
                ui.FileProgressUI_WindowClosing(event);
            }
        }

        FileProgressUIWindow(FileProgressUI ui) {
            super();
            this.ui = ui;
        }

    } // end FileProgressUIWindow
}
