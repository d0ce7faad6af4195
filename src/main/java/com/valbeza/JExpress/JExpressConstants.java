/*
 * Shared constants for the installer, loader, updater and uninstaller: directory and file names,
 * property-list keys, command-line flags, uninstall and update script keywords, edition codes and
 * path variables. As interface fields they are implicitly public, static and final, so a class
 * such as CopyPlatformFiles implements the interface and uses the names unqualified. Nothing here
 * holds state. The string, int and boolean values are compile-time constants that get inlined into
 * the classes using them, so changing a value means rebuilding those classes too.
 */
package com.valbeza.JExpress;

public interface JExpressConstants {

  /** These specify various files and directories we use */
  final static String LoaderDirectory = "JExpressLoader";
  final static String InstallerDirectory = "JExpressInstaller";
  final static String UpdaterDirectory = "JExpressUpdater";
  final static String UninstallerDirectory = "JExpressUninstaller";
  /**
   * CopyPlatformFiles appends to a file named uninstall inside this directory under the
   * application directory, so renaming it moves where uninstall entries are recorded.
   */
  final static String UserJExpressDirectory = "JExpress";
  final static String BaseDirectory = "JExpressBase";
  final static String UpdatesDirectory = "updates";
  /**
   * CopyPlatformFiles resolves this name against the applicationDirectory property and then looks
   * inside it for platform subfolders, the Windows one being WindowsDirectory below.
   */
  final static String PlatformsDirectory = "platforms";
  final static String JavaDirectory = "PureJava";
  final static String WindowsDirectory = "Windows";
  final static String StandaloneDirectory = "Standalone";
  final static String WebDirectory = "Web";
  final static String TempDirectory = "temp";
  final static String UserInstallerDirectory = "install";
  final static String UpdateManifestDirectory = "JEX-INF";

  final static String BuildPackage = "com.valbeza.JExpress.Build";
  final static String InstallerPackage = "com.valbeza.JExpress.Installer";
  final static String LoaderPackage = "com.valbeza.JExpress.Loader";
  final static String UpdaterPackage = "com.valbeza.JExpress.Updater";
  final static String UninstallerPackage = "com.valbeza.JExpress.Uninstaller";

  final static String SkinLFPackage = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";

  final static String ClassFileExtension = "class";
  final static String HtmlFileExtension = "html";
  final static String WindowsIconExtension = "ico";
  final static String MacOsXIconExtension = "icns";
  final static String KdePngIconExtension = "png";
  final static String KdeXpmIconExtension = "xpm";
  final static String JarFileExtension = "jar";
  final static String ZipFileExtension = "zip";
  /**
   * A two-part extension, so splitting a file name at its last dot yields gz rather than this
   * value.
   */
  final static String GzipFileExtension = "tar.gz";
  final static String BatchFileExtension = "bat";

  final static String JarFileSuffix = "Jex";

  final static String InstallOptionsFilename = "jex.control";
  final static String PlatformOptionsFilename = "platform.properties";
  final static String DefaultOptionsFilename = "jex.developer";
  final static String DefaultProjectFilename = "default";

  final static String DefaultJpegUpdaterImage = "jexupd.jpg";
  final static String DefaultGifUpdaterImage = "jexupd.gif";
  final static String DefaultUpdaterIcon = "jexupd";
  final static String DefaultJpegInstallerImage = "jexinst.jpg";
  final static String DefaultGifInstallerImage = "jexinst.gif";

  final static String RawLoaderFilename = "load.class";
  final static String CustomLoaderPrefix = "load";
  final static String StandalonePureJavaPrefix = "install";

  final static String RegistrationFilename = "JExpressRegistration.class";
  final static String SystemChangesFilename = "changes.txt";
  final static String VersionFilename = "version.txt";
  final static String UserUpdatePropertiesFilename = "update.control";
  final static String NativeStartDirFilename = "startdir.txt";
  final static String NativePropertiesFilename = "native.properties";

  final static String JExpressJpegLogoFilename = "jexlogo.jpg";
  final static String JExpressGifLogoFilename = "jexlogo.gif";
  final static String StartWinAppFilename = "JavaApp.exe";
  final static String TestJvmFilename = "TestJvm.class";
  final static String TestJvmResultsFilename = "jvmGood.txt";
  final static String AutoRunInfFilename = "AUTORUN.INF";
  final static String NativeInstallerLog = "jinstall.log";
  final static String UpdateManifestFilename = "JEX-MANIFEST.MF";
  final static String MacInstallerCommandFilename = "jinstall.command";
  final static String GzipListFilename = "gzipList.txt";

  /** These are the keys used in the properties list. */
  final static String Classpath = "classpath";
  final static String FilesList = "filesList";
  final static String SingleFileGroup = "singleFileGroup";
  final static String CustomLookAndFeel = "customLookAndFeel";
  final static String NativeLookAndFeel = "nativeLookAndFeel";
  final static String MetalLookAndFeel = "metalLookAndFeel";
  final static String ThemePackFilename = "themePackFilename";
  final static String TellUserHowToStart = "tellUserHowToStart";
  /**
   * Two keys split the chosen native platforms by whether a JVM is bundled with them.
   */
  final static String SelectedNativePlatformsWithJvm = "selectedNativePlatformsWithJvm";
  final static String SelectedNativePlatformsNoJvm = "selectedNativePlatformsNoJvm";
  final static String CurrentProjectFilename = "currentProjectFilename";
  final static String DefaultBrowser = "browser";
  final static String DefaultLookAndFeel = "lookAndFeel";
  final static String DefaultThemePack = "themePack";
  final static String DefaultUseTooltips = "useTooltips";
  final static String DefaultTempDirectory = "tempDirectory";

