package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiUtilities;
import com.valbeza.util.DataFinder;
import com.valbeza.util.PathEnumeration;
import com.valbeza.util.PropertyList;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
	Runs the wizard to install your Swing app on the user's computer.
*/
public class JExpressInstaller implements JExpressConstants, InstallPropertyNames, TextDisplayable {

    /**
     * Gets the single instance of JExpressInstaller.
     * @return the single instance of JExpressInstaller.
     */
    public static JExpressInstaller getInstaller() {
        return installer;
    }

    static JExpressInstaller installer;

    //
    // Primitives and Strings
    //

    String Quote;
    String Dot;
    String WizardStartedFilename;
    String TempThemePackFilename;
    boolean debugging;
    LocaleTranslator locale;
    String controlUrl;
    boolean appletVersion;
    boolean statusEnabled;
    boolean startedByNativeInstaller;
    File swingDirectory;
    Log log;
    Log errorLog;
    JLabel status;
    String tempDirectory;
    String startDirectory;
    InstallWizard installWizard;
    PropertyList properties;
    boolean showInstallNowButton;

    boolean createdTempDir;

    //
    // Panels
    //

    JPanel installerPanel;
    JPanel mainPanel;
    JPanel logoPanel;
    JPanel wizardPanel;
    Box wizardBox;

    /**
     * Launches the installer
     * @param args array of parameters that apply to the installer
     */
    public static void main(String[] args) {
        try {
            new JExpressInstallerApp(args);
        } catch (RuntimeException re) {
            // A RuntimeException during startup is shown with its message, and the process exits
            // with status -1.
            UiUtilities.awtNoteError("Unable to start installer (" + re.getMessage() + ')');
            System.exit(-1);
        }
    }

    /**
     * Creates the main content pane for the installer.
     * Sets up logging.
     */
    private final boolean setup(String controlUrl, boolean appletVersion) {

        boolean ok = false;

        try {

            // This is published first so that getInstaller() returns this object to code running
            // during setup and wizard construction.
            installer = this;

            this.controlUrl = controlUrl;
            this.appletVersion = appletVersion;

            installerPanel = new JPanel();

            if (UiUtilities.setLookAndFeel()) {

                // Remove the __jexshow semaphore file
                File showFile = new File("__jexshow.sem");
                showFile.delete();

                startDirectory = getStartDirectory();
                // The temp directory has to exist before any Log is created, because logs are
                // written to the temp directory.
                tempDirectory = createTempDirectory(startDirectory);

                // Don't flush to the file after every write when logging
                Log.setAlwaysFlush(false);
                // Write log files to the temp directory instead of the current directory
                Log.setUseTempDirectory(true);

                // Copy any existing log files from the start directory to the temp directory
                copyLogsToTempDir(tempDirectory, startDirectory);

                log = new Log("installer");
                errorLog = new Log("errors");
                errorLog.setStatusDisplay(this);
                errorLog.setLogging(true);

                log.setStatusDisplay(this);

                if (tempDirectory != null && tempDirectory.length() > 0) {
                    // Make installer aware of our temp directory to make usage easier.
                    DataFinder.addDirectory(tempDirectory); // add to our DataFinder
                    logToInstaller("added temp dir: " + tempDirectory + " to DataFinder");

                } else {
                    DataFinder.addDirectory(startDirectory);
                    logToInstaller("added start dir: " + startDirectory + " to DataFinder");
                }

                logToInstaller("classpath " + System.getProperty("java.class.path", ""));

                locale = new LocaleTranslator(".resources");
                logToInstaller("inited LocaleTranslator");

                if (controlUrl != null) {
                    // Get properties for building other panels
                    if (configureProperties(controlUrl)) {
                        // Started properly, notify native installer from Java
                        if (startedByNativeInstaller) {
                            try {
                                FileOutputStream os = new FileOutputStream(WizardStartedFilename);
                                properties.save(os, "JExpress Wizard started");
                                os.close();
                            } catch (Throwable t) {
                                logException(this, "Unable to notify native installer that wizard started", t);
                            }
                        }
                    } else {
                        String[] messages = new String[] {
                                                "Unable to load properties for installer.",
                                                "Try restarting installer"
                                            };
                        logError(messages[0] + ' ' + controlUrl);
                        UiUtilities.note(messages);
                        copyLogsToStartDir(tempDirectory, startDirectory);
                        exit();
                    }
                } else {
                    JOptionPane.showMessageDialog(installerPanel, getLocalizedString("Usage"));
                    logError("No control url");
                    exit();
                }

                logToInstaller("Control url: " + controlUrl);

                if (appletVersion) {
                    logToInstaller("Applet version");
                } else {
                    logToInstaller("App version");
                }

                ok = true;
            }
        } catch (Throwable t) {

            // A missing class is reported straight to the user with the class name. Every other
            // failure goes to the error log and makes setup return false.
            if (t instanceof java.lang.NoClassDefFoundError) {
                UiUtilities.awtNoteError("Missing class " + t.getMessage());
            } else {
                logException(this, "Unable to instantiate", t);
            }
        }

        return ok;
    }

    /**
     * Loads settings from the control file and displays error messages if necessary.
     * <p>
     * @param controlUrl url of the control file that drives the wizard settings
     * @return true if the settings loaded properly, otherwise false
     */
    private final boolean configureProperties(String controlUrl) {

        boolean ok = false;

        logToInstaller("about to load properties");

        properties = new PropertyList();
        ok = loadPropertyList(controlUrl);
        if (ok) {
            String packageName = properties.getProperty("packageName", "");
            // A control file without a non-empty packageName counts as a failed load.
            ok = (packageName != null && packageName.length() > 0);
        }

        if (ok) {

            logToInstaller("properties loaded");

            properties.setProperty("startDirectory", startDirectory);
            properties.setProperty("tempDirectory", tempDirectory);
            // ok is always true here, so installSuccessful starts out true.
            properties.setBooleanProperty("installSuccessful", ok);

            // Set the look and feel
            setLookAndFeel(properties);

            String defaultLanguage = properties.getProperty("defaultLanguage", "english");
            if (defaultLanguage != null && defaultLanguage.length() > 0) {
                locale.setDefaultLanguage(defaultLanguage);
            }

            // Are we started by native installer?
            getNativeJvmSettings();
        }

        logToInstaller("exiting configureProperties");

        return ok;
    }

