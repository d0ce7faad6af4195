package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The manager of the individual panels of the JExpress install wizard.
 */
public class InstallWizard extends Wizard implements JExpressConstants, InstallPropertyNames {

  // Constants

  public final static long OneSecond = 1000;
  public final static long OneMinute =  1000 * 60;
  public final static long OneHour =  1000 * 3600;
  /**
   * These products are computed in int arithmetic before widening to long. The largest, 1000 *
   * 86400 = 86,400,000, fits in an int.
   */
  public final static long OneDay =  1000 * 86400;

  // Messages displayed for "in-house development purposes only" installs

  final String TrialCopy1 = "This installer is for in-house evaluation";
  final String TrialCopy2 = " only.";
  final String TrialCopy3 = "Distribution ";
  final String TrialCopy4 = "violates the JExpress license.   ";
  final String TrialCopy5 = " ";
  final String TrialCopy6 = "Did you create this installation package?      ";

  /** Six days, in milliseconds */
  final long DefaultExpirationPeriod = (1000 * 60 * 60 * 24) * 6;

  // Variables

  JExpressInstaller installer;

  Log errorLog;

  boolean showInstallNowButton = true;
  Color backgroundColor = null;

  // Methods

  /**
   * Build the wizard panel.
   */
  public void buildWizard() {
    // Panels appear in the order they are added below, so each addPanel call fixes a page's
    // position.
    createPanel();
    installer.installerCreatedBy();

    setDefaultPreviousButtonLabel(getLocalizedString("BackButton"));
    setDefaultNextButtonLabel(getLocalizedString("NextButton"));
    setDefaultCancelButtonLabel(getLocalizedString("CancelButton"));
    setDefaultFinishedButtonLabel(getLocalizedString("FinishedButton"));

    // If it's a trial copy, make sure the user knows that this is a violation of the license agreement

    if(trialCopy()) {
      Object[] messages = new Object[] { TrialCopy1 + TrialCopy2,
                            TrialCopy3 + TrialCopy4,
                            TrialCopy5,
                            TrialCopy6
                            };
      // The silent flag is saved here and set back at the end of the trial check.
      boolean isDesignSilent = getPropertyList().getBooleanProperty(SilentInstall, false);
      getPropertyList().setBooleanProperty(SilentInstall, false);

      // Ask if this is their package

      boolean developerSaysOk = UiUtilities.ask(messages,
                     getLocalizedString("Warning"),
                     getLocalizedString("Yes"),
                     getLocalizedString("No"));

      if(developerSaysOk) {

        // Check how long since this was created

        String expireSeconds = getPropertyList().getProperty("Secs");
        long secondsAtBuild = (new Long(expireSeconds)).longValue();
        long expireTime = secondsAtBuild + DefaultExpirationPeriod;
        Date expiresAt = new Date(expireTime);
        Date now = new Date();
        // Stays true only while the current time is not after the build value plus
        // DefaultExpirationPeriod.
        developerSaysOk = now.after(expiresAt) == false;

      }
      if(!developerSaysOk) {
        UiUtilities.note("This installer may only be used for in-house evaluation for 5 days after it's created.");
        installer.exit();
      }

      getPropertyList().setBooleanProperty(SilentInstall, isDesignSilent);
      installer.logToInstaller("restored silent install to: " + getPropertyList().getBooleanProperty(SilentInstall, false));
    }

    // If the user selected a password, request it from the user

    if(installer.passwordRequired()) {
      // The password panel comes before everything else, including the custom before-install
      // panels.
      WizardPanel wizPanel = new PasswordPanel(getPropertyList(), errorLog);
      addPanel(wizPanel);
    }

    // Allow the developer to initiate other tasks

    addCustomWizardPanel(errorLog, CustomBeforeInstallWizardPanelClass);

    // Show the notices panels

    WizardPanel wizPanel = new NoticesPanel(getPropertyList(), errorLog);
    addPanel(wizPanel);
    addCustomWizardPanel(errorLog, CustomAfterWelcomeWizardPanelClass);

    // Add the license acceptance panel

    if(installer.fileSpecified(InstallLicenseFilename)) {
      WizardPanel licensePanel = new LicensePanel(getPropertyList(), errorLog);
      addPanel(licensePanel);
    }
    addCustomWizardPanel(errorLog, CustomAfterLicenseWizardPanelClass);

    // Create the instructional panel

    if(installer.fileSpecified(InstallReadmeFilename)) {
      wizPanel = new ReadMePanel(getPropertyList(), errorLog);
      addPanel(wizPanel);
    }
    addCustomWizardPanel(errorLog, CustomAfterReadMeWizardPanelClass);

    // If there are multiple install types, create the type selection panel

    if((installer.multipleFileGroups() || installer.multipleComponents())) {
      // A single-type panel is used only with multiple file groups and singleInstallType. Multiple
      // components alone always get the multiple-types panel.
      if(installer.multipleFileGroups() && installer.singleInstallType()) {
        // only install one of multiple file groups
        wizPanel = new InstallSingleTypePanel(getPropertyList(), errorLog);
      }
      else {
        // install all of multiple file groups
        wizPanel = new InstallMultipleTypesPanel(getPropertyList(), errorLog);
      }
      addPanel(wizPanel);

      addCustomWizardPanel(errorLog, CustomAfterMultipleInstallsWizardPanelClass);
    }

    // Create the application install directory panel(s)

    if(installer.isServlet()) {
      // Servlet installs ask for one directory per file group instead of a single application
      // directory.
      addMultipleAppDirectoryPanels(errorLog);
    }
    else {
      wizPanel = new DirectoryPanel(getPropertyList(), errorLog);
      addPanel(wizPanel);
    }
    addCustomWizardPanel(errorLog, CustomAfterDirectoryWizardPanelClass);

    // Add the JVM selection panel

    addPanel(new InstallJvmPanel(getPropertyList(), errorLog));

    // Add the installation panel.

    addPanel(new DownloadPanel(getPropertyList(), errorLog));

    // There's a panel between each file group that asks if you want to continue installing.

    if(installer.multipleFileGroups() && installer.multipleInstallTypes()) {
      // panel that asks if you want to continue installing
      wizPanel = new InstallNextTypePanel(getPropertyList(), errorLog);
      // Added after DownloadPanel, so it is reached only once the current files have been
      // installed.
      addPanel(wizPanel);
    }
    addCustomWizardPanel(errorLog, CustomAfterFilesInstalledWizardPanelClass);

    // Create the desktop menu panel

    addPanel(new SetupMenusPanel(getPropertyList(), errorLog));
    addCustomWizardPanel(errorLog, CustomAfterMenusWizardPanelClass);

    // Create the uninstaller panel
    if(!(JExpressInstaller.getInstaller().isServlet())) {
      addPanel(new UninstallPanel(getPropertyList(), errorLog));
    }

    // There's a panel for each file group that asks if you want to continue with another component.

    if(installer.multipleComponents()) {
      // panel that asks if you want to continue installing components from this package
      wizPanel = new InstallNextComponent(getPropertyList(), errorLog);
      addPanel(wizPanel);
    }
    addCustomWizardPanel(errorLog, CustomAfterInstallWizardPanelClass);

    // Create the finished panel

    addPanel(new FinalPanel(getPropertyList(), errorLog));

    // Set the background color, if any

    if(backgroundColor != null) {
      setBackgroundColor(backgroundColor);
    }

    // Runs after all panels are added. It reads only the after-directory custom property.
    setInstallButton();
  }

