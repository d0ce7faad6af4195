/*
 * Builds the custom panels in a fixed order, handing each one the same new PropertyList and the
 * same Log, after first building the JExpressCustomClass with them.
 */
import com.valbeza.JExpress.Installer.JExpressCustomClass;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class CustomFullInstaller
{
    public CustomFullInstaller()
    {
        PropertyList    propertyList = new PropertyList();
        // This single log, named errors, is shared by every panel below.
        Log             installLog = new Log( "errors" );

        new JExpressCustomClass( propertyList, installLog );

        new BackupProperties( propertyList, installLog );
        new RestoreProperties( propertyList, installLog );
        new CopyThemePack( propertyList, installLog );
        new CopyClassFiles( propertyList, installLog );
        new CustomerUpdatePanel( propertyList, installLog );

        //  The browser request panel is disabled when a browser is found.
        new FindBrowserName( propertyList, installLog );
        new RequestBrowserName( propertyList, installLog );
    }
}
