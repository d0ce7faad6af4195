package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.JExpress.JExpressStatusLog;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class
NoticesPanel
    extends WizardPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
    JPanel borderPanel;
    JPanel noticesPanel;
    JLabel installingLabel;
    JLabel packageName;
    JLabel packageCopyright;
    JLabel author;
    JLabel packageRights;
    JLabel webSite;
    JLabel installerCopyrightNotice;
    JLabel installerAllRightsReserved;
    String packageString;
    String packageCopyrightString;
    String authorString;
    String webSiteString;

    /**
     * Shared by every row of productPanel. Its anchor is set to CENTER at the top of the
     * constructor, before the builders that use it run.
     */
    public GridBagConstraints centeredLabelConstraints = GridBagControl.getDefaultConstraints();

    private final JPanel aboutPanel()
    {
        JPanel aboutPanel = new JPanel();
        aboutPanel.setLayout(new BorderLayout());

        Font bigFont = new Font("Big", Font.BOLD, 12);

        aboutPanel.add(new JLabel(" "), BorderLayout.NORTH);

        installingLabel = new JLabel(getLocalizedString("AboutToInstall"), JLabel.CENTER);
        LocaleTranslator.setFont(installingLabel, bigFont);
        aboutPanel.add(centerLabel(installingLabel), BorderLayout.CENTER);

        // Name and version are joined by two spaces: packageName Foo and packageVersion 2.1 give
        // "Foo  2.1", and with neither set the result is just the two spaces. The same string
        // feeds the installer status line below and the constructor's start message.
        packageString = getPropertyList().getProperty("packageName", "") + "  " + getPropertyList().getProperty("packageVersion", "");
        packageName = new JLabel(packageString, JLabel.CENTER);
        LocaleTranslator.setFont(packageName, bigFont);
        aboutPanel.add(centerLabel(packageName), BorderLayout.SOUTH);
        JExpressInstaller.getInstaller().setStatus(getLocalizedString("Installing") + ' ' + packageString);

        return aboutPanel;
    }

    private final JPanel productPanel()
    {
        JPanel productPanel = new JPanel();

        Font boldFont = new Font("Bold", Font.BOLD, 12);

        GridBagControl gbc = new GridBagControl(productPanel);

        gbc.addVerticalSpace();

        authorString = getPropertyList().getProperty("author", "");
        author = new JLabel(authorString, JLabel.CENTER);
        LocaleTranslator.setFont(author, boldFont);
        if (authorString.length() > 0) {
            gbc.add(centeredLabelConstraints, author);
            gbc.endRow();
        } else {
            gbc.addVerticalSpace();
        }

        packageCopyrightString = getPropertyList().getProperty("packageCopyright", "");
        packageCopyright = new JLabel(packageCopyrightString, JLabel.CENTER);
        LocaleTranslator.setFont(packageCopyright, boldFont);
        gbc.add(centeredLabelConstraints, packageCopyright);
        gbc.endRow();

        webSiteString = getPropertyList().getProperty("webSite", "");
        webSite = new JLabel(webSiteString, JLabel.CENTER);
        LocaleTranslator.setFont(webSite, boldFont);
        gbc.add(centeredLabelConstraints, webSite);
        gbc.endRow();

        gbc.addVerticalSpace();

        return productPanel;
    }


    private final JPanel copyrightPanel()
    {
        EmptyBorder emptyBorder = new EmptyBorder(40, 20, 0, 20);
        JPanel copyrightPanel = new JPanel();
        copyrightPanel.setLayout(new BorderLayout());
        this.setBorder(emptyBorder);

        Font plainFont = new Font("Small", Font.PLAIN, 10);

        // A label holding one space keeps a line of blank height above the installer notice.
        copyrightPanel.add(new JLabel(" "), BorderLayout.NORTH);

        installerCopyrightNotice = new JLabel("JExpress Installer (c) 1997-2005 Sample Works", JLabel.CENTER);
        LocaleTranslator.setFont(installerCopyrightNotice, plainFont);
        copyrightPanel.add(UiUtilities.centerLabel(installerCopyrightNotice), BorderLayout.CENTER);

        installerAllRightsReserved = new JLabel(getLocalizedString("RightsReserved"), JLabel.CENTER);
        LocaleTranslator.setFont(installerAllRightsReserved, plainFont);
        copyrightPanel.add(UiUtilities.centerLabel(installerAllRightsReserved), BorderLayout.SOUTH);

        return copyrightPanel;
    }


    /*
     * constrains a label to the center of the panel
     */
    JPanel
    centerLabel(JLabel label)
    {
        JPanel panel = new JPanel();
        // A 1x1 grid stretches the label over the whole panel, so the label's own CENTER alignment
        // is what puts the text in the middle.
        panel.setLayout(new GridLayout(1,1));
        panel.add(label);
        return panel;
    }


    public void
    userCanceled()
    {
        // Only records the cancellation in the installer log; no panel state is changed here.
        JExpressInstaller.getInstaller().logToInstaller("User cancelled installation.");
    }


    private final boolean trialCopy()
    {
        String beforeInstallClass = JExpressInstaller.getInstaller().getProperty("customBeforeInstallWizardPanelClass", "");
        // Trial mode is decided purely by the prefix of the configured before-install panel class.
        // An unset property yields the empty default and so counts as a full install.
        if (beforeInstallClass.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass")) {
            return true;
        }
        return false;
    }

    private final String getLocalizedString(String s)
    {
        return JExpressInstaller.getInstaller().getLocalizedString(s);
    }

    public String
    getName()
    {
        // Returns TrialWelcomePanel instead of WelcomePanel when trialCopy holds, and re-reads the
        // property on every call.
        String name = "WelcomePanel";
        if (trialCopy()) {
            name = "TrialWelcomePanel";
        }
        return name;
    }

    public NoticesPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);
        // This must come before the builder calls below, which add labels with these constraints.
        centeredLabelConstraints.anchor = GridBagConstraints.CENTER;
        EmptyBorder emptyBorder = new EmptyBorder(20, 20, 20, 20);
        this.setLayout(new BorderLayout());
        this.setBorder(emptyBorder);

        borderPanel = new JPanel();
        borderPanel.setLayout(new BorderLayout());

        // North
        borderPanel.add(aboutPanel(), BorderLayout.NORTH);
        // Center
        borderPanel.add(productPanel(), BorderLayout.CENTER);
        // South
        borderPanel.add(copyrightPanel(), BorderLayout.SOUTH);

        add(borderPanel);

        String startMessage = "Installing ";
        if (trialCopy()) {
            startMessage += "trial ";
        } else {
            startMessage += "full ";
        }

        startMessage += packageString + ", " + packageCopyrightString + ", " +
                         webSiteString;

        // The message is handed to a new JExpressStatusLog whose reference is not kept.
        new JExpressStatusLog(startMessage);
    }
}
