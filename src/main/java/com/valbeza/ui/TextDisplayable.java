package com.valbeza.ui;

/**
 * Something that shows status text and progress, such as a panel's status label and bar.
 */
public interface TextDisplayable {

    /** Shows a line of status text. */
    public void displayText(String text);

    /** Reports progress; callers pass increments, such as the bytes just written. */
    public void displayProgress(int progress);
}
