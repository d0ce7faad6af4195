import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.JarInstaller;
import com.valbeza.runtime.JRE;

import java.io.File;

public class InstallerInstaller extends JarInstaller
    implements JExpressConstants
{
    /**
     *  The "install" directory under the bin directory of the Java home.
     */
    public static File getDirectory()
    {
        // No separator is added between the Java home and "bin", so the Java home must end with
        // one. For example, "/usr/java/" gives "/usr/java/bin/install".
        String  dirPath = new StringBuffer().append( JRE.getJavaHome() ).append( "bin" ).append( File.separator ).append( "install" ).toString();
        return new File( dirPath );
    }

    /**
     *  getFile() downloads a file into the install directory,
     *  replacing any earlier copy.
     *  @param fileName file to try and get.
     *  @param urlSpecifier URL from which to get the file.
     *  @return true if a file was downloaded.
     */
    public boolean getFile( String fileName, String urlSpecifier )
    {
        //  Make sure the folder exists and remove any old copy of the file.
        getDirectory().mkdirs();
        // Any earlier copy is deleted before the download, so a failed download leaves no copy at
        // all.
        new File( getDirectory(), fileName ).delete();

        boolean foundit = false;
        // A null result means the download failed.
        File dirFile = downloadFile( fileName, urlSpecifier, getDirectory() );
        if ( dirFile != null ) {
            foundit = true;
        }

        return foundit;
    }
}
