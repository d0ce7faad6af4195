/*
 * Looks for a web browser on activation and, when one is found, disables the RequestBrowserName
 * panel, then moves the wizard on. findBrowserName tries the browser entry of jex.developer in the
 * application directory first, then ExternalBrowser.findExecutable. It writes the candidate back
 * to that file when ExternalBrowser.browserOk accepts it. Next, previous and cancel are disabled
 * because the panel advances on its own.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.JExpress.Installer.StatusPanel;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.ExternalBrowser;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

public class FindBrowserName extends StatusPanel
    implements JExpressConstants, InstallerConstants, InstallPropertyNames
{
    JExpressInstaller   installer;

    public void setActive( boolean active )
    {
        if ( active ) {
            if ( findBrowserName() ) {
                setEnabledNamedPanel( "RequestBrowserName", false );
            }

            showNextPanel();
        }
    }

    boolean findBrowserName()
    {
        // Starts true and is cleared once either source yields a browser; the method returns its
        // negation.
        boolean isBrowserNameEmpty = true;

        String  appDir = getPropertyList().getProperty( "applicationDirectory" );
        DefaultOptions  options = new DefaultOptions();
        options.setDefaultDirectory( appDir );
        options.setDefaultOptionsFilename( "jex.developer" );
        options.load();
        String  browser = options.getProperty( "browser" );
        // A stored entry counts only if browserOk accepts it; otherwise the search below runs.
        if ( browser != null && browser.length() > 0 ) {
            if ( ExternalBrowser.browserOk( browser ) ) {
                isBrowserNameEmpty = false;
            }
        }

        if ( isBrowserNameEmpty ) {
            browser = ExternalBrowser.findExecutable();
            // Any non-empty result counts as found here, without a browserOk check.
            if ( browser != null && browser.length() > 0 ) {
                isBrowserNameEmpty = false;
            }
        }

        // Example: if jex.developer has no entry and findExecutable returns a path that browserOk
        // rejects, the method still returns true but nothing is saved.
        if ( ExternalBrowser.browserOk( browser ) ) {
            options.setProperty( "browser", browser );
            options.save();
        }

        return !isBrowserNameEmpty;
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

    public FindBrowserName( PropertyList propertyList, Log installLog )
    {
        super( propertyList, installLog );

        initPanel(
            getLocalizedString( "Configuring" ),
            getLocalizedString( "SettingUpJExpress" ),
            ""
        );

        installer = JExpressInstaller.getInstaller();
    }
}
