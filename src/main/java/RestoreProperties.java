/*
 * Wizard status step that, on activation, looks for a "platforms" folder in the application
 * directory. For each entry it copies platform.properties.bak over platform.properties, then moves
 * to the next panel. A copy failure shows a note and moves on to the next platform, so one bad
 * entry does not stop the others.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.PropertyList;

import java.io.File;

public class RestoreProperties extends StatusPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {

    @Override
    public void setActive(boolean b) {
        if (b) {
            // There isn't any "real" progress here
            incrementProgressBar();
            String destinationDir = getPropertyList().getProperty("applicationDirectory", "");
            // With no application directory set, nothing is restored but the wizard still
            // advances.
            if (destinationDir != null && destinationDir.length() > 0) {
                File platforms = new File(destinationDir, "platforms");
                if (platforms.exists() && platforms.isDirectory()) {
                    restoreAllPlatforms(platforms);
                }
            }
            showNextPanel();
        }
    }

    void restoreAllPlatforms(File platformsDir) {
        boolean allRestored = true;
        // `list` returns null on an I/O error. Entries are not checked for being directories; a
        // plain file simply has no backup beside it and is skipped.
        String[] list = platformsDir.list();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                String platformName = list[i];
                File platformDir = new File(platformsDir, platformName);
                File configFile = new File(platformDir, "platform.properties");
                File backupFile = new File(platformDir, "platform.properties.bak");
                try {
                    // A missing or zero-length backup is skipped, so a present config is never
                    // replaced by an empty file.
                    if (backupFile.exists() && backupFile.length() > 0) {
                        FileSystem.copyFile(backupFile, configFile);
                    }
                } catch (Exception e) {
                    allRestored = false;
                    // This note is shown once for each platform whose copy fails.
                    UiUtilities.note("Unable to restore all of the platform files. Check files manually.");
                }
            }
        }
    }

    @Override
    public String getName() {
        return "RestoreProperties";
    }

    public RestoreProperties(PropertyList plist, Log log) {
        super(plist, log);
        String title = getLocalizedString("Configuring");
        String statusMsg = getLocalizedString("CopyingPlatformFiles");
        // The empty third argument is passed straight to the `StatusPanel` setup.
        initPanel(title, statusMsg, "");
    }
}
