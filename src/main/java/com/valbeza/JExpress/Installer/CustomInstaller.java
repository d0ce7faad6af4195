/*
 * Static shortcuts that let custom installer code reach the running installer: every method
 * fetches the single instance from JExpressInstaller.getInstaller() and forwards its arguments and
 * result. The class keeps no state of its own, so each call sees whatever the installer holds at
 * that moment, and that instance must already exist when any method is called.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.ui.LocaleTranslator;

import java.awt.Color;
import java.io.InputStream;

import javax.swing.JPanel;

public class CustomInstaller implements JExpressConstants, InstallPropertyNames {

  /**
   * True when servlet groups or components go into directories of their own.
   */
  public static boolean multipleDirInstall() {
    // Servlets count as a multiple-directory install whether or not there are several components;
    // the || skips the components check when the installer is a servlet.
    return JExpressInstaller.getInstaller().isServlet() || JExpressInstaller.getInstaller().multipleComponents();
  }

  public static boolean multipleFileGroups() {
    return JExpressInstaller.getInstaller().multipleFileGroups();
  }

  public static boolean multipleComponents() {
    return JExpressInstaller.getInstaller().multipleComponents();
  }

  public static boolean isAppletVersion() {
    return JExpressInstaller.getInstaller().isAppletVersion();
  }

  public static String getUserClasspath() {
    return JExpressInstaller.getInstaller().getUserClasspath();
  }

  public static JPanel getLogoPanel() {
    return JExpressInstaller.getInstaller().getLogoPanel();
  }

  public static boolean makeInstallerSilent() {
    // A false result means the installer stayed interactive, and that case is logged here, so
    // callers need not log it again.
    boolean makeInstallerSilent = JExpressInstaller.getInstaller().makeInstallerSilent();
    if (!makeInstallerSilent)
      logToInstaller("unable to change installer to silent");
    return makeInstallerSilent;

  }

  public static void setPanelsBackground(Color color) {
    JExpressInstaller.getInstaller().setBackgroundColor(color);
  }

  public static boolean getResourceAsFile(String resourceName) {
    return JExpressInstaller.getInstaller().getResourceAsFile(resourceName);
  }

  public static boolean getResourceAsFile(String resourceName, String targetName) {
    return JExpressInstaller.getInstaller().getResourceAsFile(resourceName, targetName);
  }

  public static InputStream getResourceAsStream(String resourceName) {
    return JExpressInstaller.getInstaller().getResourceAsStream(resourceName);
  }

  public static boolean extractFile(String filename) {
    return JExpressInstaller.getInstaller().extractFile(filename);
  }

  public static void logToInstaller(String message) {
    JExpressInstaller.getInstaller().logToInstaller(message);
  }

  public static void logException(String message, Throwable exception) {
    // Passes null where panels pass themselves as the source, so these entries carry no
    // originating panel.
    JExpressInstaller.getInstaller().logException(null, message, exception);
  }

  public static String getStartDirectory() {
    return JExpressInstaller.getInstaller().getStartDirectory();
  }

  public static String getTempDirectory() {
    return JExpressInstaller.getInstaller().getTempDirectory();
  }

  public static LocaleTranslator getCurrentLocale() {
    return JExpressInstaller.getInstaller().getCurrentLocale();
  }

  public static String getLanguage() {
    return JExpressInstaller.getInstaller().getLanguage();
  }

  public static String getLocalizedString(String key) {
    return JExpressInstaller.getInstaller().getLocalizedString(key);
  }

}