  // Script key and menu prefix for updates
  final static String UpdateScriptName = "update";
  /**
   * The trailing space is part of the value, so "Update " + "Help" gives "Update Help" with no
   * further separator needed.
   */
  final static String UpdateMenuPrefix = "Update ";

  final static String StartAppProgramName = "programName";
  final static String StartAppExecutable = "execFilename";
  final static String StartAppArguments = "args";
  final static String StartAppWorkingDirectory = "workingDir";
  final static String StartAppStartDir = "startDir";
  /**
   * Each value is a marker name followed by a long run of spaces, and those spaces belong to the
   * string, so its length is far greater than the visible name and any comparison or output
   * includes them.
   */
  final static String StartAppPropertiesFilename = "QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                                                             ";
  final static String StartAppPropertiesAltDir = "QzyQzyStartAppPropertiesAltDir                                                                                                                                                                                                                                                                               ";

  /** provides a default classpath format */
  final static String StandardUserClasspath = ". ";
  /**
   * Neither default is empty: the classpath is a dot followed by a space and the extra JVM
   * parameters are a single space, so code that tests for an empty string will not treat them as
   * unset.
   */
  final static String StandardJvmExtraParameters = " ";

  final static String BasePathPlaceHolder = "[...]";

  final static String LocalBuildProperty = "localBuildDirectory";

  /**
   * The three accepted values of one JVM search setting, from searching everywhere, to the path
   * only, to no search.
   */
  final static String SearchEverywhereForJvm = "all";
  final static String SearchPathForJvm = "path";
  final static String SearchNowhereForJvm = "no";

  final static String InstallerMainClass = "JExpressInstaller.class";
  final static String JExpressLoaderClassName = "JExpressLoader";
  final static String JExpressInstallerClassName = "com.valbeza.JExpress.Installer.JExpressInstaller";
  final static String JExpressUpdaterClassName = "com.valbeza.JExpress.Updater.JUpdate";
  final static String JExpressUninstallerClassName = "com.valbeza.JExpress.Uninstaller.JUninstall";
  final static String JExpressTrialCopyClassName = "com.valbeza.JExpress.Installer.JExpressCustomClass";

  final static String LoaderPrefixControl = "control";
  /**
   * Single-letter flags carry no leading dash, unlike the word arguments below such as -pack and
   * -basedir, which include it in the value.
   */
  final static String SilentInstallFlag = "q";
  final static String AppletFlag = "a";
  final static String ExtraParametersFlag = "p";
  final static String ThemePackArgument = "-pack";
  final static String VersionArgument = "-version";
  final static String BasePathArgument = "-basedir";
  final static String BuildDirArgument = "-buildir";

  final static String SkinPLAF = "SkinLF";
  final static String ModernThemePack = "modernthemepack.zip";

  /**
   * This describes the filename of the keystore database file.
   */
  final static String KeystoreDbFilename = "identitydb.obj";

  /**
   * These are strings saved in the compiled classes so that we can patch
   * (edit) the installer and control file. Note that these entries <i>must</i>
   * be long enough to accomodate the longest possible values we're replacing
   * with. Otherwise we risk corrupting installers.
   */
  final static String InstallerUrlPatchableString = "QzInstallerFileListUrl                                                                     .";
  /**
   * All three patchable strings share the same layout, a marker name padded with spaces and ended
   * by a period, so their full width stays part of the value.
   */
  final static String ControlUrlPatchableString = "QzControlUrl                                                                               .";
  final static String ZipSkipPatchableString = "QzZipSkip                                                                                  .";

  /* These are key words for the uninstall script and the update scripts */
  final static String DelManifestCommand = "delmanifest";
  final static String DelTreeCommand = "deltree";
  final static String DelDirIfEmptyCommand = "deldirifempty";
  /**
   * CopyPlatformFiles writes this keyword, a tab and the canonical path of the copied file as one
   * appended line of the uninstall script, for example delfile, tab, then the full path.
   */
  final static String DelFileCommand = "delfile";
  final static String RenFileCommand = "renfile";
  final static String CopyFileCommand = "copyfile";
  final static String OverwriteFileCommand = "overwritefile";
  final static String TitleCommand = "title";
  /**
   * These keywords are lower-case single words, so a script line's first field must match one
   * exactly for the command to be recognised.
   */
  final static String InstallDirCommand = "installdir";

  /* These are the names of different versions of JExpress.
  Notice they are not internationalized. */
  final static String JExpressBasicWizardProgram = "JExpress Basic Wizard";
  final static String JExpressBuilderProgram = "JExpress Builder";
  final static String JExpressDeveloperProgram = "JExpress Developer";

  /* Codes for different versions of JExpress. */
  final static int BasicEdition = 1;
  final static int BuilderEdition = 2;
  final static int DeveloperEdition = 3;

  /**
   * An opening and a closing delimiter that form a matching pair meant to bracket a piece of text.
   */
  final static String EditionStarts = "(**";
  final static String EditionEnds = "**)";

  /* If true, the loader is packed in a jar with the rest of the files,
     and it extracts itself to build the installer or update jar file.
     If false, the loader is a stand-alone file, not in a jar file. */
  final static boolean LoaderIsInPackage = false;

  /* Variables we may use in paths we save in the properties list */
  final static String AppDirVariable = "[$AppDir]";
  final static String JavaHomeVariable = "[$JavaHomeDir]";
  final static String UserHomeVariable = "[$UserHomeDir]";
  final static String ProgFilesDirVariable = "[$ProgFilesDir]";
  /**
   * Unlike the other four, this token names a Windows-only location, so paths using it apply on
   * that platform.
   */
  final static String WindowsDirVariable = "[$WinDir]";
}
