/*
 * Holds a named file group whose name, description and element list are stored as string entries
 * in one PropertyList, so a group can be wrapped around previously stored properties. The element
 * Vector passes through StringConversions on every set and get, turning it into one stored string
 * and back. A static displayer shared by all groups receives text only once setTextDisplay has
 * installed one.
 */
package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Vector;

/**
 * An object to hold a group of files.
 */
public class FileGroup
{

	static TextDisplayable displayer;

	final String Name = "name";
	final String Description = "description";
	final String Elements = "elements";

	/**
	 * Every constructor assigns this, and setProperties can replace it; it must be non-null before
	 * any accessor runs, or the accessor fails.
	 */
	PropertyList properties = null;

	public void setName(String name) {
		properties.setProperty(Name, name);
	}

	public String getName() {
		// Missing keys read back as an empty string rather than null.
		return properties.getProperty(Name, "");
	}

	public void setDescription(String str) {
		properties.setProperty(Description, str);
	}

	public String getDescription() {
		return properties.getProperty(Description, "");
	}

	public void setElements(Vector elements) {
		properties.setProperty(Elements, StringConversions.fromVector(elements));
	}

	public Vector getElements() {
		return StringConversions.toVector(properties.getProperty(Elements, ""));
	}

	public void setProperties(PropertyList properties) {
		this.properties = properties;
	}

	/**
	 * Return the properties.
	 */
	public PropertyList getProperties() {
		return properties;
	}

	public String toString() {
		return getName();
	}

	public static void setTextDisplay(TextDisplayable textDisplay) {
		FileGroup.displayer = textDisplay;
	}

	public static void displayText(String text) {
		// With no displayer installed, the text is silently dropped.
		if (displayer != null) displayer.displayText(text);
	}

	/**
	 * Create an empty file group
	 */
	public FileGroup() {
		this(new PropertyList());
	}

	public FileGroup(PropertyList properties) {
		this.properties = properties;
	}

	public FileGroup(String name, String description, Vector elements) {
		// A fresh list must exist before the setters below write into it.
		properties = new PropertyList();
		setName(name);
		setDescription(description);
		setElements(elements);
	}

}
