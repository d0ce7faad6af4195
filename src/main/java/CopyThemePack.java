/*
 * Installs an optional theme pack on activation: the file named by themePackFilename is looked for
 * in the installer's temporary directory and copied, under the same name, into appDir/JExpress.
 * Each outcome, whether copied, failed, directory absent or no pack, is written to the installer
 * log, and the wizard moves to the next panel in every case.
 */
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

public class CopyThemePack extends StatusPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
    public void setActive( boolean active )
    {
        if ( active ) {
            incrementProgressBar();

            // An unset property gives an empty name rather than null.
            String  packName = getPropertyList().getProperty( "themePackFilename", "" );
            File    packFile = new File( CustomInstaller.getTempDirectory(), packName );

            if ( packFile.exists() ) {
                String  appDir = getPropertyList().getProperty( "applicationDirectory" );
                File    jexDir = new File( appDir, "JExpress" );
                // Without the JExpress directory the pack is not copied; the else branch below
                // only logs.
                if ( jexDir.exists() ) {
                    try {
                        FileSystem.copyFile( packFile, new File( jexDir, packName ) );
                        CustomInstaller.logToInstaller( new StringBuffer( "Copied theme pack: " ).append( packName ).toString() );
                    }
                    catch ( Exception e ) {
                        CustomInstaller.logException( new StringBuffer( "Unable to install the theme pack: " ).append( packName ).toString(), e );
                    }
                }
                else {
                    CustomInstaller.logToInstaller( new StringBuffer( "Theme pack " ).append( packName ).append( " not found" ).toString() );
                }
            }
            else {
                CustomInstaller.logToInstaller( "No theme pack included" );
            }
            // Reached on every path, so activation always moves the wizard on.
            showNextPanel();
        }
    }

    private final void deleteSubdirectory( String parent, String child )
    {
        FileSystem.removeDirectory( new File( parent, child ) );
    }

    public String getName()
    {
        return "CopyThemePack";
    }

    public CopyThemePack( PropertyList propertyList, Log installLog )
    {
        super( propertyList, installLog );

        initPanel(
            getLocalizedString( "Configuring" ),
            getLocalizedString( "InstallingThemePack" ),
            ""
        );
    }
}
