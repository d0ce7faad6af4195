/*
 * Wizard page that asks for the path of a browser executable, typed in or picked with a file
 * dialog. `isOk` accepts the page when that file exists. It then saves the path as the "browser"
 * option in jex.developer in the application directory. Otherwise it asks a localized question and
 * accepts only when `UiUtilities.ask` returns false. The Previous button is always disabled.
 */
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.JExpress.Installer.JExpressInstaller;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.FileSelectionDialog;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class RequestBrowserName extends WizardPanel implements JExpressConstants, InstallerConstants, InstallPropertyNames {

    JTextField browserFilename;
    JButton browseButton;

    JExpressInstaller installer;

    @Override
    public void setActive(boolean b) {
        if (b) {
            // Compares version strings as text: "1.1.5" sorts before "1.1.6" and disables Browse,
            // while "1.2" sorts after it. Nothing here re-enables the button.
            if (System.getProperty("java.version").compareTo("1.1.6") < 0) {
                browseButton.setEnabled(false);
            }
        }
    }

    @Override
    public boolean isOk() {
        boolean ok;
        // Whatever is typed is used as given; a relative path resolves against the current working
        // directory.
        File file = new File(browserFilename.getText());
        if (file != null && file.exists()) {
            String dir = getPropertyList().getProperty("applicationDirectory");
            DefaultOptions defaultOptions = new DefaultOptions();
            defaultOptions.setDefaultDirectory(dir);
            defaultOptions.setDefaultOptionsFilename("jex.developer");
            // Existing options are loaded first, so saving replaces only the "browser" entry and
            // keeps the rest of the file.
            defaultOptions.load();
            defaultOptions.setProperty("browser", browserFilename.getText());
            defaultOptions.save();
            ok = true;
        } else {
            Object[] listItems = {getLocalizedString("NoBrowserSpecified"), getLocalizedString("NoBrowserTryAgain")};
            // The page is accepted only when the user's answer makes `ask` return false; otherwise
            // the wizard stays here.
            ok = !UiUtilities.ask(listItems, getLocalizedString("Question"), getLocalizedString("Yes"), getLocalizedString("No"));
        }
        return ok;
    }

    @Override
    public boolean isPreviousButtonEnabled() {
        return false;
    }

    /**
     * Strings come from the installer singleton, so it must exist before this panel is built.
     */
    private final String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    void browseButton_Clicked(ActionEvent e) {
        browse();
    }

    void browse() {
        JFrame dialogParent = UiUtilities.forceJFrameParent(this);
        FileSelectionDialog dialog = new FileSelectionDialog(dialogParent);
        // The static setter affects FileSelectionDialog in general and makes this dialog start in
        // the current working directory.
        FileSelectionDialog.setDefaultDirectory(".");
        dialog.setPrompt(getLocalizedString("BrowserExecPrompt"));
        dialog.show();
        File f = dialog.getSelection();
        // A null selection leaves the text field unchanged.
        if (f != null) {
            UiUtilities.update(browserFilename, f.getPath());
        }
    }

    @Override
    public String getName() {
        return "RequestBrowserName";
    }

    public RequestBrowserName(PropertyList plist, Log log) {
        super(plist, log);
        GridBagControl gridBagControl = null;

        EmptyBorder emptyBorder12 = new EmptyBorder(12, 12, 12, 12);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder12);

        // The text field gets all the extra width (weightx 1); the Browse button fills only its
        // own cell at the end of the row.
        GridBagConstraints expandConstraints = GridBagControl.getDefaultConstraints();
        expandConstraints.weightx = 1.0;
        expandConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints fillConstraints = GridBagControl.getDefaultConstraints();
        fillConstraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel p1 = new JPanel();
        gridBagControl = new GridBagControl(p1);

        gridBagControl.addVerticalSpace();

        JLabel label1 = new JLabel(getLocalizedString("BrowserExecPrompt"));
        LocaleTranslator.setFont(label1, new Font("Bold", Font.BOLD, 12));
        gridBagControl.endRow(label1);
        gridBagControl.addVerticalSpace();

        browserFilename = new JTextField();
        browserFilename.setToolTipText(getLocalizedString("BrowserExecTooltip"));
        browserFilename.setEditable(true);
        gridBagControl.add(expandConstraints, browserFilename);

        browseButton = new JButton(getLocalizedString("BrowseButton"));
        gridBagControl.endRow(fillConstraints, browseButton);

        gridBagControl.addVerticalSpace();

        add(p1);

        // One listener dispatches by event source, and only Browse clicks are acted on.
        Action lAction = new Action();
        browseButton.addActionListener(lAction);

        installer = JExpressInstaller.getInstaller();
    }

    class Action implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == browseButton) {
                browseButton_Clicked(e);
            }
        }
    }
}
