package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;

/**
 * Removes the registration class from the application directory when
 * activated, then moves on to the next panel.
 */
public class
TIPanel
    extends WizardPanel
    implements JExpressConstants, InstallerConstants
{
    final String VersionFilename = "version.txt";

    public void
    setActive(boolean active)
    {
        // With the directory "/opt/app", this deletes
        // "/opt/app/com/valbeza/JExpress/Build/JExpressRegistration.class". The result of delete is
        // ignored, so a missing file does not stop the wizard.
        if (active) {
            String applicationDirectory = this.getPropertyList().getProperty("applicationDirectory", "");
            if (applicationDirectory != null) {
                String packageName = "com.valbeza.JExpress.Build";
                packageName = packageName.replace('.', File.separatorChar);
                File packageFile = new File(applicationDirectory, packageName);
                File classFile = new File(packageFile, "JExpressRegistration.class");
                classFile.delete();
            }
            showNextPanel();
        }
    }

    /**
     * Both buttons stay disabled because the panel moves itself to the next panel as soon as it is
     * activated.
     */
    public boolean isNextButtonEnabled()
    {
        return false;
    }

    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

    public TIPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);

        this.setLayout(new BorderLayout());

        JLabel label = new JLabel(JExpressInstaller.getInstaller().getLocalizedString("UpdatingVersion"), JLabel.CENTER);
        Font bigFont = new Font("BigFont", Font.BOLD, 12);
        LocaleTranslator.setFont(label, bigFont);
        add(label);
    }
}
