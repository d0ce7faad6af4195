/*
 * Shows the readme text. TextPanel does the loading and display; the constructor only gives it the
 * file name from the property list, or a blank name when that property is unset.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Shows the text named by installReadmeFilename.
 */
public class
ReadMePanel
    extends TextPanel
{
    public String
    getName()
    {
        return "ReadMePanel";
    }

    public ReadMePanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);
        setTextFilename(getPropertyList().getProperty(InstallReadmeFilename, ""));
    }
}
