package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

/**
 * Utility routines for figuring out menu information.
 */
public class MenuUtilities implements JExpressConstants, InstallerConstants, InstallPropertyNames {

  // Variables

  /** log for logging errors */
  Log  log;

  // Methods

  /**
   * Determine whether we should create this desktop menu.
   * @param menuProps The properties for the menu we want to create. This should include values for the long and short menu names.
   * @param installerProps The installer properties. This is examined for the chosen install type.
   * @param errorLog Error messages will be logged here.
   * @return true if the menu should be created
   */
  public static boolean menuOk(PropertyList menuProps, PropertyList installerProps, Log errorLog) {
    // A menu is accepted unless one of the rules below rejects it.
    boolean isMenuOk = true;

    // Get the menu name for whatever platform we're on.
    String longMenuName = menuProps.getProperty(MenuLongName, "").trim();
    String shortMenuName = menuProps.getProperty(MenuShortName, "").trim();
    String menuName = "";
    if(OS.isWindows()) {
      // Windows needs the long name.
      if(longMenuName.length() > 0) {
        menuName = longMenuName;
      }
      else {
        isMenuOk = false;
        // The message uses the short name, which may itself be empty.
        logMessage(errorLog, shortMenuName + " does not include a long name so it won't be installed on Windows.");
      }
    }

    // On other systems, the short menu name is needed.
    else {
      if(shortMenuName.length() > 0) {
        menuName = shortMenuName;
      }
      else {
        isMenuOk = false;
        logMessage(errorLog, longMenuName + " does not include a short name so it won't be installed on this OS.");
      }
    }

    if(isMenuOk && (CustomInstaller.multipleFileGroups() || CustomInstaller.multipleComponents() || CustomInstaller.multipleDirInstall())) {

      // Screen out menus that don't belong to the install type chosen.
      String installType = installerProps.getProperty(InstallType, "").trim();
      // Get the install type with which they're associated
      String menuInstallType = menuProps.getProperty(MenuAssociatedInstallType, "").trim();
      // If either type is blank, the menu keeps its current result for non-servlet installs and is
      // rejected for servlet installs.
      if(installType.length() > 0 && menuInstallType.length() > 0) {
        // Don't include menus that don't have anything to do with the chosen install types;
        // components set up their menus one at a time, each under its own installType
        isMenuOk = installType.equals(menuInstallType)
          || CustomInstaller.multipleFileGroups() && StringConversions.toVector(installerProps.getProperty(SelectedInstallTypes, "")).contains(menuInstallType);
        if(isMenuOk) {
          // For servlet installs, copy the application directory chosen for this menu
          // to the generic application directory property.
          if(JExpressInstaller.getInstaller().isServlet()) {
            // Overwrites the shared applicationDirectory property with the per-menu key, for
            // example "applicationDirectoryDocs" for menu Docs, so later reads see this menu's
            // directory.
            String installDir = installerProps.getProperty(ApplicationDirectory + menuName);
            installerProps.setProperty(ApplicationDirectory, installDir);
          }
        }
        else {
          logMessage(errorLog, menuName + " is not associated with the install type: " + installType + ". It is associated with: " + menuInstallType);
        }
      }
      else if(JExpressInstaller.getInstaller().isServlet()) {
        // Servlet installs need both install types to pick the application directory.
        isMenuOk = false;
      }
    }
    return(isMenuOk);
  }

  /**
   * Log error messages.
   * @param errorLog The message is logged here.
   * @param message The message to log.
   */
  private final static void logMessage(Log errorLog, String message) {
    errorLog.write(message);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // Inner Classes
  ///////////////////////////////////////////////////////////////////////////////////////////////
}