    /**
     * Configures the look and feel for the installer based on values passed in the PropertyList.
     * @param list
     */
    private final void setLookAndFeel(PropertyList list) {

		boolean ok = false;

        // customLookAndFeel specifies whether there is a custom theme pack file
        if (list.getBooleanProperty("customLookAndFeel", false)) {
	        debug("trying to set custom look and feel");
	        ok = setCustomLookAndFeel(list);
	        if (!ok) {
		        // If there's an error, fall back to another look and feel
	            list.setBooleanProperty("customLookAndFeel", false);
	        }
        }

        // metalLookAndFeel specifies whether to use the cross platform look and feel
        if (!ok && list.getBooleanProperty("metalLookAndFeel", false)) {
	        debug("trying to set metal look and feel");
	        try {
		        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                ok = true;
	        } catch (Throwable t) {
                list.setBooleanProperty("metalLookAndFeel", false);
	            logToInstaller("Unable to set metal UI");
	        }
        }

        // If not custom or metal, set native look and feel
        if (!ok) {
	        debug("using native look and feel");
            UiUtilities.setLookAndFeel();
            list.setBooleanProperty("nativeLookAndFeel", true);
        }
    }

    /**
	 * Configures a custom look and feel
	 * @param list
     * @return true if configured ok, otherwise false
	 */
    private final boolean setCustomLookAndFeel(PropertyList list) {

        boolean ok = false;

        String themePackPath = getThemePackPathname(list);
        if (themePackPath != null) {

            debug("about to configure custom UI using " + themePackPath);

            try {
                SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(themePackPath));
                UIManager.setLookAndFeel(SkinLookAndFeel.class.getName());
                ok = true;
            } catch (Throwable t) {
                logToInstaller("Unable to use custom UI");
                logToInstaller("Error: " + t);
            }
        } else {
            logToInstaller("Unable to extract themePackFile");
        }

