/*
 * Extends Properties with typed getters and setters, nested property lists stored as strings, and
 * copying values between these properties and the AWT or Swing components held in a container's
 * fields. Components are matched to properties by field name through FieldAccess:
 * setProperties(Container, FieldAccess) reads each component into a string, and setContainer
 * writes the strings back on the event dispatch thread through run. Stream load and save catch
 * errors into lastError rather than throwing, and the File overloads compare lastError before and
 * after the call to return false. A nested list is flattened by toString into name=value items of
 * a StringArrayString and rebuilt by fromString.
 */
package com.valbeza.util;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.lang.FieldAccess;
import com.valbeza.ui.UiUtilities;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PropertyList extends Properties implements Runnable {
    private static final boolean debugging = false;
    private static Log propLog;
    private final String Blank = "";

    private String title;
    /**
     * Holds the last error caught by a load, save or container method until clearLastError;
     * load(File) and save(File) compare it by reference to detect a new failure.
     */
    private Throwable lastError;
    /**
     * run takes no arguments, so setContainer passes the FieldAccess through this field and reads
     * run's outcome back from setContainerOk.
     */
    private FieldAccess setContainerFieldAccess;
    private boolean setContainerOk;

    public synchronized boolean load(String pathname) {
		return load(new File(pathname));
    }

	public synchronized boolean load(File file) {
		boolean ok = true;
		try {
			FileInputStream in = new FileInputStream(file);
			// Remembering the old error lets the check below see whether load(InputStream)
			// recorded a new one, e.g. null before and an IOException after means failure.
			Throwable previous = lastError;
			// The file stream is wrapped in LineEndingInputFilter, given the file name, before
			// Properties parses it.
			load(new LineEndingInputFilter(file.getName(), in));
			in.close();
			// load(InputStream) keeps its error rather than throwing it
			if (lastError != previous)
				throw lastError;
			log("loaded properties from " + file.getPath());
		}
		catch (Throwable t) {
			log(t);
			// Failures opening or closing the file also land here; lastError is set again so
			// getLastError reports the same throwable that caused false.
			lastError = t;
			ok = false;
			log("unable to load properties from " + file.getPath());
		}

		return ok;
	}

    public synchronized void load(InputStream in) throws IOException {
        try {
            log("removing old properties");
            // Existing entries are removed first, so afterwards the table holds only what the
            // stream supplies rather than a merge with earlier values.
            Enumeration oldProps = propertyNames();
            while (oldProps.hasMoreElements()) {
                String propName = (String) oldProps.nextElement();
                remove(propName);
            }
            log("loading new properties");
            super.load(in);
            log("properties loaded");
        }
        catch (Throwable t) {
            // Errors are kept in lastError instead of propagating, so callers see a failure only
            // through getLastError or the File overloads.
            lastError = t;
            log(t);
        }
    }

    public synchronized boolean save(String pathname) {
        return save(new File(pathname));
    }

    public synchronized boolean save(File file) {
        boolean ok = true;

        try {
            log("Saving properties to " + file.getPath());
            FileOutputStream out = new FileOutputStream(file);
            Throwable previous = lastError;
            // The title is written as the header comment, "Property List" unless setTitle changed
            // it.
            save(out, title);
            out.close();
            // save(OutputStream, String) keeps its error rather than throwing it
            if (lastError != previous)
                throw lastError;
        }
        catch (Throwable t) {
            log(t);
            lastError = t;
            ok = false;
        }

        return ok;
    }

    /**
     * Errors are caught and recorded in lastError, not rethrown; save(File) reads lastError to
     * return false when writing fails here.
     */
    public synchronized void save(OutputStream out, String header) {
        try {
            log("saving properties");
            // use save on Java 1.1, store on later versions
            String version = System.getProperty("java.version");
            // A version such as 1.1.8 selects the older save method; anything else, including a
            // missing property, uses store.
            if (version != null && version.startsWith("1.1"))
                super.save(out, header);
            else
                super.store(out, header);
            log("saved properties");
        }
        catch (Throwable t) {
            log(t);
            lastError = t;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This is a convenience method, just as getProperty is.
     *
     * @param name name of property
     * @param value value of property
     */
    public Object setProperty(String name, String value) {
        log(" set: " + name + " = " + value);
        // Overrides Properties.setProperty to log each assignment; returns the previous value or
        // null.
        return put(name, value);
    }

    public Object setProperty(String name, Properties props) {
        log(" set: " + name + " to a new properties");
        // The given Properties become defaults of a temporary PropertyList, whose toString walks
        // propertyNames, which includes defaults, to flatten them into one string.
        return put(name, new PropertyList(props).toString());
    }

    public Object setProperty(String name, Component component) {
        Object oldValue = null;

        log("setProperty for ");
        String value = getValueAsString(component);
        log(" named: " + name);
        log(" value: " + value);
        // Unsupported component types give null, so they leave the property untouched rather than
        // passing null to put, which a Hashtable rejects.
        if (value != null)
            oldValue = setProperty(name, value);

        return oldValue;
    }

    public Object setProperty(String name, int value) {
        return setProperty(name, (new Integer(value)).toString());
    }

    public Object setProperty(String name, long value) {
        return setProperty(name, (new Long(value)).toString());
    }

    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, (new Boolean(value)).toString());
    }

    public int getIntProperty(String name) {
        int value;

        try {
            // A missing property parses as 0, while a present but non-numeric value such as "abc"
            // gives -1, the same as a stored -1.
            value = new Integer(getProperty(name, "0")).intValue();
        } catch (Throwable t) {
            value = -1;
        }

        return value;
    }

    public long getLongProperty(String name) {
        long value;

        try {
            // Same rule as getIntProperty: missing gives 0, unparsable gives -1.
            value = new Long(getProperty(name, "0")).longValue();
        } catch (Throwable t) {
            value = -1;
        }

        return value;
    }

    public boolean getBooleanProperty(String name) {
        return getBooleanProperty(name, false);
    }

    /**
     * Returns the boolean property, or defaultValue, if name isn't in the
     * properties.
     *
     * @param name String
     * @param defaultValue boolean
     * @return boolean
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String res, defaultRes = (new Boolean(defaultValue)).toString();
        // Only text equal to "true" ignoring case counts as true, so a stored "yes" yields false
        // even when defaultValue is true.
        res = getProperty(name, defaultRes);
        return (new Boolean(res)).booleanValue();
    }

    /**
     * Returns the property list property, or an empty one, if name isn't in
     * the properties.
     *
     * @param name String
     * @return PropertyList
     */
    public PropertyList getPropertyListProperty(String name) {
        return getPropertyListProperty(name, new PropertyList());
    }

    public PropertyList getPropertyListProperty(String name, PropertyList defaultValue) {
        PropertyList list = null;
        // Only an absent name returns defaultValue itself; a present value, even an empty one, is
        // parsed into a new list.
        String value = getProperty(name);
        if (value == null)
            list = defaultValue;
        else {
            list = new PropertyList();
            // fromString stops at the first item lacking a name before '='; items read before it
            // stay in the returned list.
            list.fromString(value);
        }

        return list;
    }

    public void setPropertyListProperty(String name, PropertyList list) {
        setProperty(name, list.toString());
    }

    public Object removeProperty(String name) {
        return remove(name);
    }

    public void removeAll() {
        // Removes each name returned by propertyNames; names that exist only in the defaults are
        // not entries of this table, so they stay visible through getProperty.
        Enumeration names = propertyNames();
        while (names.hasMoreElements())
            removeProperty((String)names.nextElement());
    }

    public void setPropertyList(PropertyList list) {
        setProperties(list);
    }

    public void setProperties(Properties properties) {
        // Replaces rather than merges: every entry is cleared before copying.
        removeAll();
        addProperties(properties);
    }

    public boolean setProperties(Container container, FieldAccess fieldAccess) {
        boolean ok = true;

        // The list is cleared before the fields are read, so a failure partway leaves it empty or
        // partly filled.
        removeAll();
        try {
            Class containerClass = container.getClass();
            log("class name is " + containerClass.getName());
            Field[] fields = fieldAccess.getDeclaredFields();
            int n = fields.length;
            log("# of fields is " + n);
            for(int i = 0; i < n; i++) {
                Field field = fields[i];
                Object fieldObject = fieldAccess.getFieldObject(field);
                if(fieldObject instanceof Component) {
                    log("  field " + field.getName());
                    Component fieldComponent = (Component) fieldObject;
                    // Each Component field is stored under the field's own name, which is what run
                    // later looks up with getDeclaredField.
                    setProperty(field.getName(), fieldComponent);
                    Thread.yield();
                }
            } // for each field

        } // try
        catch(Throwable t) {
            log(t);
            lastError = t;
            ok = false;
        }

        return ok;
    }

    /**
     * Sets the components in the accessed container from these properties,
     * on the event dispatch thread.
     *
     * @param fieldAccess FieldAccess
     * @return boolean
     */
    public boolean setContainer(FieldAccess fieldAccess) {
        setContainerFieldAccess = fieldAccess;
        // Swing components must be touched on the event dispatch thread; when already on it, run
        // is called directly, since invokeAndWait throws an Error when called from that thread.
        if (SwingUtilities.isEventDispatchThread())
            run();
        else
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Throwable t) {
                // If invokeAndWait fails, setContainerOk keeps the value from an earlier run, or
                // false if run has never finished.
                log(t);
            }

        return setContainerOk;
    }

    public void addPropertyList(PropertyList list) {
        addProperties(list);
    }

    public void addProperties(Properties properties) {
        Enumeration props = properties.propertyNames();
        while(props.hasMoreElements()) {
            String propName = (String)props.nextElement();
            // Each name goes through this class's logging setProperty; names from the source's
            // defaults are included because propertyNames covers them.
            this.setProperty(propName, properties.getProperty(propName));
            Thread.yield();
        }
    }

    public Properties getPropertyList() {
        return this;
    }

    public Properties getProperties() {
        return this;
    }

    /**
     * Reads setContainerFieldAccess, so run without a prior setContainer fails on the null field
     * access and ends with ok false.
     */
    public void run() {
        boolean ok = true;

        try {
            Enumeration propertyNames = getProperties().propertyNames();
            // for each property name, try to find a component with that name
            while (propertyNames.hasMoreElements()) {
                String propertyName = (String) propertyNames.nextElement();
                log("getting value for " + propertyName);
                try {
                    // find the Field that matches the property name
                    Field field = setContainerFieldAccess.getDeclaredField(propertyName);
                    Object fieldObject = setContainerFieldAccess.getFieldObject(field);
                    // if it's a component, set its value
                    if (fieldObject instanceof TextField)
                        ( (TextField) fieldObject).setText(getProperty(propertyName, ""));
                    else if (fieldObject instanceof JTextField) {
                        UiUtilities.update((JTextField) fieldObject, getProperty(propertyName, ""));
                    }
                    else if (fieldObject instanceof TextArea)
                        ( (TextArea) fieldObject).setText(getProperty(propertyName, ""));
                    else if (fieldObject instanceof JTextArea)
                        UiUtilities.update((JTextArea) fieldObject, getProperty(propertyName, ""));
                    else if (fieldObject instanceof Checkbox)
                        ( (Checkbox) fieldObject).setState(getBooleanProperty(propertyName));
                    else if (fieldObject instanceof JCheckBox)
                        UiUtilities.update((JCheckBox) fieldObject, getBooleanProperty(propertyName));
                    else if (fieldObject instanceof List) {
                        // A list is stored as one StringArrayString text, the form
                        // getValueAsString writes, and expanded back into items here.
                        StringArrayString items = new StringArrayString();
                        items.fromString(getProperty(propertyName, ""));
                        items.showList((List) fieldObject);
                    } else if (fieldObject instanceof JList) {
                        StringArrayString items = new StringArrayString();
                        items.fromString(getProperty(propertyName, ""));
                        items.showList( (JList) fieldObject);
                    } else if (fieldObject instanceof JRadioButton)
                        UiUtilities.update((JRadioButton) fieldObject, getBooleanProperty(propertyName));
                    else if (fieldObject instanceof JComboBox)
                        ( (JComboBox) fieldObject).setSelectedItem(getProperty(propertyName, ""));
                } catch (NoSuchFieldException e) {
                    log("No such field found for " + propertyName);
                    log(e);
                }

                // pause a bit
                Thread.yield();
            }

        } catch (Throwable t) {
            log(t);
            lastError = t;
            ok = false;
        }

        setContainerOk = ok;
    }

    public String toString() {
        // Each entry becomes one name=value item, e.g. a=1 and b=x give items "a=1" and "b=x"; a
        // value holding '=' survives because fromString splits at the first '='.
        StringArrayString values = new StringArrayString();
        Enumeration names = propertyNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            String value = getProperty(name);
            values.addItem(name+'='+value);
        }

        return values.toString();
    }

    public boolean fromString(String text) {
        StringArrayString values = new StringArrayString();
        int index;
        boolean ok = true;

        // Existing entries are cleared first, so the text replaces the list rather than adding to
        // it.
        removeAll();
        values.fromString(text);
        for(int i = 0; i < values.getCount() && ok; i++) {
            String item = values.getItem(i);
            index = item.indexOf("=");
            // An item with no '=' or starting with '=' sets ok false and ends the loop, leaving
            // earlier items set; for "k=v=w" the name is k and the value is v=w.
            if(index > 0) {
                setProperty(item.substring(0, index), item.substring(index+1, item.length()));
                Thread.yield();
            }
            else
                ok = false;
        }

        return ok;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public void clearLastError() {
        lastError = null;
    }

    /**
     * Booleans become "true" or "false"; unlisted component types, and a JComboBox whose selection
     * is not a String, give null.
     */
    private final String getValueAsString(Component component) {
        String value = null;

        if (component instanceof TextField)
            value = ( (TextField) component).getText();
        else if (component instanceof JTextField) {
            value = ( (JTextField) component).getText();
            log(" a JTextField");
        }
        else if (component instanceof TextArea)
            value = ( (TextArea) component).getText();
        else if (component instanceof JTextArea) {
            value = ( (JTextArea) component).getText();
            log(" a JTextArea");
        }
        else if (component instanceof Checkbox)
            value = (new Boolean(( (Checkbox) component).getState())).toString();
        else if (component instanceof JCheckBox)
            value = (new Boolean(( (JCheckBox) component).isSelected())).toString();
        else if (component instanceof List) {
            StringArrayString items = new StringArrayString();
            items.setItems((List) component);
            value = items.toString();
        }
        else if (component instanceof JList) {
            StringArrayString items = new StringArrayString();
            items.setItems((JList) component);
            value = items.toString();
        }
        else if (component instanceof JRadioButton)
            value = (new Boolean(( (JRadioButton) component).isSelected())).toString();
        else if (component instanceof JComboBox) {
            Object selected = ((JComboBox)component).getSelectedItem();
            if (selected != null && selected instanceof String)
                value = (String)selected;
        }

        return value;
    }

    /**
     * The shared static Log is created on first use by startLog, so even a plain setProperty call
     * creates the "properties" Log.
     */
    private final static void log(String s) {
        startLog();
        propLog.write(s);
    }

    private final static void log(Throwable throwable) {
        startLog();
        propLog.write(throwable);
    }

    private final static void startLog() {
        if (propLog == null)
            propLog = new Log("properties");
    }

    public static void main(String[] args) {
        PropertyList p = new PropertyList();
        p.setProperty("test", "test value");
        System.out.println(p.getProperty("test"));
    }

    private final void initDefaults() {
        title = "Property List";
    }

    /**
     * The given properties become defaults: getProperty and propertyNames see them, but they are
     * not entries of this table.
     */
    public PropertyList(Properties properties) {
        super(properties);

        initDefaults();
    }

    public PropertyList() {
        initDefaults();
    }
}
