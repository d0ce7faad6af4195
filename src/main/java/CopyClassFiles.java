/*
 * Runs once on activation. It bumps the progress bar, opens the uninstall list under
 * appDir/JExpress in append mode and walks the top-level names of the application directory. Each
 * copied .class file gets a delfile entry and is then deleted at its source, while a copy that
 * throws is logged and skipped. Fixed entries for installer jars, logs, control files and platform
 * runtime binaries follow, then a deltree entry; errors around the list are swallowed and the
 * wizard always moves on.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Moves the top-level .class files of the application directory into the com.valbeza.JExpress.Build
 * package directory. It then appends removal entries to the JExpress/uninstall list.
 */
public class CopyClassFiles extends StatusPanel
    implements JExpressConstants, InstallPropertyNames
{
    /**
     *  Copy the class files in the application directory to the Build
     *  package directory, remove the originals, and add the installed
     *  files to the uninstall list.
     */
    public void setActive( boolean active )
    {
        if ( active ) {
            incrementProgressBar();

            // applicationDirectory has no default here; if it is unset, the File constructor
            // throws on the null path before any file is touched.
            File    appDir = new File( getPropertyList().getProperty( "applicationDirectory" ) );
            // The package name becomes a path, for example appDir/com/valbeza/JExpress/Build on
            // Unix.
            File    buildDir = new File( appDir, "com.valbeza.JExpress.Build".replace( '.', File.separatorChar ) );
            // With appDir /opt/app this yields /opt/app/JExpress; if that directory is missing,
            // opening the uninstall file fails, the catch below runs and no class file is moved.
            String  jexDir = new StringBuffer().append( appDir ).append( File.separator ).append( "JExpress" ).toString();
            File    uninstallFile = new File( jexDir, "uninstall" );
            PrintWriter writer = null;
            try {
                // The true flag appends, so entries already in the uninstall list are kept and the
                // new ones follow them.
                FileOutputStream    uninstallStream = new FileOutputStream( uninstallFile.getPath(), true );
                writer = new PrintWriter( uninstallStream );
                // Only the top level is listed; subdirectories and other files fall through the
                // .class test untouched.
                String[]            names = appDir.list();
                for ( int i = 0; i < names.length; ++i ) {
                    String  name = names[i];
                    if ( name.endsWith( ".class" ) ) {
                        File    sourceFile = new File( appDir, name );
                        File    targetFile = new File( buildDir, name );
                        try {
                            FileSystem.copyFile( sourceFile, targetFile );
                            // Each line is a command word, a tab and a path; it is written only
                            // after the copy returned without throwing, and before the source is
                            // removed.
                            writer.println( new StringBuffer( "delfile\t" ).append( targetFile.getPath() ).toString() );
                            // Only a copied class file leaves the application directory.
                            sourceFile.delete();
                        }
                        catch ( Throwable e ) {
                            JExpressInstaller   installer = JExpressInstaller.getInstaller();
                            installer.logException( this, "Unable to copy class files", e );
                        }
                    }
                    Thread.yield();
                }

                // These entries are written even when no class file was copied.
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "JExpressInstaller.jar" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "JExpressUpdater.jar" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "JExpressUninstaller.jar" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "jex.log" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "errors.log" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "files.properties" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "jex.control" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "jex.developer" ).toString() );

                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "platforms" ).append( File.separator ).append( "Windows" ).append( File.separator ).append( "jrewin.exe" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "platforms" ).append( File.separator ).append( "Linux" ).append( File.separator ).append("jrelnx.bin" ).toString() );
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "platforms" ).append( File.separator ).append( "Solaris" ).append( File.separator ).append( "jresol.bin" ).toString() );
                // The platforms directory is listed after the files inside it.
                writer.println( new StringBuffer( "delfile\t" ).append( appDir ).append( File.separator ).append( "platforms" ).toString() );

                // appDir/com is the top of the package path that holds buildDir, so this entry
                // also covers the copied class files.
                writer.println( new StringBuffer( "deltree\t" ).append( appDir ).append( File.separator ).append( "com" ).toString() );

                writer.close();
                uninstallStream.close();
            }
            catch ( Throwable e ) {
                // Any failure in this block is swallowed; the writer is closed if it was made, and
                // the panel still advances below.
                if ( writer != null ) {
                    writer.close();
                }
            }

            showNextPanel();
        }
    }

    public String getName()
    {
        return "CopyClassFiles";
    }

    public CopyClassFiles( PropertyList propertyList, Log installLog )
    {
        super( propertyList, installLog );

        initPanel(
            getLocalizedString( "Configuring" ),
            getLocalizedString( "CopyingPlatformFiles" ),
            ""
        );
    }
}