        return ok;
    }

    /**
     *
     * @param list
     * @return pathname of extracted theme pack
     */
    String getThemePackPathname(PropertyList list) {

        String pathname = null;

        try {

            String fileName = list.getProperty("themePackFilename", "");
            debug("about to extract themePack: " + fileName);
            // The theme pack is extracted into the installer temp directory and registered for
            // deletion.
            File tempFile = new File(tempDirectory, fileName);
            // getResourceAsFile ensures that we get a file on disk
            if (getResourceAsFile(fileName, tempFile.getPath()) && tempFile.exists()) {
                pathname = tempFile.getPath();
                TempFiles.add(pathname);
                debug("successfully extracted themePack: " + pathname);

                // Copy it into the default temp directory
                String tempDir = getDefaultTempDirectory();
                if (tempDir == null) {
                    tempDir = tempDirectory;
                }
                // The copy is a new file of its own, named from TempThemePackFilename, with a
                // leading dot on Unix so it is hidden, and deleted when the installer ends. When no
                // OS temp directory exists it goes into the installer temp directory.
                String tempThemePackFilename = TempThemePackFilename;
                if (OS.isUnix()) {
                    // Use a hidden file name on Unix
                    tempThemePackFilename = Dot + tempThemePackFilename;
                }
                File incomingFile = Files.createTempFile(Paths.get(tempDir), tempThemePackFilename, null).toFile();
                incomingFile.deleteOnExit();
                try {
	                FileSystem.copyFile(pathname, incomingFile.getPath());
                    // The returned path is the copy if copying succeeded; otherwise it is the
                    // extracted file. It is null if extraction failed.
                    pathname = incomingFile.getPath();
                } catch (Exception e) {
                    // Move on
                }

            } else {
	            debug("unable to extract themePack: " + fileName);
            }

        } catch (Throwable t) {
            debug("exception while trying to get themePackFile");
            // OK if no theme pack file, use default
        }

        return pathname;
    }

    /**
     * Configures the installer settings and performs relevant logic to make sure things are set up properly
     * <p>
     * @param makeInstallerSilent whether to install silently
     * @param applicationDirectory the directory into which the application is to be installed
     * @param extraParameters additional parameters to consider for the installation
     */
    private final void configureInstaller(boolean makeInstallerSilent, String applicationDirectory, String extraParameters) {

        setTextFileExtensions();

        properties.setBooleanProperty("silentInstall", makeInstallerSilent);

        // Create the panel
        createPanel();

        // If installation info supplied on command line or in install dir, go silent
        boolean ok = properties.getBooleanProperty("silentInstall", false);
        if (ok) {
            // Check command line first
            String silentConfigFilePathname = applicationDirectory;
            if (silentConfigFilePathname == null || silentConfigFilePathname.length() <= 0) {
                // Check properties for directory if not passed on command line
                silentConfigFilePathname = properties.getProperty("applicationDirectory", "");
            }

            File silentConfigFile = new File(silentConfigFilePathname);
            if (!silentConfigFile.isDirectory() && silentConfigFile.exists()) {
                PropertyList silentFilesProperties = null;
                silentFilesProperties = getSilentInstallProperties(silentConfigFile);
                if (silentFilesProperties != null) {
                    String appDir = silentFilesProperties.getProperty("applicationDirectory");
                    if (appDir != null && appDir.length() > 0) {
                        properties.setProperty("silentConfigFilename", silentConfigFilePathname);
                        logToInstaller("silentConfigFilename " + silentConfigFilePathname);
                        silentConfigFilePathname = appDir;

                        String installType = silentFilesProperties.getProperty("installType", "");
                        if (installType != null && installType.length() > 0) {
                            properties.setProperty("installType", installType);
                            logToInstaller("installType " + installType);
                        }

                    } else {
                        // A config file that lacks applicationDirectory ends the installer,
                        // because exit() never returns.
                        ok = false;
                        logToInstaller("no application directory property in " + silentConfigFilePathname);
                        exit();
                    }

                    if (ok) {
                        // Merge the silent properties into the installer properties
                        properties.addProperties(silentFilesProperties.getProperties());
                        logToInstaller("added silent properties to installer");
                        Enumeration e = silentFilesProperties.propertyNames();
                        while (e.hasMoreElements()) {
                            String key = (String)e.nextElement();
                            String value = silentFilesProperties.getProperty(key);
                            logToInstaller("  " + key + '=' + value);
                            Thread.yield();
                        }
                    }

                } else {
                    ok = false;
                    logToInstaller("unable to read config file " + silentConfigFilePathname);
                    exit();
                }
            }

            if (ok) {
                // Use the configured application directory
                properties.setProperty("applicationDirectory", silentConfigFilePathname);
                makeInstallerSilent();
            }

        } else {
            properties.setBooleanProperty("silentInstall", ok);
        }

        if (extraParameters != null && extraParameters.length() > 0) {
            properties.setProperty("extraParameters", extraParameters);
        }
    }

    /**
     * Loads the silent install properties from the specified file.
     * @param silentConfigFile the file containing information on how to configure the install.
     * @return PropertyList loaded from the file, or null if it couldn't be opened
     */
    PropertyList getSilentInstallProperties(File silentConfigFile) {
        PropertyList list = null;
        try {
            FileInputStream is = new FileInputStream(silentConfigFile);
            if (is != null) {
                list = new PropertyList();
                list.load(is);
                is.close();
            }
        } catch (Exception e) {
            // Return what we have
        }

        return list;
    }

    /**
     * Sets the text extensions to use for the installer.
     */
    void setTextFileExtensions() {

        String textExtensions = properties.getProperty("textFileExtensions");
        if (textExtensions != null) {
            LineEndingInputFilter.setTextExtensions(textExtensions);
        }
    }

    /**
     * Creates the panel where the installer is to be installed.
     */
    void createPanel() {

        int insetSize = UiUtilities.getDefaultMargin();
        EmptyBorder insets = new EmptyBorder(insetSize, insetSize, insetSize, insetSize);

        logToInstaller("Creating panels");

        installerPanel.setLayout(new BorderLayout());

        mainPanel = new JPanel();
        GridBagControl bag = new GridBagControl(mainPanel);
        GridBagConstraints c = bag.getConstraints();
        // Fill and weights are passed only with the wizard box, so it takes the extra space while
        // the logo keeps its own size.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;

        // Place the logo relative to the wizard
        String dir = properties.getProperty("installImagePosition", "West");
        if (dir.equals("West")) {
            bag.add(createLogoPanel());
            bag.addBlankCell();
            bag.add(c, createWizardBox());

        } else if (dir.equals("North")) {
            bag.add(createLogoPanel());
            bag.addBlankRow();
            bag.add(c, createWizardBox());

        } else if (dir.equals("East")) {
            bag.add(c, createWizardBox());
            bag.addBlankCell();
            bag.add(createLogoPanel());

        } else if (dir.equals("South")) {
            bag.add(c, createWizardBox());
            bag.addBlankRow();
            bag.add(createLogoPanel());
        }

        JPanel paddingPanel = new JPanel();
        paddingPanel.setLayout(new BorderLayout());
        paddingPanel.setBorder(insets);
        paddingPanel.add(mainPanel);

        installerPanel.add(paddingPanel);
    }

    /**
	 * Creates the panel that contains all the wizard panels.
     * @return the configured Box
     */
    Box createWizardBox() {

        wizardBox = Box.createVerticalBox();
        wizardPanel = new JPanel();
        wizardPanel.setLayout(new BorderLayout());
        wizardPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        logToInstaller("Instantiating wizard panels");

        // Creates and populates the wizard panels
        installWizard = new InstallWizard(this, errorLog);
        installWizard.buildWizard();

        logToInstaller("Done instantiating and building wizard panels");

        wizardPanel.add(installWizard, BorderLayout.CENTER);

        wizardBox.add(wizardPanel);

        return wizardBox;
    }

    /**
     * Creates the image logo panel for the installer.
     * @return the configured image logo panel
     */
    JPanel createLogoPanel() {

        logoPanel = new JPanel();
        logoPanel.setLayout(new BorderLayout());

        String logoImageFilename = properties.getProperty("installImageFilename", "jexinst.jpg");
        if  (logoImageFilename == null || logoImageFilename.length() <= 0) {
            logoImageFilename = "jexinst.jpg";
        }

        // Normalize the path to work with the platform
        logoImageFilename = logoImageFilename.replace('\\', File.separatorChar).replace('/', File.separatorChar);

        File logoImageFile = new File(logoImageFilename);

        // Get the name sans path
        String logoImageFilenameSansPath = "";

        // Display the logo picture
        ImageIcon logoIcon = null;
        JLabel pictureLabel = null;

        try {
            logoImageFilenameSansPath = logoImageFile.getName();
            logoIcon = getLogoIcon(logoImageFilenameSansPath);
            pictureLabel = new JLabel(logoIcon);
        } catch (Throwable t) {
            logoIcon = null;
            logToInstaller("Error: Unable to instantiate ImageIcon with " + logoImageFilenameSansPath + ' ' + t);
            pictureLabel = new JLabel("");
        }

        logoPanel.add(pictureLabel, BorderLayout.CENTER);

        if (logoIcon != null) {
            logToInstaller("Image width is " + logoIcon.getIconWidth());
            logToInstaller("Image height is " + logoIcon.getIconHeight());

            // The struts sized to the icon keep the logo panel at least as wide and tall as the
            // image.
            logoPanel.add(Box.createHorizontalStrut(logoIcon.getIconWidth()), BorderLayout.NORTH);
            logoPanel.add(Box.createVerticalStrut(logoIcon.getIconHeight()), BorderLayout.WEST);
        }

        return UiUtilities.addDoubleBevel(logoPanel, BevelBorder.LOWERED);
    }

    /**
     * Kicks off the installation wizard process.
     */
    public void start() {

        logToInstaller("Starting wizard");
        installWizard.start();
    }

    /**
	 * Exits the installation wizard.
	 */
    public void exit() {

        logToInstaller("Exiting");

        // Close the installation wizard window
        installerPanel.setVisible(false);
        // Logs are stopped before they are copied out of the temp directory, and copied out before
        // deleteTemporaryFiles removes that directory. Changing this order loses the log files.
        // A setup that failed before the logs were made has none to stop.
        if (errorLog != null) {
            errorLog.stopLogging();
            log.stopLogging();
        }
        if (tempDirectory != null && startDirectory != null) {
            copyLogsToStartDir(tempDirectory, startDirectory);
        }
        if (installerPanel.getTopLevelAncestor() != null) {
            installerPanel.getTopLevelAncestor().setVisible(false);
        }
        deleteTemporaryFiles();
        if (isAppletVersion()) {
            File zippedFile = new File("JExpressInstaller.jar");
            zippedFile.delete();
        }
        // Shut down the JVM.
        System.exit(0);
    }

    //
    // Accessors
    //

    /**
	 * Retrieves the installer property list.
	 * @return PropertyList of installer property values
	 */
    public PropertyList getPropertyList() {
        return properties;
    }

    /**
	 * Retrieves the specified property value.
	 * @param key the key of the property
     * @return the specified property value
	 */
    public String getProperty(String key) {
        return getProperty(key, "");
    }

    /**
	 * Retrieves the specified property value.
	 * @param key the key of the property
	 * @param defaultProperty the default property to use
     * @return the specified property value
	 */
    public String getProperty(String key, String defaultProperty) {
        return properties.getProperty(key, defaultProperty);
    }

    /**
	 * Retrieves the main panel of the installer.
     * @return the main panel
	 */
    public JPanel getInstallerPanel() {
        return installerPanel;
    }

    /**
	 * Retrieves the main grid box of the installer.
     * @return the main grid
	 */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
	 * Retrieves the logo image of the installer.
     * @return the logo panel
	 */
    public JPanel getLogoPanel() {
        return logoPanel;
    }

    /**
	 * Retrieves the wizard panel.
     * @return the wizard panel
	 */
    public JPanel getWizardPanel() {
        return wizardPanel;
    }

    /**
	 * Retrieves the Box representing the wizard panel.
     * @return the wizard Box
	 */
    public Box getWizardBox() {
        return wizardBox;
    }

    /**
	 * Sets the installer to be silent.
     * @return true if the installer is installing silently
	 */
    public boolean makeInstallerSilent() {

        boolean ok = false;

        String dir = properties.getProperty("applicationDirectory");
        if (dir != null && dir.length() > 0) {
            ok = true;

            installWizard.setSilent(ok);
            properties.setBooleanProperty("silentInstall", ok);

            logToInstaller("silent installation to " + dir);
        }

        boolean silent = properties.getBooleanProperty("silentInstall", false);
        logToInstaller("silent install " + String.valueOf(silent));

        return ok;
    }

    /**
     * Loads installation settings from the control file and updates the wizard's property list.
     * @param controlUrl pathname to the control file
     * @return true if the properties loaded OK, otherwise false
     */
    private final boolean loadPropertyList(String controlUrl) {

        boolean ok = true;
        String oldApplicationDirectory = null;

        String savedStatus = getStatus();
        setStatus(getLocalizedString("LoadProperties"));

        try {

            // Load the control file
            InputStream inputStream = getFileStream("jex.control");
            if (inputStream != null) {
                try {
                    logToInstaller("got properties stream");
                    properties.load(inputStream);
                    logToInstaller("loaded properties stream");
                    inputStream.close();
                } catch (Throwable t) {
                    logError("Error loading control url");
                    logToInstaller(t);
                    ok = false;
                }

            } else {
               logError("Unable to load control url");
               ok = false;
            }

            properties.setProperty("controlUrl", controlUrl);
            if (oldApplicationDirectory != null) {
                properties.setProperty("oldApplicationDirectory", oldApplicationDirectory);
            }

        } catch (Exception e) {
            logException(this, "Unable to load property list", e);
            ok = false;
        }

        // The previous status text is restored whether or not loading succeeded.
        setStatus(savedStatus);

        return ok;
    }

    /**
     * Saves the installation settings to the control file
     * @return true if the settings save OK, otherwise false
     */
    public boolean savePropertyList() {

        boolean ok = false;
        try {
            // This writes to jex.control in the working directory.
            FileOutputStream os = new FileOutputStream("jex.control");
            properties.save(os, "JExpress Installation Properties");
            os.close();
            ok = true;
        } catch (Throwable t) {
            logException(this, "Unable to save options to jex.control", t);
        }
        return ok;
    }

    /**
     * Gets the logo icon for the installer.
     * @param logoImageFilenameSansPath
     * @return the logo icon
     */
    private final ImageIcon getLogoIcon(String logoImageFilenameSansPath) {

        ImageIcon logoIcon = null;

        File tempFile = new File(tempDirectory, logoImageFilenameSansPath);
        // getResourceAsFile ensures that we get a file on disk
        if (getResourceAsFile(logoImageFilenameSansPath, tempFile.getPath())) {
            logoIcon = new ImageIcon(tempFile.getPath());
        } else {
            URL url = getClass().getResource(logoImageFilenameSansPath);
            logoIcon = new ImageIcon(url);
        }

        // Both the extracted path and the bare name are registered for deletion, whichever source
        // was used.
        TempFiles.add(tempFile.getPath()); // Delete file on exit
        TempFiles.add(logoImageFilenameSansPath);

        return logoIcon;
    }

    /**
     * Returns true if a password is required for the installation.
     * @return true if a password is required for the installation, otherwise false
     */
    public boolean passwordRequired() {
        boolean required = false;
        // Any non-empty digest means a password is needed.
        if (getProperty("installPasswordDigest", "").length() > 0) {
            required = true;
        }
        return required;
    }

    /**
     * Returns true if the property with the specified name has any length.
     * @param filename the name of the property to check
     * @return true if the specified property has length, otherwise false
     */
    public boolean fileSpecified(String filename) {
        boolean has = false;
        if (getProperty(filename, "").length() > 0) {
            has = true;
        }
        return has;
    }

    /**
     * Returns true if the multipleFileGroups property is true
     * @return true if the multipleFileGroups property is true
     */
    public boolean multipleFileGroups() {
        // new Boolean(String) is true only for "true", ignoring case, so an unset property gives
        // false.
        return new Boolean(getProperty("multipleFileGroups")).booleanValue();
    }

    /**
     * Returns the singleInstallType property, true if it isn't set
     * @return the singleInstallType property, true if it isn't set
     */
    public boolean singleInstallType() {
        Boolean b;
        String s = getProperty("singleInstallType", "");
        if (s != null && s.length() > 0) {
	        b = new Boolean(s);
        } else {
	        // An unset property defaults to true here. The two methods below default to false.
	        b = new Boolean("true");
        }
        return b.booleanValue();
    }

    /**
     * Returns the multipleInstallTypes property, false if it isn't set
     * @return the multipleInstallTypes property, false if it isn't set
     */
    public boolean multipleInstallTypes() {
        Boolean b;
        String s = getProperty("multipleInstallTypes", "");
        if (s != null && s.length() > 0) {
	        b = new Boolean(s);
        } else {
	        b = new Boolean("false");
        }
        return b.booleanValue();
    }

    /**
     * Returns the multipleComponents property, false if it isn't set
     * @return the multipleComponents property, false if it isn't set
     */
    public boolean multipleComponents() {
        Boolean b;
        String s = getProperty("multipleComponents", "");
        if (s != null && s.length() > 0) {
	        b = new Boolean(s);
        } else {
	        b = new Boolean("false");
        }
        return b.booleanValue();
    }

    /**
     * Returns true if the isServlet property is true
     * @return true if the isServlet property is true
     */
    public boolean isServlet() {
        return new Boolean(getProperty("isServlet")).booleanValue();
    }

    /**
     * Returns the level of functionality of the wizard that created the installer
     * @return the level of functionality of the wizard that created the installer
     */
    public String installerCreatedBy() {

        String installerCreatedBy = "JExpress Basic Wizard";

        // The creator code is the text between the last "(**" and the last "**)". For "built (** 2
        // **)" it is "2", which gives "JExpress Builder". Any other code keeps the Basic default.
        String creatorComment = installer.getProperty("packageCreated", "");
        if (creatorComment != null) {
            if (creatorComment.lastIndexOf("(**") != -1 && creatorComment.lastIndexOf("**)") != -1) {
                int from = creatorComment.lastIndexOf("(**");
                int to = creatorComment.lastIndexOf("**)");
                if (creatorComment.length() > from + "(**".length() && creatorComment.length() > to) {
                    String creatorNum = creatorComment.substring(from + "(**".length(), to).trim();

                    if (creatorNum != null) {
                        if (creatorNum.equals(String.valueOf(1))) {
                            installerCreatedBy = "JExpress Basic Wizard";
                        } else if (creatorNum.equals(String.valueOf(2))) {
                            installerCreatedBy = "JExpress Builder";
                        } else if (creatorNum.equals(String.valueOf(3))) {
                            installerCreatedBy = "JExpress Developer";
                        }
                    }
                }
            }
        }

        // The custom class name set for the trial build is what marks an unlicensed copy.
        if (trialCopy()) {
            installerCreatedBy += " (Unlicensed Copy)";
        }

        logToInstaller("installer created with: " + installerCreatedBy);

        return installerCreatedBy;
    }

    /**
     * Extracts the resource to a file so native libraries work OK
     * @param resource the name of the resource to extract
     * @return true if the specified resource was get OK as a file
     */
    public boolean getResourceAsFile(String resource) {
        return getResourceAsFile(resource, null);
    }

    /**
     * Extract the resource to a file so native libraries work OK
     * @param resource the name of the resource to extract
     * @param filename the name to give the file
     * @return true if the specified resource was get OK as a file
     */
    public boolean getResourceAsFile(String resource, String filename) {
        boolean ok = false;
        try {
            FileSystem.setHostUrl(controlUrl);
            logToInstaller("setting host url: " + controlUrl);

            ok = FileSystem.getResourceAsFile(resource, filename);
            if (ok) {
                logToInstaller("gotResourceAsFile " + resource + " in " + filename);
            } else {
                logToInstaller("unable to getResourceAsFile " + resource + " in " + filename);
            }

        } catch (Throwable t) {
            logToInstaller(t);
        }

        return ok;
    }

    /**
     * Gets the specified file
     * @param filename the name of the file
     * @return true if file was retrieved OK
     */
    public boolean getFile(String filename) {
        boolean ok = false;

        String savedStatus = getStatus();
        // The status shows the file being loaded until the call finishes.
        setStatus(getLocalizedString("Loading") + ' ' + filename + "...");

        try {
            FileSystem.setHostUrl(controlUrl);
            ok = FileSystem.getFile(filename);

        } catch (Throwable t) {

            logException(this, "Unable to get file", t);
        }

        // On failure the "Loading ..." status is left showing.
        if (ok) {
            setStatus(savedStatus);
        }

        return ok;
    }

    /**
     * Gets the specified file from the specified InputStream
     * @param filename the name of the file
     * @param is InputStream containing the file
     * @return true if file was retrieved OK
     */
    public boolean getFile(String filename, InputStream is) {
        boolean ok = false;

        if (is != null) {

            String savedStatus = getStatus();
            setStatus(getLocalizedString("Loading") + ' ' + filename + "...");

            try {
                FileSystem.setHostUrl(controlUrl);
                ok = FileSystem.getFile(filename, is);
            } catch (Throwable t) {
                logException(this, "Unable to get " + filename + " from inputStream", t);
            }

            if (ok) {
                setStatus(savedStatus);

            } else {
                String error = "Unable to load " + filename;
                logToInstaller(error);
                logError(error);

                // We failed to get the file so delete it
                File bogus = new File(filename);
                try {
                    bogus.delete();
                } catch (Exception e) {
                    // OK
                }
            }

        } else {
            // A null stream is rejected before any status change.
            throw new NullPointerException();
        }

        return ok;
    }

    /**
     * Gets the specified file stream
     * @param pathname the name of the file
     * @return the InputStream for the specified file if successful, otherwise null
     * @throws Exception
     */
    public InputStream getFileStream(String pathname) throws Exception {

        InputStream is = null;

        String savedStatus = getStatus();
        setStatus(getLocalizedString("GettingStream") + ' ' + pathname + "...");

        // Exceptions from FileSystem propagate, and the status is then left at "GettingStream".
        FileSystem.setHostUrl(controlUrl);
        is = FileSystem.getFileStream(pathname);

        setStatus(savedStatus);

        logToInstaller("getFileStream: success: " + (is != null ? true : false));

        return is;
    }

    /**
     * Gets the URL for the specified resource
     * @param resourceUrl the name of the resource
     * @return URL for the specified resource
     */
    public URL getResource(String resourceUrl) {
        return FileSystem.getResource(resourceUrl);
    }

    /**
     * Gets the InputStream for the specified resource
     * @param resourceUrl the name of the resource
     * @return the InputStream for the specified resource
     */
    public InputStream getResourceAsStream(String resourceUrl) {
        return FileSystem.getResourceAsStream(resourceUrl);
    }

    /**
     * Copies the Swing library to the JRE lib directory when running on Java 1.1 or earlier.
     */
    public void copySwing() {

        try {

            String swingJarFileName = "swingall.jar";
            File jarFile;

            File swingJarDirectory = new File(JRE.getJavaHome(), "lib");

            String version = System.getProperty("java.version");
            // Swing is copied only on 1.0 and 1.1 JVMs, and only when a class path entry ends with
            // swingall.jar.
            if (version.startsWith("1.1") || version.startsWith("1.0")) {

                String classPath = System.getProperty("java.class.path", "");
                Enumeration paths = new PathEnumeration(classPath);

                jarFile = new File(swingJarFileName);
                boolean found = false;
                while (paths.hasMoreElements() && !found) {
                    String path = (String)paths.nextElement();
                    found = path.endsWith("swingall.jar");
                    if (found) {
                        swingJarFileName = path;
                    }
                    Thread.yield();
                }

                if (found) {

                    jarFile = new File(swingJarFileName);

                    if (jarFile.exists()) {

                        logToInstaller("about to copy swingall.jar (JVM version " + version + ')');

                        try {
                            if (swingJarDirectory.isDirectory()) {
                                copySwingToDir(jarFile, swingJarDirectory);
                            }
                        } catch (Throwable t) {
                            // Fall back to the application directory
                            String path = properties.getProperty("applicationDirectory");
                            if (path != null) {
                                swingJarDirectory = new File(path);
                                if (swingJarDirectory.isDirectory()) {
                                    copySwingToDir(jarFile, swingJarDirectory);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Throwable t) {
            logException(this, "Unable to copy Swing", t);
        }
    }

    /**
     * Copies the Swing jar to the specified directory
     * <p>
     * @param jarFile
     * @param swingJarDirectory
     * @throws Exception
     */
    void copySwingToDir(File jarFile, File swingJarDirectory) throws Exception {

        File destinationFile = new File(swingJarDirectory, jarFile.getName());

        // Nothing is copied when source and destination resolve to the same file. An existing
        // destination is renamed to swingall.bak first.
        if (!theSameFile(jarFile, destinationFile)) {

            if (destinationFile.exists()) {
                File oldFile = new File(swingJarDirectory, "swingall.bak");
                destinationFile.renameTo(oldFile);
            }
            FileSystem.copyFile(jarFile, swingJarDirectory);

            JRE.setSwingPath(destinationFile.getPath());
        }
    }

    /**
     * Returns whether the installer is running as an applet
     * @return true if the installer is running as an applet, otherwise false
     */
    public boolean isAppletVersion() {
        return appletVersion;
    }

    /**
     * Sets the overall status of the installer
     * @param name the name to use as the status
     */
    public void setStatus(String name) {
        if (status != null) {
            UiUtilities.update(status, name);
        }
        logToInstaller(name);
    }

    /**
     * Gets the current status from the installer
     * @return the current status of the installer
     */
    public String getStatus() {
        String status_ = "";
        if (status != null) {
            status_ = status.getText();
        }
        return status_;
    }

    /**
     * Returns the position opposite that specified
     * @param position the position to check
     * @return the position opposite that specified
     */
    String oppositeBorder(String position) {
        String result = null;
        if (position.equalsIgnoreCase("North")) {
            result = "South";
        } else if (position.equalsIgnoreCase("South")) {
            result = "North";
        } else if (position.equalsIgnoreCase("East")) {
            result = "West";
        } else {
            result = "East";
        }
        return result;
    }

    /**
     * Retrieves and tweaks the user classpath to work on all platforms
     * @return the user classpath
     */
    public String getUserClasspath() {
        // ':' and ';' both become the platform path separator and either slash becomes the file
        // separator; '|' is turned into ':' only afterwards, so it can carry a literal colon. On
        // Windows "C|/lib/a.jar;lib/b.jar" becomes "C:\lib\a.jar;lib\b.jar"; on Unix it becomes
        // "C:/lib/a.jar:lib/b.jar".
        return getProperty("installUserClasspath", "").replace(':', File.pathSeparatorChar)
                .replace(';', File.pathSeparatorChar).replace('\\', File.separatorChar)
                .replace('/', File.separatorChar).replace('|', ':');
    }

    /**
     * Returns true if the user is installing from a web site
     * @return true if the user is installing from a web site
     */
    public boolean installingFromWeb() {

        boolean fromWeb = false;

        // The prefix check is case-sensitive and covers only http: and https:. A null controlUrl
        // throws.
        if (controlUrl.startsWith("http:") || controlUrl.startsWith("https:")) {
            fromWeb = true;
        }

        return fromWeb;
    }

    /**
     * The logs send their status to this object, and these callbacks discard it.
     */
    public void displayText(String status) {
	    // Not interested
    }

    public void displayProgress(int progress) {
	    // Not interested
    }

    /**
     * Extracts the specified file
     *
     * @param filename
     * @return true if the file extraction was successful, otherwise false
     */
    public boolean extractFile(String filename) {

        boolean ok = false;

        // A file already at the TempFiles location is reused without being extracted again.
        File file = TempFiles.getFile(filename);
        ok = file.exists();
        if (!ok) {
            logToInstaller(filename + " does not already exist. Trying to get resource");
            ok = getResourceAsFile(filename, file.getPath());
        }

        return ok;
    }

    /**
     * Returns whether the install button should be shown
     * @return true if the install button should be shown
     */
    public boolean showInstallButton() {
        // The wizard's answer is cached, so before the wizard exists this returns the last value,
        // which starts out as true.
        if (installWizard != null) {
            showInstallNowButton = installWizard.showInstallButton();
        }
        return showInstallNowButton;
    }

    public void logToInstaller(String aString) {
        if (log != null) {
            log.write(aString);
            // Each write is flushed here because setup turns off automatic flushing.
            log.flush();
        }
        debug(aString);
    }

    public void logToInstaller(Throwable e) {
        if (e != null) {
            if (log != null) {
                log.write(e);
                log.flush();
            }
            debug(e);
        }
    }

    public void logException(Object source, String message, Throwable t) {
        // The throwable goes to the error log. The message is added only when it is non-null.
        if (errorLog != null) {
            errorLog.write(t);
            errorLog.flush();
        }
        if (message != null) {
            logError(message);
        }
    }

    void getNativeJvmSettings() {
        // Just the presence of native.properties in the working directory marks a native start,
        // even if reading it fails. configureWinRegistry defaults to true.
        if (new File("native.properties").exists()) {

            startedByNativeInstaller = true;

            try {
                PropertyList list = new PropertyList();
                FileInputStream is = new FileInputStream("native.properties");
                if (is != null) {
                    list.load(is);
                    is.close();

                    String path = list.getProperty("nativeJvmHomeDir", "").replace('/', File.separatorChar);

                    properties.setProperty("nativeJvmHomeDir", path);
                    properties.setBooleanProperty("nativeJvmInstalled", list.getBooleanProperty("nativeJvmInstalled", false));
                    properties.setBooleanProperty("nativeJvmInstalledInTemp", list.getBooleanProperty("nativeJvmInstalledInTemp", false));
                    properties.setBooleanProperty("configureWinRegistry", list.getBooleanProperty("configureWinRegistry", true));

                    String tmpString = properties.getProperty("predefinedJvmInstallDir", "");
                    tmpString = tmpString.replace('/', File.separatorChar);
                }
            } catch (Exception e) {
                // OK
            }
        }
    }

    /**
     * Moves the log files from the temp directory to the start directory,
     * or to the home directory if the start directory is write protected
     * @param tempDirectory
     * @param startDirectory
     */
    void copyLogsToStartDir(String tempDirectory, String startDirectory) {

        if (tempDirectory != null && tempDirectory.length() > 0 && !startDirectory.equals(tempDirectory)) {

            // First, see if run directory is write protected and log files should go to home dir
            if (isDirWriteProtected(startDirectory)) {
                String home = System.getProperty("user.home", "");
                if (home.length() > 0 && !isDirWriteProtected(home)) {
                    startDirectory = home;
                }
            }

            File startDir = new File(startDirectory);
            File tempDir = new File(tempDirectory);

            // Log files are moved, not copied: each one is deleted from the temp directory after a
            // successful copy. jinstall.log is never moved. Only a failure on errors.log is shown
            // to the user; other failures are silently skipped.
            String[] files = tempDir.list();
            for (int i = 0; i < files.length; ++i) {

                String filename = files[i];
                if (filename.endsWith(".log") && !filename.equals("jinstall.log")) {

                    File file = new File(tempDir, filename);
                    File newFile = new File(startDir, filename);

                    try {
                        FileSystem.copyFile(file, newFile);
                        file.delete();
                    } catch (Throwable t) {
                        if (filename.equalsIgnoreCase("errors.log")) {
                            UiUtilities.note(
                                new String[] {
                                        getLocalizedString("UnableToSaveLogs"),
                                        getLocalizedString("UseWritableDrive")
                                    },
                                getLocalizedString("Ok")
                            );
                        }
                    }

                    Thread.yield();
                }
            }
        }
    }

    /**
     * Copies all the log files from the start directory to the temp directory
     * @param tempDirectory
     * @param startDirectory
     */
    void copyLogsToTempDir(String tempDirectory, String startDirectory) {

        if (tempDirectory != null && tempDirectory.length() > 0 && !startDirectory.equals(tempDirectory)) {

            File startDir = new File(startDirectory);
            File tempDir = new File(tempDirectory);

            // These are copies, so the originals stay in the start directory. copyLogsToStartDir
            // later overwrites them with the files of the same name from this run.
            String[] files = startDir.list();
            for (int i = 0; i < files.length; ++i) {

                String filename = files[i];
                if (filename.endsWith(".log") && !filename.equals("jinstall.log")) {

                    File file = new File(startDir, filename);
                    File newFile = new File(tempDir, filename);

                    try {
                        FileSystem.copyFile(file, newFile);

                    } catch (Throwable t) {
                        logException(this, "Unable to copy log files", t);
                    }

                    Thread.yield();
                }
            }
        }
    }

    /**
     * Checks to see if we can write to the specified directory
     * @param dir the directory to check
     * @return true if the directory is write protected
     */
    boolean isDirWriteProtected(String dir) {

        // Any failure to create, write or see the probe file counts as write protected. The probe
        // file is deleted afterwards.
        boolean ok = true;

        File testFile = new File(dir, "__jextest.zos");

        try {
            FileOutputStream fos = new FileOutputStream(testFile.getPath());
            PrintWriter pw = new PrintWriter(fos);
            pw.println("ok");
            pw.close();
            fos.close();
            ok = testFile.exists() ? false : true;
            testFile.delete();

        } catch (Throwable t) {
            ok = true;
            logException(this, dir + " is write protected?", t);
        }

        return ok;
    }

    /**
     * Gets the directory from which to run the installer.
     * <p>
     * @return the directory which to run the installer
     */
    String getStartDirectory() {

        String startDir = System.getProperty("user.dir", ".");

        String fileName = "startdir.txt";
        File testFile = new File(fileName);
        // The first line of startdir.txt overrides user.dir. An empty first line, a missing line
        // or a read error leaves user.dir in place.
        if (testFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(testFile));
                startDir = br.readLine();
                br.close();
                if (startDir == null || startDir.length() <= 0) {
                    startDir = System.getProperty("user.dir", ".");
                }
            } catch (Throwable t) {
                // Default to user.dir
            }
        }

        return startDir;
    }

    /**
     * Gets the temporary directory to use during the installation
     * @return the temporary directory to use
     */
    public String getTempDirectory() {
        // Callers never receive null: an unset value becomes and stays "".
        if (tempDirectory == null) {
		   tempDirectory = "";
        }
        return tempDirectory;
    }

    /**
     * Creates the temporary directory to use with the installer
     * @param startDir
     * @return the path of the newly created directory if successful, otherwise the current directory
     */
    private final String createTempDirectory(String startDir) {

        String userDir = System.getProperty("user.dir", ".");
        String tmpdir = null;
        String createdTempDir = userDir;

        // Only create a separate temp directory when running from the start directory
        if (userDir.equals(startDir)) {

            // First, try the default temp directory for the host OS
            tmpdir = getDefaultTempDirectory();
            if (tmpdir != null) {
                tmpdir = createTempSubdirectory(tmpdir);
            }

            // Use home as second choice
            if (tmpdir == null) {
                tmpdir = createTempSubdirectory(System.getProperty("user.home"));
            }

            // Use JVM's home directory if still no luck
            if (tmpdir == null) {
                tmpdir = createTempSubdirectory(System.getProperty("java.home"));
            }

            // Fall back to the current directory if it is writable
            if (tmpdir == null) {

                File f = new File(userDir, "___testjex.txt");
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(0);
                    fos.close();

                    tmpdir = userDir;
                    f.delete();

                } catch (Throwable t) {
                    // Nothing to do, serious error
                }
            }

            // Only a directory other than the working directory is registered for deletion. The
            // working directory is returned even when no candidate was writable.
            if (tmpdir != null && !tmpdir.equals(userDir)) {
                createdTempDir = tmpdir;
                TempFiles.add(tmpdir);
            }
        }

        TempFiles.setDefaultDirectory(createdTempDir);

        return createdTempDir;
    }

    /**
     * Figures out the right temp directory for the host's OS
     * @return the default temporary directory per the host's operating system
     */
    String getDefaultTempDirectory() {

        String tmpdir = null;

        // On Unix the first existing of /tmp, /temp, /usr/tmp and /usr/temp is chosen. On Windows
        // it is user.home\temp, then user.home\tmp. Other systems get null. Only existence is
        // checked, not whether the directory can be written.
        if (OS.isUnix()) {
            tmpdir = "/tmp";
            if (!directoryOk(tmpdir)) {
                tmpdir = "/temp";
            }
            if (!directoryOk(tmpdir)) {
                tmpdir = "/usr/tmp";
            }
            if (!directoryOk(tmpdir)) {
                tmpdir = "/usr/temp";
            }
            if (!directoryOk(tmpdir)) {
                tmpdir = null;
            }

        } else if (OS.isWindows()) {

            File homeTempDirectory = new File(System.getProperty("user.home"), "temp");
            // The temp directory must already exist; it is not created here.
            if (directoryOk(homeTempDirectory)) {
                tmpdir = homeTempDirectory.getPath();
            } else {
                homeTempDirectory = new File(System.getProperty("user.home"), "tmp");
                if (directoryOk(homeTempDirectory)) {
                    tmpdir = homeTempDirectory.getPath();
                } else {
                    tmpdir = null;
                }
            }

        }

        return tmpdir;
    }

    /**
     * Checks to see if the directory specified by the pathname can be used during the installation
     * @param pathname
     * @return true if the directory specified by the pathname can be used during the installation
     */
    boolean directoryOk(String pathname) {

        boolean ok = false;

        // A null or empty pathname is never acceptable.
        if (pathname != null && pathname.length() > 0) {
            File testTempDirectory = new File(pathname);
            ok = directoryOk(testTempDirectory);
        }

        return ok;
    }

    /**
     * Checks to see if the specified directory can be used during the installation
     * @param testTempDirectory
     * @return true if the specified directory can be used during the installation
     */
    boolean directoryOk(File testTempDirectory) {
        boolean ok;
        if (testTempDirectory.exists() && testTempDirectory.isDirectory()) {
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Creates a temporary subdirectory in the given parentDirectory
     * @param parentDirectory the parent directory in which to create the subdirectory
     * @return the path to the newly created subdirectory
     */
    String createTempSubdirectory(String parentDirectory) {

        String dir = null;
        boolean ok = false;

        if (parentDirectory != null) {

            // This tries tmpjex1 through tmpjex49, so it gives up with null after 49 names.
            // File.delete removes only an empty leftover directory; a non-empty one keeps its name
            // and the loop moves on to the next number.
            for (int i = 1; !ok && i < 50; ++i) {

                File testTemp = new File(parentDirectory, "tmpjex" + String.valueOf(i));

                // Remove any left over temp dir from a previous run
                testTemp.delete();
                if (testTemp.exists()) {

                    // Delete a leftover temp theme pack file and try again
                    File deletableThemeFile = new File(TempThemePackFilename);
                    if (deletableThemeFile.exists()) {
                        deletableThemeFile.delete();
                        testTemp.delete();
                    }
                }

                if (!testTemp.exists()) {
                    boolean success = testTemp.mkdir();
                    if (success) {
                        ok = true;
                        // This flag makes deleteTemporaryFiles remove the directory on exit. It is
                        // set only when mkdir succeeded here.
                        createdTempDir = true;
                        try {
                            // The canonical path is preferred, so later equality checks against
                            // the start directory compare resolved paths. If that fails, the plain
                            // path is kept.
                            dir = testTemp.getCanonicalPath();
                        } catch (Throwable t) {
                            dir = testTemp.getPath();
                        }
                    }
                }

                Thread.yield();
            }
        }

        return dir;
    }

    void deleteTemporaryFiles() {

        // Get rid of the archived folder
        if (createdTempDir) {
            JarFile.addUnarchiveToTempFiles(tempDirectory);
        }

        // First, get rid of temp files to include archived folder
        TempFiles.delete();

        // Then get rid of the temp dir that the above empties
        if (createdTempDir) {
            File file = new File(tempDirectory);
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Returns true if the installer was created with a demo copy of JExpress.
     * <p>
     * @return true if the installer was created with a demo copy of JExpress
     */
    private final boolean trialCopy() {

        boolean trialCopy = false;

        String className = getProperty("customBeforeInstallWizardPanelClass", "");
        if (className.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass")) {
            trialCopy = true;
        }

        return trialCopy;
    }

    /**
     * Tests whether two files are the same by comparing their canonical paths
     * @param file1
     * @param file2
     * @return true if files have the same canonical path
     */
    boolean theSameFile(File file1, File file2) {
        boolean ok = false;
        try {
            // Both files must exist. Otherwise the result is false and the Swing jar gets copied.
            if (file1.exists() && file2.exists()) {
                String file1Canon = file1.getCanonicalPath();
                String file2Canon = file2.getCanonicalPath();
                if (file1Canon.equals(file2Canon)) {
                    ok = true;
                }
            }
        } catch (Throwable t) {
            // Assume false and copy the Swing file
            logToInstaller(t);
        }

        return ok;
    }

    /**
     * Sets the background color to the given color
     * @param color
     */
    public void setBackgroundColor(Color color) {
        // The panels and the wizard must already exist; this is called only after createPanel.
        UiUtilities.setBackgroundColor(installerPanel, color);
        UiUtilities.setBackgroundColor(mainPanel, color);
        UiUtilities.setBackgroundColor(wizardPanel, color);
        UiUtilities.setBackgroundColor(wizardBox, color);

        installWizard.setCustomBackgroundColor(color);
    }

    void debug(String aString) {
	    // Debug output goes to the installer log and appears only when debugging is on.
	    if (debugging) {
		    log.write("debug: " + aString);
		    log.flush();
	    }
    }

    void debug(Throwable e) {
	    if (debugging) {
		    if (e != null) {
			    log.write(e);
			    log.flush();
		    }
	    }
    }

    void debugShowStream(InputStream is) {

	    if (debugging) {

		    // This consumes the stream, so it cannot be read again afterwards.
		    if (is != null) {
			    try {
		            BufferedReader br = new BufferedReader(new InputStreamReader(is));

		            String line = br.readLine();
		            while (line != null) {
			            logToInstaller("  stream line " + line);
			            line = br.readLine();
			            Thread.yield();
		            }
			    } catch (Exception e) {
				    logToInstaller("debugShowStream exception: " + e);
			    }
			}
	    }
    }

    void logError(String s) {
        if (errorLog != null) {
            // Only the error log receives this, and it is not flushed here.
            errorLog.write("Error: " + s);
        }
	    debug(s);
    }

    public LocaleTranslator getCurrentLocale() {
        return locale;
    }

    public String getLocalizedString(String resourceKey) {
        return locale.getString(resourceKey);
    }

    /**
	 * Retrieves the current language. (ex. english, french, spanish, etc...)
	 */
    public String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * Initialize fields used by this class.
     */
    private final void initializeFields() {

        // These must be set before setup runs, because setup and its helpers read them.
        Quote = "\"";
        Dot = ".";
        WizardStartedFilename = "__jexwizard.sem";
        TempThemePackFilename = "__tempThemePack.dat";

        debugging = false;
        appletVersion = false;
        statusEnabled = false;
        startedByNativeInstaller = false;
        log = null;
        errorLog = null;
        tempDirectory = null;
        startDirectory = null;

        showInstallNowButton = true;
        createdTempDir = false;
    }

    public JExpressInstaller(String controlUrl, boolean appletVersion, boolean silentInstall, String pathname, String extraParameters) {
        initializeFields();
        // If setup fails, the installer exits immediately.
        if (setup(controlUrl, appletVersion)) {
            configureInstaller(silentInstall, pathname, extraParameters);
        } else {
            exit();
        }
    }

    public JExpressInstaller(String controlUrl) {
        initializeFields();
        if (setup(controlUrl, false)) {
            // This form builds the panel without the silent-install and extra-parameter handling.
            createPanel();
        } else {
            exit();
        }
    }
}
