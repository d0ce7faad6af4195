/*
 * Gathers the string keys under which installer settings are stored in and read from a
 * PropertyList; classes that implement the interface, such as InstallWizard, MenuUtilities and
 * JExpressInstallerApp, refer to them by bare name. The constants hold no behaviour, so changing a
 * value changes which stored setting the readers find.
 */
package com.valbeza.JExpress.Installer;

/**
 * Names of the properties used by the installer.
 */
public interface InstallPropertyNames {

  /**
   * For servlet installs MenuUtilities appends the menu name to this key, so a menu named Docs
   * reads "applicationDirectoryDocs" and copies that value back under the plain key.
   */
  String ApplicationDirectory = "applicationDirectory";
  String ApplicationDirectoryTarget = "applicationDirectoryTarget";
  String AutoupdateEveryStartup = "autoupdateEveryStartup";
  String AutoupdateNever = "autoupdateNever";
  String AutoupdateOnDemand = "autoupdateOnDemand";
  String CheckGuiRunningCommand = "checkGuiRunningCommand";
  String ConfigureWinRegistry = "configureWinRegistry";
  String ControlUrl = "controlUrl";
  /**
   * Each of these values is split on whitespace into class names; a trailing ".class" is dropped,
   * and each class needs a public constructor taking a PropertyList and Log that yields a
   * WizardPanel, otherwise the failure is only logged.
   */
  String CustomAfterDirectoryWizardPanelClass = "customAfterDirectoryWizardPanelClass";
  String CustomAfterFilesInstalledWizardPanelClass = "customAfterFilesInstalledWizardPanelClass";
  String CustomAfterInstallWizardPanelClass = "customAfterInstallWizardPanelClass";
  String CustomAfterLicenseWizardPanelClass = "customAfterLicenseWizardPanelClass";
  String CustomAfterMenusWizardPanelClass = "customAfterMenusWizardPanelClass";
  String CustomAfterMultipleInstallsWizardPanelClass = "customAfterMultipleInstallsWizardPanelClass";
  String CustomAfterReadMeWizardPanelClass = "customAfterReadMeWizardPanelClass";
  String CustomAfterWelcomeWizardPanelClass = "customAfterWelcomeWizardPanelClass";
  /**
   * A value starting with the JExpressCustomClass name makes InstallWizard treat the package as a
   * trial copy, and that class is never added as a panel.
   */
  String CustomBeforeInstallWizardPanelClass = "customBeforeInstallWizardPanelClass";
  String DefaultApplicationDirectory = "defaultApplicationDirectory";
  String InstallerDefaultLanguage = "defaultLanguage";
  String DownloadUrl = "downloadUrl";
  String ExtraParameters = "extraParameters";
  String FileGroupsFolders = "fileGroupsFolders";
  /**
   * For servlet installs each file group parsed from this value gets its own DirectoryPanel.
   */
  String FileGroupsTypes = "fileGroupsTypes";
  String InstallImageFilename = "installImageFilename";
  String InstallImagePosition = "installImagePosition";

  /**
   * When unset, InstallWizard falls back to the Wizard default position.
   */
  String InstallButtonsPosition = "installButtonsPosition";
  String InstallerExecutable = "installerExecutable";
  String InstallerExtraFiles = "installerExtraFiles";
  String InstallJvmParameters = "installJvmParameters";
  String InstallLicenseFilename = "installLicenseFilename";
  String InstallPasswordDigest = "installPasswordDigest";
  String InstallReadmeFilename = "installReadmeFilename";
  String InstallSuccessful = "installSuccessful";
  /**
   * A menu is kept when its associated install type equals this value or, with multiple file
   * groups, appears in the list parsed from SelectedInstallTypes.
   */
  String InstallType = "installType";
  String SelectedInstallTypes = "selectedInstallTypes";
  String NextInstallTypes = "nextInstallTypes";
  String SingleInstallType = "singleInstallType";
  String MultipleInstallTypes = "multipleInstallTypes";
  String MultipleComponents = "multipleComponents";
  String InstallUserClasspath = "installUserClasspath";
  String IsServlet = "isServlet";
  String JvmClasspathSwitch = "jvmClasspathSwitch";
  String JvmCommandName = "jvmCommandName";
  String JvmExtraParameters = "jvmExtraParameters";
  String JvmHomeDir = "jvmHomeDir";
  String JvmMaxVersion = "jvmMaxVersion";
  String JvmMinVersion = "jvmMinVersion";
  String JvmName = "jvmName";
  String JvmRequiredVersion = "jvmRequiredVersion";
  String JvmSelfExtractor = "jvmSelfExtractor";
  String JvmVersion = "jvmVersion";
  String LoaderClasspath = "loaderClasspath";
  String LoaderJavaCommand = "loaderJavaCommand";

  String MainClassname = "mainClassname";
  /**
   * These keys are read from each menu's own property list, and their text drops the Menu prefix,
   * so MenuIconName is "iconFilename".
   */
  String MenuCommandLineArguments = "commandLineArguments";
  String MenuExecutableFile = "executableFile";
  String MenuIconName = "iconFilename";
  String MenuAssociatedInstallType = "associatedInstallType";
  /**
   * Windows needs the long name and other systems the short name, otherwise the menu is skipped.
   */
  String MenuLongName = "longName";
  String MenuShortName = "shortName";
  String MenuUseJavaCommandPrefix = "useJavaCommandPrefix";
  String MenuUseJavaConsole = "useJavaConsole";
  String MenuUseSwing = "useSwing";
  String MenusAttributeName = "menus";
  String MultipleFileGroups = "multipleFileGroups";
  String NativeJvmHomeDir = "nativeJvmHomeDir";
  String NativeJvmInstalled = "nativeJvmInstalled";
  String NativeJvmInstalledInTemp = "nativeJvmInstalledInTemp";
  String PredefinedJvmInstallDir = "predefinedJvmInstallDir";

  String OldApplicationDirectory = "oldApplicationDirectory";

  String Author = "author";
  String PackageCopyright = "packageCopyright";
  String PackageCreated = "packageCreated";
  String PackageName = "packageName";
  String PackageVersion = "packageVersion";

  String RelativeFileMap = "relativeFileMap";
  String BasePath = "basePath";
  String SafePackageName = "safePackageName";
  String SearchForJvm = "searchForJvm";
  String SilentConfigFilename = "silentConfigFilename";
  /**
   * Read as a boolean that defaults to false; the trial-copy prompt forces it off while asking,
   * then restores it.
   */
  String SilentInstall = "silentInstall";
  String StartDirectory = "startDirectory";
  String StartGuiCommand = "startGuiCommand";
  String SystemSecurityPolicyFilename = "systemSecurityPolicyFilename";

  String TextFileExtensions = "textFileExtensions";
  String TotalBytesNeeded = "totalBytesNeeded";
  String UninstallerPathname = "uninstallerPathname";
  String UnzipExecutable = "unzipExecutable";
  String UserSecurityPolicyFilename = "userSecurityPolicyFilename";

  String WebSite = "webSite";

  String DesktopShortcuts = "desktopShortcuts";
  String AdminMenus = "adminMenus";
  String StartupScripts = "startupScripts";
}
