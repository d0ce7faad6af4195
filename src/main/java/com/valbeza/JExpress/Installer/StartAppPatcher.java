/*
 * Writes where the started application should look for its properties into an existing
 * start-application file. It does this by overwriting fixed marker strings in that file with the
 * properties filename and an alternate directory. All the work happens in the constructor, which
 * runs the filename patch and then the directory patch, each with its own StringOverwriter on the
 * same file and sharing the caller's error log.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.StringOverwriter;

public class
StartAppPatcher
    implements JExpressConstants
{
    /*
     * Patches the properties filename and alternate directory into the start application.
     */
    void
    patchPropertiesLocation(Log errorLog, String startAppFilename, String filename, String altDirectory)
    {
        patchPropertiesFilename(errorLog, startAppFilename, filename);
        patchPropertiesAltDir(errorLog, startAppFilename, altDirectory);
    }


    /*
     * Patches the properties filename into the start application.
     */
    private final void
    patchPropertiesFilename(Log errorLog, String startAppFilename, String filename)
    {
        StringOverwriter aod = new StringOverwriter();
        aod.setFilename(startAppFilename);
        aod.setErrorLog(errorLog);
        // The from-string must match the marker text in the start application exactly, trailing
        // spaces included; setToString supplies what replaces it when change runs.
        aod.setFromString("QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                                                             ");
        aod.setToString(filename);
        aod.change();
    }

    /*
     * Patches the properties alternate directory into the start application.
     */
    private final void
    patchPropertiesAltDir(Log errorLog, String startAppFilename, String altDirectory)
    {
        StringOverwriter aod = new StringOverwriter();
        aod.setFilename(startAppFilename);
        aod.setErrorLog(errorLog);
        // Uses the second marker, which must likewise match the file exactly, spaces included.
        aod.setFromString("QzyQzyStartAppPropertiesAltDir                                                                                                                                                                                                                                                                               ");
        aod.setToString(altDirectory);
        aod.change();
    }

    /**
     * Package-private. Constructing the object performs both patches at once, so there is nothing
     * to call afterwards.
     */
    StartAppPatcher(Log errorLog, String startAppFilename, String filename, String altDirectory)
    {
        patchPropertiesLocation(errorLog, startAppFilename, filename, altDirectory);
    }
}
