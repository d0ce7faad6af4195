package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Vector;

/**
 * Comes after the install files panel. While nextInstallTypes, which the types panel writes, has
 * entries, it takes the next one as installType and shows the install files panel again; then it
 * moves on.
 */
public class InstallNextTypePanel extends WizardPanel implements InstallPropertyNames {

    /**
     * The first panel that is reset and shown again for each type.
     */
    String getFirstPanelName() {
        return "InstallFilesPanel";
    }

    public void setActive(boolean active) {
        if (active) {
            Vector nextTypes = StringConversions.toVector(getPropertyList().getProperty(NextInstallTypes, ""));
            if (nextTypes.size() > 0) {
                String installType = (String)nextTypes.remove(0);
                getPropertyList().setProperty(InstallType, installType);
                getPropertyList().setProperty(NextInstallTypes, StringConversions.fromVector(nextTypes));
                CustomInstaller.logToInstaller("next installType " + installType);

                // Every panel from the first one up to this one does its work again
                Wizard wizard = JExpressInstaller.getInstaller().installWizard;
                int last = wizard.getPanelIndex(getName());
                for (int i = wizard.getPanelIndex(getFirstPanelName()); i >= 0 && i < last; i++) {
                    wizard.getPanel(i).reset();
                }
                showPanel(getFirstPanelName());
            } else {
                showNextPanel();
            }
        }
    }

    public InstallNextTypePanel(PropertyList list, Log log) {
        super(list, log);
    }
}