  public String getButtonsPosition() {
    // The property value wins; the superclass position is used only when it is absent.
    return getPropertyList().getProperty(InstallButtonsPosition, super.getButtonsPosition());
  }

  /*
   * Returns true only if this is a package that was created for in-house
   * evaluation.
   * <p>
   * This routine determines this by checking whether the custom class run
   * before the install is the JExpress trial class.
   */
  private final boolean trialCopy() {
    // The whole whitespace-separated list is tested with startsWith, so only a first entry
    // beginning with the trial class name counts.
    String customClass = installer.getProperty(CustomBeforeInstallWizardPanelClass, "");
    return customClass.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass");
  }

  /**
   * Stop the installation, if the user requests it.
   */
  public void cancel() {

    // ask if the user is sure he wants to stop the install.
    boolean stopInstall = UiUtilities.ask(new Object[] {
      getLocalizedString("IncompleteInstall"), getLocalizedString("WantToStopInstall")
      },
      getLocalizedString("Warning"),
      getLocalizedString("Yes"),
      getLocalizedString("No")
    );

    if(stopInstall) {
      JExpressInstaller.getInstaller().logToInstaller("user canceled");
      super.cancel();
      installer.exit();
    }
  }

  /**
   * Finish the installation.
   */
  public void finish() {
    // The installer is finished, so exit.
    installer.exit();
  }

  /**
   * This used by the JExpressInstallerPanel
   * to decide whether to get rid of the Install Now button.
   * @return true if the install button should be shown
   */
  public boolean showInstallButton() {
    return(showInstallNowButton);
  }

  /**
   * Determine whether to display the install button.
   */
  private final void setInstallButton() {

    // Disable the install button if the developer added custom panels after the directory panel.
    String afterCustom = installer.getProperty(CustomAfterDirectoryWizardPanelClass, "").trim();
    // A value of only whitespace is empty after trim and leaves the Install Now button shown.
    if(afterCustom != null && afterCustom.length() > 0) {
      showInstallNowButton = false;
    }
  }

