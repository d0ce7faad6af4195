/*
 * Runs a wizard status step that, when activated for install type "PhDTServer", copies
 * PhDTData.dat from the application directory into a dot-folder in the user's home. It then passes
 * the copied path and the application directory to a `CustomUninstaller`. Copy errors are shown in
 * a dialog. `setActive` swallows anything else, so the wizard always moves on.
 */
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.PropertyList;

import java.io.File;

public class MoveLicenseFile extends StatusPanel implements InstallPropertyNames {

    public MoveLicenseFile(PropertyList plist, Log log) {
        super(plist, log);
        String title = "Moving license file";
        String statusMsg = "to user home directory";
        initPanel(title, statusMsg);
    }

    @Override
    public void setActive(boolean b) {
        // Work happens only on activation. The empty catch means a failure here never stops
        // `showNextPanel`.
        if (b) {
            try {
                moveLicenseFile();
            } catch (Exception e) {
            }
            showNextPanel();
        }
    }

    public void moveLicenseFile() throws Exception {
        String type = getPropertyList().getProperty("installType");
        // Only this exact install type triggers the move; a missing property skips it.
        if (type != null && type.equals("PhDTServer")) {
            // Declared outside the try so the error dialog can show them. They stay empty if the
            // failure comes before they are set.
            String from = "";
            String to = "";
            try {
                CustomUninstaller cu = new CustomUninstaller();

                String fileName = "PhDTData.dat";
                String homeDirName = System.getProperty("user.home");
                File homeDir = new File(homeDirName);
                if (!homeDir.exists()) {
                    homeDir.mkdirs();
                }

                String phaDirName = homeDirName + System.getProperty("file.separator") + ".acmeclient";
                File phaDir = new File(phaDirName);
                if (!phaDir.exists()) {
                    // A failure to create the folder is only reported; the copy below then fails
                    // and raises its own error dialog.
                    if (!phaDir.mkdirs()) {
                        UiUtilities.noteError("failed Make " + phaDir);
                    }
                }

                phaDirName = phaDirName + System.getProperty("file.separator");
                String aDir = getPropertyList().getProperty("applicationDirectory", "");
                // Appending the separator only when missing means "/opt/app" and "/opt/app/" both
                // give "/opt/app/PhDTData.dat".
                if (!aDir.endsWith(System.getProperty("file.separator"))) {
                    aDir = aDir + System.getProperty("file.separator");
                }
                from = aDir + fileName;
                to = phaDirName + fileName;

                FileSystem.copyFile(from, to);
                // The copy has already finished when the destination is handed to the uninstaller
                // object.
                cu.deleteFile(to);
                cu.append(aDir);
            } catch (Exception e) {
                UiUtilities.noteError("Error copying \n" + from + "\nto" + to + "\n" + e);
            }
        }
    }
}
