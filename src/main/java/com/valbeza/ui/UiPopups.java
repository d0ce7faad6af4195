package com.valbeza.ui;

import com.valbeza.ui.awt.ErrorDialog;

import javax.swing.JOptionPane;

/**
 * Modal JOptionPane popups with a null parent component, so each uses a default frame rather than
 * an application window.
 */
public class UiPopups {

    /**
     * Ask a yes or no question from an object.
     * The object is either presented as a Label or
     * converted to a string and displayed as a label.
     * <p>
     * @param message the question.
     */
    public static boolean ask(Object message) {
        int result;
        result = JOptionPane.showConfirmDialog(
            /* parentComponent */ null,
            message, "Question",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        boolean success = false;
        // Closing the box returns CLOSED_OPTION, so only an explicit Yes gives true.
        if (result == JOptionPane.YES_OPTION) {
            success = true;
        }
        return success;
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
        final String[] options = new String[] {
            label1, label2 };
        int result;
        result = JOptionPane.showOptionDialog(
            /* parentComponent */ null,
            message, title,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, options, options[0]);
        boolean success = false;
        // showOptionDialog returns the index of the chosen option, and YES_OPTION is 0. So true
        // means label1 was clicked; label2 or closing the box gives false.
        if (result == JOptionPane.YES_OPTION) {
            success = true;
        }
        return success;
    }


    /** Pop up a note using the given label text. */
    public static void note(Object message) {
        JOptionPane.showMessageDialog(/* parent component */ null, message);
    }


    /** Pop up a note using the given label text. */
    public static void note(Object message, String button) {
        // With an options array the given button replaces the standard Yes and No buttons. The
        // result is ignored.
        final String[] options = new String[] { button };
        JOptionPane.showOptionDialog(
            /* parentComponent */ null, message, /* title */ null,
            JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
            null, options, options[0]);
    }


    /** Pop up a note using the given label text. */
    public static void noteError(Object message) {
        JOptionPane.showMessageDialog(/* parent component */ null, message,
            "Error", JOptionPane.ERROR_MESSAGE);
    }


    /** Pop up a note using the given label text. */
    public static void noteError(String title, Object message, String button) {
        final String[] options = new String[] { button };
        JOptionPane.showOptionDialog(
            /* parentComponent */ null, message, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
            null, options, options[0]);
    }
    
    
    /** Pop up a note using the given label text. */
    public static void noteError(Object message, String button) {
        final String[] options = new String[] { button };
        JOptionPane.showOptionDialog(
            /* parentComponent */ null, message, /* title */ null,
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
            null, options, options[0]);
    }


    /**
     * If a serious AWT error occurred prior to Swing start,
     * then call this to display an AWT error dialog.
     */
    public static void awtNoteError(String message) {
        // Uses an AWT dialog, for when Swing could not be started.
        ErrorDialog.show("Error", message);
    }
    
    
    public static void reportSwingMissing() {
        // Goes through the AWT path since it is called when no look and feel could be set.
        awtNoteError(
            "Unable to start application. If you are using JRE 1.1.x,\n" +
            "then you need swingall.jar in the classpath. Otherwise,\n" +
            "be sure to start app from X-Windows environment.");
    }
}
