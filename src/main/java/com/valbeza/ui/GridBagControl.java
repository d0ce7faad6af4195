/*
 * Fills a Container that is laid out by GridBagLayout. Each static factory returns a fresh copy of
 * a shared default, which has 6-pixel internal padding, adjusted for one kind of component such as
 * a label, text field, list or check box. The fill helpers change the object they are given and
 * return it, so calls can be chained. An instance holds the container, its layout and a private
 * copy of the current constraints, which add and endRow use when no constraints are passed; endRow
 * sets gridwidth to REMAINDER on a copy, so the next component starts a new row.
 */
package com.valbeza.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class GridBagControl extends GridBagConstraints {
    
    /**
     * setDefaultConstraints stores this by reference, but getDefaultConstraints always hands out a
     * clone, so callers may edit what they get; a null default is rebuilt on next use.
     */
    static GridBagConstraints defaultConstraints;
    
    GridBagLayout layout;
    Container container;
    GridBagConstraints gc;
    boolean newRowPending;
    
    public static void setDefaultConstraints(GridBagConstraints constraints) {
        defaultConstraints = constraints;
    }
    
    public static GridBagConstraints getDefaultConstraints() {
        if (defaultConstraints == null) {
            defaultConstraints = new GridBagConstraints();
            defaultConstraints.ipadx = 6;
            defaultConstraints.ipady = 6;
        }
        return (GridBagConstraints) defaultConstraints.clone();
    }
    
    public static GridBagConstraints getLabelConstraints() {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.anchor = GridBagConstraints.NORTHEAST;
        return constraints;
    } 
    
    public static GridBagConstraints getLabelForTextConstraints() {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.anchor = GridBagConstraints.EAST;
        return constraints;
    }
    
    public static GridBagConstraints getTextConstraints() {
        return getTextConstraints(15);
    }
    
    public static GridBagConstraints getTextConstraints(int colspan) {
        GridBagConstraints constraints = getDefaultConstraints();
        // The default span of 15 columns, with horizontal fill and weightx 1.0, lets a text field
        // take the row's spare width.
        constraints.gridwidth = colspan;
        fillHorizontalConstraints(constraints);
        return constraints;
    } 
    
    public static GridBagConstraints getButtonConstraints() {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        return constraints;
    }
    
    public static GridBagConstraints getComboBoxConstraints() {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        return constraints;
    }

    public static GridBagConstraints getListConstraints() {
        return getListConstraints(5);
    }
    
    public static GridBagConstraints getListConstraints(int heightInRows) {
        GridBagConstraints gridbag = getDefaultConstraints();
        gridbag.gridheight = heightInRows;
        // Weights of 1.0 in both directions let the list grow with the container, and gridheight
        // reserves heightInRows rows.
        gridbag.fill = GridBagConstraints.BOTH;
        gridbag.weightx = 1.0;
        gridbag.weighty = 1.0;
        return gridbag;
    }
    
    public static GridBagConstraints getTextAreaConstraints() {
        return getListConstraints();
    }
    
    public static GridBagConstraints getTextAreaConstraints(int rows) {
        return getListConstraints(rows);
    }
    
    public static GridBagConstraints getCheckBoxConstraints() {
        GridBagConstraints constraints = getDefaultConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        return constraints;
    }
    
    public static GridBagConstraints fillHorizontalConstraints(GridBagConstraints constraints) {
        // Only fill and one weight change on the object passed in, which is then returned for
        // chaining.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        return constraints;
    }
    
    public static GridBagConstraints fillVerticalConstraints(GridBagConstraints constraints) {
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weighty = 1.0;
        return constraints;
    }
    
    public static GridBagConstraints fillConstraints(GridBagConstraints constraints) {
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        return constraints;
    }
    
    public static GridBagConstraints setRowConstraints(GridBagConstraints constraints, int rowSpan) {
        constraints.gridheight = rowSpan;
        return constraints;
    }
    
    public static GridBagConstraints setColumnConstraints(GridBagConstraints constraints, int columnSpan) {
        constraints.gridwidth = columnSpan;
        return constraints;
    }
    
    static Component spacer() {
        return new JLabel(" ");
    }
    
    public void setLayout(GridBagLayout layout) {
        this.layout = layout;
        // add registers constraints with the current layout, so a replacement should be set before
        // any components are added.
        container.setLayout(layout);
    }
    
    public GridBagLayout getLayout() {
        return layout;
    }
    
    public void add(Component c) {
        add(gc, c);
    }
    
    public void add(GridBagConstraints constraints, Component c) {
        // GridBagLayout.setConstraints keeps its own copy, so one constraints object can be reused
        // across many adds.
        layout.setConstraints(c, constraints);
        container.add(c);
    }
    
    public void addCentered(Component c) {
        addCentered(getConstraints(), c);
    }
    
    public void addCentered(GridBagConstraints constraints, Component c) {
        // This changes the caller's object; the one-argument form passes a clone of gc, so gc
        // itself stays as it was.
        constraints.anchor = GridBagConstraints.CENTER;
        endRow(constraints, c);
    }
    
    public void addBlankCell() {
        // The spacer is a label holding one space, filling one cell under the current constraints.
        add(gc, spacer());
    }
    
    public void addBlankRow() {
        // Ends the current row with an empty label under default constraints; right after another
        // endRow, it adds a row holding only that label.
        endRow();
    }
    
    public void addHorizontalSpace() {
        GridBagConstraints constraints = getDefaultConstraints();
        // weightx 1.0 lets this blank cell absorb spare width.
        constraints.weightx = 1.0;
        add(constraints, spacer());
    }
    
    public void addVerticalSpace() {
        GridBagConstraints constraints = getDefaultConstraints();
        // weighty 1.0 lets this blank row absorb spare height, and the spacer also ends its row.
        constraints.weighty = 1.0;
        endRow(constraints, spacer());
    }
    
    public void endRow(GridBagConstraints constraints, Component c) {
        // Cloning keeps REMAINDER out of the caller's constraints or gc, so later plain adds still
        // share a row.
        GridBagConstraints rowConstraints = (GridBagConstraints) constraints.clone();
        rowConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        add(rowConstraints, c);
    }
    
    public void endRow(Component c) {
        endRow(gc, c);
    }
    
    public void endRow() {
        endRow(getDefaultConstraints(), new JLabel());
    }
    
    public void endColumn(GridBagConstraints constraints, Component c) {
        GridBagConstraints columnConstraints = (GridBagConstraints) constraints.clone();
        // Unlike endRow, no span field is changed; the component is added with a copy of the
        // constraints as given.
        add(columnConstraints, c);
    }
    
    public void endColumn(Component c) {
        endColumn(gc, c);
    }
    
    public void endColumn() {
        endColumn(getDefaultConstraints(), new JLabel());
    }
    
    public void setConstraints(GridBagConstraints constraints) {
        // Stores the reference, not a copy, so later edits by the caller affect every add that
        // uses gc; getConstraints returns a clone instead.
        this.gc = constraints;
    }
    
    public GridBagConstraints getConstraints() {
        return (GridBagConstraints) this.gc.clone();
    }
    
    public GridBagControl(Container container) {
        this(container, new GridBagLayout(), getDefaultConstraints());
    }
    
    public GridBagControl(Container container, GridBagLayout layout) {
        this(container, layout, getDefaultConstraints());
    }
    
    public GridBagControl(Container container, GridBagConstraints gc) {
        this(container, new GridBagLayout(), gc);
    }
    
    public GridBagControl(Container container, GridBagLayout layout, GridBagConstraints gc) {
        this.container = container;
        this.layout = layout;
        // Cloned so that changes to the caller's object after construction do not affect this
        // instance.
        this.gc = (GridBagConstraints) gc.clone();
        // The layout is installed here, so add can be used right after construction.
        container.setLayout(layout);
    }
    
}