  /**
   * Add a custom panel to the wizard.
   * @param errorLog A log for any errors that might occur.
   * @param propName The property listing the custom panel classes to add. All such custom panel classes must extend WizardPanel.
   */
  void addCustomWizardPanel(Log errorLog, String propName) {
    String classNames = installer.getProperty(propName, "");
    // Default delimiters are space, tab, newline, carriage return and form feed. An empty property
    // yields no tokens and adds no panels.
    StringTokenizer tok = new StringTokenizer(classNames);
    while(tok.hasMoreTokens()) {
      String className = tok.nextToken();
      if(className.length() > 0) {

        // Remove .class if it is specified, since it doesn't need to be,
        // and the .class at the end causes an error because
        // the class cannot be loaded.
        if(className.endsWith(".class")) {
          // "pkg.MyPanel.class" becomes "pkg.MyPanel", the form Class.forName accepts.
          className = className.substring(0, className.length() - ".class".length());
        }

        // If there is a custom class, load and create it.
        if(!className.equalsIgnoreCase("com.valbeza.JExpress.Installer.JExpressCustomClass")) {
          addCustomClassPanel(errorLog, className);
        }
      }
    }
  }

  /**
   * Create an instance of the custom class and add it to the wizard.
   * @param errorLog Error messages, if any, will be logged there.
   * @param className The name of the custom class to use.
   */
  void addCustomClassPanel(Log errorLog, String className) {

    // Load the class
    Class cl;
    try {
      // Throwable is caught so that linkage and static initializer errors are logged too, instead
      // of ending the wizard build.
      cl = Class.forName(className);
    }

    // Log an error if the class cannot be loaded.
    catch(Throwable t) {
      logError("Could not load custom class \"" + className + '"', t);
      return;
    }

    // Get a constructor for the custom class.
    // It needs to produce a WizardPanel.
    try {
      boolean ok = false;

      // Every public constructor is tried with (PropertyList, Log). Mismatched signatures or
      // non-WizardPanel results throw and are logged, and the first success wins. A class with
      // several constructors can therefore log errors even when it is added.
      Constructor<?>[] cons = cl.getConstructors();
      for(int i=0; i<cons.length && !ok; i++) {
        Constructor<?> con = cons[i];
        Object[] objs = new Object[] { getPropertyList(), errorLog };
        WizardPanel wizPanel = null;

        try {
          wizPanel = (WizardPanel)con.newInstance(objs);
          addPanel(wizPanel);
          ok = true;
        } catch(Throwable t) {
          logError("Error while adding panel for " + className, t);
          continue;
        }

      }
      // Reached only when no public constructor produced a WizardPanel.
      if(!ok) {
        logError("Error while instantiating constructor for custom class \"" + className + '"');
      }
    }
    catch(Throwable t) {
      logError("Could not instantiate custom class \"" + className + '"', t);
    }
  }

  /**
   * Prompt the installer for a location to write each component to.
   * This is only for web application installations.
   * @param errorLog Any error messages will be logged there.
   */
  void addMultipleAppDirectoryPanels(Log errorLog) {

    // prompt for and install the target directory for each file group
    FileGroupsListEditor editor = new FileGroupsListEditor(new ListEditor());
    editor.fromString(getPropertyList().getProperty(FileGroupsTypes, ""));
    Enumeration<?> fileGroups = editor.getItems().elements();

    // For each selectable file group, create a panel to ask for the install directory
    while(fileGroups.hasMoreElements()) {
      // Items from FileGroupsListEditor are cast to FileGroup, so any other item type throws
      // ClassCastException.
      FileGroup fileGroup = (FileGroup)fileGroups.nextElement();
      WizardPanel wizPanel = new DirectoryPanel(
        getPropertyList(),
        errorLog,
        fileGroup.getName(),
        fileGroup.getDescription()
      );
      addPanel(wizPanel);
    }
  }

  /**
   * Get the list of install installer settings.
   * @return The list of install installer settings.
   */
  PropertyList getPropertyList() {
    return installer.getPropertyList();
  }

  /**
   * Set the background color of the wizard window to a color other than the default.
   * @param color The new background color of the wizard window
   */
  void setCustomBackgroundColor(Color color) {
    this.backgroundColor = color;
  }

  void logError(String message) {
    errorLog.write(message);
  }

  /**
   * Writes only the throwable's toString, without a stack trace.
   */
  void logError(Throwable th) {
    errorLog.write(th.toString());
  }

  void logError(String message, Throwable th) {
    errorLog.write(message);
    errorLog.write(th);
  }

  private final String getLocalizedString(String s) {
    String localized = JExpressInstaller.getInstaller().getLocalizedString(s);
    return(localized);
  }

  /**
   * Create the install wizard.
   */
  InstallWizard(JExpressInstaller installer, Log errorLog) {
    // The superclass needs the installer panel before the fields below are set.
    super(installer.getInstallerPanel());

    this.installer = installer;
    this.errorLog = errorLog;
  }

}
