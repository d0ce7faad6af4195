package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Wizard step that copies at most one platform JVM file into its matching subdirectory, then
 * advances by itself. For that reason its navigation buttons are disabled.
 */
public class CopyPlatformFiles extends WizardPanel implements JExpressConstants, InstallerConstants, InstallPropertyNames {

  /** Called by CardLayout when user makes this panel visible. */
  public void setActive(boolean active) {

    if (active) {

      // Locate the platforms directory under the application directory
      String appDir = getPropertyList().getProperty("applicationDirectory");
      File parentDirectory = new File(appDir, PlatformsDirectory);

      // Get the parent directory
      String platformsDirName;
      // The canonical path resolves dot segments and links. The absolute path is the fallback when
      // that lookup fails.
      try { platformsDirName = parentDirectory.getCanonicalPath(); }
      catch (Exception e) { platformsDirName = parentDirectory.getAbsolutePath(); }

      // Windows is tried first, then Linux, then Solaris. The first platform whose JVM file and
      // subdirectory both exist wins, and later ones are not checked.
      String sourceFilename = WindowsJvm;
      String targetDirName = getTargetDir(sourceFilename, platformsDirName, WindowsDir);
      if (targetDirName == null) {
        sourceFilename = LinuxJvm;
        targetDirName = getTargetDir(sourceFilename, platformsDirName, LinuxDir);
      }
      if (targetDirName == null) {
        sourceFilename = SolarisJvm;
        targetDirName = getTargetDir(sourceFilename, platformsDirName, SolarisDir);
      }
      // When no platform matches, nothing is copied and the panel still moves on.
      if (targetDirName != null) {
        try {
          FileSystem.copyFile(sourceFilename, targetDirName);
          String directory = appDir + File.separator + UserJExpressDirectory;
          File uninstallFile = new File(directory, "uninstall");
          try {
            // Record the copied file in the uninstall script
            FileOutputStream uninstallStream = new FileOutputStream(uninstallFile.getPath(), true);
            PrintWriter pWriter = new PrintWriter(uninstallStream);
            File targetFile = new File(targetDirName, sourceFilename);
            String targetName;
            try {
              targetName = targetFile.getCanonicalPath();
            } catch (Exception e2) {
              targetName = targetFile.getAbsolutePath();
            }
            // The tab separates the command from a path that may itself contain spaces.
            pWriter.println(DelFileCommand + "\t" + targetName);
            pWriter.close();
            uninstallStream.close();
          } catch (Exception e) {
            // Ignore error
          }
        } catch (Exception e) {
          JExpressInstaller.getInstaller().logException(this, "Unable to copy " + sourceFilename + " to " + targetDirName, e);
        }
      }

      showNextPanel();
    }
  }


  /** Overriding to disallow Next button **/
  public boolean isNextButtonEnabled() {
    return false;
  }
    // End of method isNextButtonEnabled


  /** Overriding to disallow Previous button **/
  public boolean isPreviousButtonEnabled() {
    return false;
  }
    // End of method isPreviousButtonEnabled


  /** Overriding to disallow Cancel button **/
  public boolean isCancelButtonEnabled() {
    return false;
  }
    // End of method isCancelButtonEnabled


  String getTargetDir(String jvmName, String parentDirectory, String subdirectory) {

    // Returns null when the JVM file is missing, or when the platform subdirectory is absent or
    // not a directory.
    String targetDirName = null;
    // The JVM name is relative, so it is resolved against the current working directory, not the
    // application directory.
    File sourceDir = new File(jvmName);
    if (sourceDir.exists()) {
      File targetDir = new File(parentDirectory, subdirectory);
      if (targetDir.exists() && targetDir.isDirectory()) {
        try {
          targetDirName = targetDir.getCanonicalPath();
        } catch (Exception e2) {
          targetDirName = targetDir.getAbsolutePath();
        }
      }
    }
    return (targetDirName);
  }


  // Translates a label's text according to user locale
  private final String getLocalizedString(String key) {

    return (JExpressInstaller.getInstaller().getLocalizedString(key));
  }


  /** Platform subdirectories and their JVM files */
  String WindowsDir;
  String WindowsJvm;
  String LinuxDir;
  String LinuxJvm;
  String SolarisDir;
  String SolarisJvm;

  // Does initialization common to all CopyPlatformFiles constructors
  private final void initFields() {

    WindowsDir = WindowsDirectory;
    WindowsJvm = "jrewin.exe";
    LinuxDir = "Linux";
    LinuxJvm = "jrelnx.bin";
    SolarisDir = "Solaris";
    SolarisJvm = "jresol.bin";
  }
  // End of CopyPlatformFiles() fields initialization


  /**
   * CopyPlatformFiles
   * Constructor for the panel shown while platform files are copied
   **/
  public CopyPlatformFiles(PropertyList properties, Log errorLog) {

    super(properties, errorLog);
    initFields();

    int Margin = 12;   // white space around panel
    Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(emptyBorder);

    JPanel panel = new JPanel();
    GridBagControl gc = new GridBagControl(panel);

    gc.addVerticalSpace();

    JLabel configuringLabel = new JLabel(getLocalizedString("Configuring"), SwingConstants.CENTER);
    LocaleTranslator.setFont(configuringLabel, new Font("BoldFont", Font.BOLD, 12) );
    gc.addCentered( configuringLabel );
    gc.endRow();

    JLabel noticeLabel = new JLabel(getLocalizedString("CopyingPlatformFiles"), SwingConstants.CENTER);
    LocaleTranslator.setFont(noticeLabel, new Font("BoldFont", Font.BOLD, 12) );
    gc.addCentered( noticeLabel );
    gc.endRow();

    gc.addVerticalSpace();

    add(panel);

  } // end CopyPlatformFiles panel constructor

} // end class
