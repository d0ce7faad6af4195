/*
 * Collects the licensee name, user id and serial number in a three-field form and writes them into
 * the update.control file under appDir/JExpress. The work happens on setActive(false): programDir
 * is read first, and isOk validates the fields, showing a note on failure. loadPropertyList then
 * fills a fresh PropertyList from the file, and only if that load succeeded are the three values
 * set and written back by savePropertyList. updatePropertiesFilename builds the path from
 * programDir and caches it, so programDir must be set before its first call.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.Updater.UpdatePropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CustomerUpdatePanel extends WizardPanel
    implements InstallPropertyNames, UpdatePropertyNames, JExpressConstants
{
////////////////////////////////
    JTextField      userName, userId;
    /**
     * Stored under the password key.
     */
    JPasswordField  serialNumber;
    JLabel          hint;

    /**
     * Replaced by a new list each time the panel is deactivated with valid input.
     */
    PropertyList    properties;
    String          programDir;
    /**
     * Filled on the first call of updatePropertiesFilename and reused afterwards, even if
     * programDir changes.
     */
    String          updatePropertiesName;

    public void setActive( boolean active )
    {
        if ( active == false ) {
            // The empty default means programDir is never null here; with an empty value the path
            // starts with the separator, e.g. /JExpress/update.control on Unix.
            programDir = getPropertyList().getProperty( "applicationDirectory", "" );
            if ( programDir != null && isOk() ) {
                properties = new PropertyList();
                // Nothing is written unless update.control could be read, so this panel only
                // updates an existing file.
                if ( loadPropertyList() ) {
                    properties.setProperty( "licenseeName", userName.getText() );
                    properties.setProperty( "userName", userId.getText() );
                    properties.setProperty( "password", serialNumber.getText() );
                    savePropertyList();
                }
            }
        }
    }

    public boolean isOk()
    {
        boolean ok = true;

        // Every field must be non-empty; the null checks make a missing field fail the same way.
        if ( userName == null || userId == null || serialNumber == null ||
             userName.getText().length() <= 0 ||
             userId.getText().length() <= 0 ||
             serialNumber.getText().length() <= 0 ) {
            UiUtilities.note(
                new String[] {
                    "Enter your name and the user id/password",
                    "issued to you when you purchased JExpress."
                },
                JExpressInstaller.getInstaller().getLocalizedString( "Ok" )
            );
            ok = false;
        }
        else {
            // Only the serial number has a length rule: seven characters, e.g. 1234567, are
            // rejected while 12345678 passes.
            if ( serialNumber.getText().length() < 8 ) {
                UiUtilities.note(
                    "Invalid user id and/or serial number.",
                    JExpressInstaller.getInstaller().getLocalizedString( "Ok" )
                );
                ok = false;
            }
        }

        return ok;
    }

    /**
     *  Determine if the previous button should be enabled on this panel.
     *  Always false for this panel.
     */
    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

////////////////////////////////

    /**
     *  Load the update.control file from the JExpress subdirectory
     *  of the program directory.
     */
    private final boolean loadPropertyList()
    {
        // Any exception, such as a missing or unreadable file, turns the result false.
        boolean result = true;

        try {
            FileInputStream fis = null;

            fis = new FileInputStream( updatePropertiesFilename() );
            if ( fis != null ) {
                properties.load( fis );
                fis.close();
            }
            else {
                result = false;
            }
        }
        catch ( Exception e ) {
            result = false;
        }

        return result;
    }

    public boolean savePropertyList()
    {
        // Stays false if opening, writing or closing throws; the exception itself is discarded.
        boolean result = false;

        try {
            FileOutputStream    fos = null;
            fos = new FileOutputStream( updatePropertiesFilename() );

            properties.save( fos, "JExpress Update Properties" );

            fos.close();
            result = true;
        }
        catch ( Throwable e ) {
        }

        return result;
    }

    private final String updatePropertiesFilename()
    {
        // Built only when no cached path exists; with programDir /opt/app it becomes
        // /opt/app/JExpress/update.control.
        if ( updatePropertiesName == null || updatePropertiesName.length() <= 0 ) {
            updatePropertiesName =
                new StringBuffer().append( programDir ).append( File.separatorChar ).append( "JExpress" ).append( File.separatorChar ).append( "update.control" ).toString();
        }

        return updatePropertiesName;
    }

    public CustomerUpdatePanel( PropertyList propertyList, Log installLog )
    {
        super( propertyList, installLog );

        EmptyBorder border = new EmptyBorder( 20, 20, 20, 20 );
        // A vertical BoxLayout inside a 20-pixel empty border holds the single form panel added at
        // the end.
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( border );

        GridBagConstraints  labelCell = GridBagControl.getDefaultConstraints();
        labelCell.anchor = GridBagConstraints.CENTER;

        // Text cells take the spare width and stretch horizontally, while labels are centered in
        // their cells.
        GridBagConstraints  textCell = GridBagControl.getDefaultConstraints();
        textCell.weightx = 1.0;
        textCell.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints  centeredCell = GridBagControl.getDefaultConstraints();
        centeredCell.fill = GridBagConstraints.HORIZONTAL;

        JPanel          panel = new JPanel();
        // GridBagControl places components on panel; each label and field pair is added in turn,
        // with vertical spacing between rows.
        GridBagControl  control = new GridBagControl( panel );

        control.addVerticalSpace();
        JLabel  titleLabel = new JLabel( "Update On Demand Configuration" );
        LocaleTranslator.setFont( titleLabel, new Font( "Bold", Font.BOLD, 12 ) );
        control.endRow( titleLabel );
        control.addVerticalSpace();

        control.add( labelCell, new JLabel( "Licensee name:" ) );
        userName = new JTextField();
        userName.setToolTipText( "Your first and last name" );
        userName.setEditable( true );
        control.add( textCell, userName );
        control.addVerticalSpace();

        control.add( labelCell, new JLabel( "User id:" ) );
        userId = new JTextField();
        userId.setToolTipText( "ID supplied to you when you purchased JExpress" );
        userId.setEditable( true );
        control.add( textCell, userId );
        control.addVerticalSpace();

        control.add( labelCell, new JLabel( "Serial number:" ) );
        // A password field, so the serial number is masked as it is typed.
        serialNumber = new JPasswordField();
        serialNumber.setToolTipText( "Serial number, same as password, supplied to you when you purchased JExpress" );
        serialNumber.setEditable( true );
        control.add( textCell, serialNumber );
        control.addVerticalSpace();

        hint = new JLabel( "Please fill in all fields" );
        control.addCentered( hint );
        control.addVerticalSpace();

        add( panel );
    }
}
