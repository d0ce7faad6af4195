/*
 * Backs up the platform.properties file of each entry under the application's platforms directory
 * as platform.properties.bak when the panel is activated, then moves the wizard on without user
 * input. setActive reads applicationDirectory from the property list and hands the platforms
 * directory to backupAllPlatforms. That method copies each non-empty settings file and removes a
 * stale backup where the settings file is missing or empty. If any step throws, the user is asked
 * whether to stop, and once the loop ends eraseBackups deletes the backup of every entry so no
 * partial set is left.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.UiPopups;
import com.valbeza.util.PropertyList;

import java.io.File;

public class BackupProperties extends StatusPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
    /**
     *  Save a copy of the platform files, as a backup,
     *  for all of the platforms.
     */
    public void setActive( boolean active )
    {
        // Deactivation does nothing; all work happens on setActive(true).
        if ( active ) {
            String  appDir = getPropertyList().getProperty( "applicationDirectory", "" );
            if ( appDir != null &&
                  appDir.length() > 0 ) {
                File    platformsDir = new File( appDir, "platforms" );
                // A missing platforms directory, or a plain file by that name, skips the backup,
                // but the panel still advances below.
                if ( platformsDir.exists() && platformsDir.isDirectory() ) {
                    backupAllPlatforms( platformsDir );
                }
            }

            showNextPanel();
        }
    }

    void backupAllPlatforms( File platformsDir )
    {
        // Cleared by any exception in the loop; after the loop it decides whether every backup is
        // erased.
        boolean ok = true;
        String[]    names = platformsDir.list();
        // list() gives null when the path cannot be listed, and an empty directory leaves nothing
        // to back up.
        if ( names == null || names.length <= 0 ) {
            return ;
        }

        for ( int i = 0; i < names.length; ++i ) {
            String  name = names[i];
            // Entries that are plain files pass harmlessly: no platform.properties exists under
            // them, so both branches are skipped.
            File    platformDir = new File( platformsDir, name );
            File    propsFile = new File( platformDir, "platform.properties" );
            File    backupFile = new File( platformDir, "platform.properties.bak" );
            try {
                // An empty settings file counts as missing, so no backup is made and any older
                // .bak beside it is removed.
                if ( propsFile.exists() && propsFile.length() > 0 ) {
                    FileSystem.copyFile( propsFile, backupFile );
                }
                else if ( backupFile.exists() ) {
                    backupFile.delete();
                }
            }
            catch ( Exception e ) {
                ok = false;
                // Answering no leaves ok false, and the loop goes on with the remaining platforms.
                if ( UiPopups.ask( "Unable to backup all of the platform files. Stop installation?" ) ) {
                    JExpressInstaller   installer = JExpressInstaller.getInstaller();
                    installer.exit();
                }
            }
        }

        if ( ok == false ) {
            eraseBackups( platformsDir );
        }
    }

    void eraseBackups( File platformsDir )
    {
        String[]    names = platformsDir.list();
        if ( names == null || names.length <= 0 ) {
            return ;
        }

        for ( int i = 0; i < names.length; ++i ) {
            String  name = names[i];
            File    platformDir = new File( platformsDir, name );
            File    backupFile = new File( platformDir, "platform.properties.bak" );
            if ( backupFile.exists() ) {
                backupFile.delete();
            }
        }
    }

    /**
     *  Determine if the next button should be enabled on this panel.
     *  @return false because this panel moves on by itself.
     */
    public boolean isNextButtonEnabled()
    {
        return false;
    }

    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

    public boolean isCancelButtonEnabled()
    {
        return false;
    }

    public String getName()
    {
        return "BackupProperties";
    }

    public BackupProperties( PropertyList propertyList, Log installLog )
    {
        super( propertyList, installLog );

        initPanel(
            getLocalizedString( "Configuring" ),
            getLocalizedString( "CopyingPlatformFiles" ),
            ""
        );
    }
}
