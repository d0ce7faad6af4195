/*
 * Shows the licence text through TextPanel and adds accept and decline buttons below it. The
 * overridden setNextButtonEnabled requires both the file-loaded flag from TextPanel and the accept
 * button, and each button click re-runs that check. In a silent install, activating the panel logs
 * an error and exits the installer before the panel is shown.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Shows the licence named by installLicenseFilename. Next stays disabled until the user accepts
 * it.
 */
public class
LicensePanel
    extends TextPanel
{
    JRadioButton accept;
    JRadioButton decline;

    /**
     * Next is enabled only while the licence is loaded and accepted.
     */
    protected void
    setNextButtonEnabled(boolean value)
    {
        super.setNextButtonEnabled(value && accept.isSelected());
    }

    /**
     * A silent install has no one to accept the licence, so it ends here and installs nothing.
     */
    public void
    setActive(boolean value)
    {
        if (value && getPropertyList().getBooleanProperty("silentInstall", false)) {
            String message = getLocalizedString("AcceptLicenseInWizard");
            System.err.println(message);
            JExpressInstaller.getInstaller().logError(message);
            JExpressInstaller.getInstaller().exit();
        }
        super.setActive(value);
    }

    public boolean
    isOk()
    {
        // Unlike Next, isOk checks only the accept button, not whether the file loaded.
        return accept.isSelected();
    }

    public String
    getName()
    {
        return "LicensePanel";
    }

    private final String
    getLocalizedString(String key)
    {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    public LicensePanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);
        setTextFilename(getPropertyList().getProperty(InstallLicenseFilename, ""));

        accept = new JRadioButton(getLocalizedString("AcceptLicense"));
        // Decline starts selected, so Next stays disabled until the user picks accept; the
        // ButtonGroup keeps the two choices exclusive.
        decline = new JRadioButton(getLocalizedString("DeclineLicense"), true);
        ButtonGroup group = new ButtonGroup();
        group.add(accept);
        group.add(decline);

        // Both buttons share one listener, so switching from accept back to decline disables Next
        // again.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                setNextButtonEnabled(gotFile);
            }
        };
        accept.addActionListener(listener);
        decline.addActionListener(listener);

        JPanel choices = new JPanel();
        choices.add(accept);
        choices.add(decline);
        add(choices);
    }
}
