package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * The final panel, for packages that name it as a custom panel.
 */
public class FinalJExpressPanel extends FinalPanel {

    public FinalJExpressPanel(PropertyList list, Log log) {
        super(list, log);
    }
}
