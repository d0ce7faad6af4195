package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.ui.UiUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * An application front-end to the JExpress installer.
 */
public class JExpressInstallerApp extends JFrame implements JExpressConstants, InstallPropertyNames, Runnable {

  // Variables

  String controlUrl;
  /**
   * Defaults used when no switch sets them: a normal, visible install with no directory or extra
   * parameters.
   */
  boolean appletInstall = false;
  boolean silentInstall = false;
  String installDirectory = "";
  String extraParameters = "";

  JExpressInstaller installer;

  // Events

  void JExpressInstaller_WindowClosing(WindowEvent event) {
    // If the app is closed before the install finishes, forget the installation
    installer.exit();
  }

  // Methods

  public void run() {

    // Get the window contents
    Container cont;
    // Runs on the event dispatch thread through invokeAndWait in the constructor.
    cont = getContentPane();
    cont.setLayout(new BorderLayout());

    // Create the installer; other elements of the interface rely on localized strings,
    // so the language must be set first.
    installer = new JExpressInstaller(controlUrl, appletInstall, silentInstall, installDirectory, extraParameters);

    // Put all of the components in the container
    cont.add(installer.getInstallerPanel(), BorderLayout.CENTER);

    // Set the Installer title, except for installations in these languages.
    // Localization Title for ja, ko, zh, zh_CN, zh_TW
    String language = installer.getLanguage();
    // The title is left unset for these languages. The Chinese locale constants all report the
    // language code "zh".
    if(!(language.equals(Locale.JAPANESE.getLanguage())) &&
         !(language.equals(Locale.KOREAN.getLanguage()))  &&
         !(language.equals(Locale.CHINESE.getLanguage())) &&
         !(language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) &&
         !(language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) ) {
      setTitle("Installer");
    }

    // Center the window on the screen.
    pack();
    setResizable(false);
    UiUtilities.centerOnScreen(this);

    // Check whether an installation should be performed silently.
    silentInstall = installer.getPropertyList().getBooleanProperty(SilentInstall, false);
    installer.logToInstaller("quite install " + silentInstall);

    // If it's a non-silent installation, display the wizard frame.
    if(silentInstall == false) {
      show();
    }

    // Set the window's disposition
    addWindowListener(new JExpressInstallerAppWindow(this));

    // Start the installation
    installer.start();
  }

  /**
   * Parses the arguments first, then builds and starts the installer synchronously on the event
   * thread. The constructor returns only after run() has finished.
   */
  public JExpressInstallerApp(String[] args) {
    // Parse the command line arguments
    for(int i=0; i<args.length; i++) {
      String arg = args[i];

      // If it's a standard switch argument, process it
      if(arg.startsWith("-")) { // standard arguments start with dashes
        // Only the first dash is removed, so "--a" becomes "-a" and matches nothing. Unknown
        // switches are ignored.
        String theSwitch = arg.substring(1);
        if(theSwitch.equals("a")) {
          // Note that this is an applet installation
          appletInstall = true;
        }
        else if(theSwitch.equals("q")) {
          // quiet install means don't show the panels; use defaults
          // and install location specified on the command line
          i++;
          // Arguments up to the next -p or -a (case-insensitive) are joined with single spaces.
          // "-q C:\Program Files\App -p x" gives "C:\Program Files\App". Any other argument in
          // between, even a URL, becomes part of the directory.
          if(i < args.length) {
            silentInstall = true;
            for(; i<args.length && args[i].equalsIgnoreCase("-p") == false && args[i].equalsIgnoreCase("-a") == false; i++) {
              silentInstall = true;
              installDirectory += args[i];
              installDirectory += ' ';
            }
            // let the outer loop process the switch that ended the directory
            i--;
            installDirectory = installDirectory.trim();
          }
          else{
            // require an install directory
            UiUtilities.note("Expected directory after -q");
            // -q with no following argument ends the process with status 1.
            System.exit(1);
          }
        }

        // JExpress parameters for servlets and EJBs
        else if(theSwitch.equals("p")) {
          i++;
          if(i < args.length) {
            // Collects until the next -q or -a, in the same way as -q. A trailing -p with nothing
            // after it is ignored.
            for(; i<args.length && args[i].equalsIgnoreCase("-q") == false && args[i].equalsIgnoreCase("-a") == false; i++) {
              extraParameters += args[i];
              extraParameters += ' ';
            }
            // let the outer loop process the switch that ended the parameters
            i--;
            extraParameters = extraParameters.trim();
          }
        }
      }

      // If it's not a standard argument, it should be the installer URL.
      else {
        // When there are several non-switch arguments, the last one wins.
        controlUrl = arg;
      }
    }

    // Hook into the event loop and start the run() method.
    try {
      // invokeAndWait throws an Error if called on the event thread. Exceptions thrown by run()
      // arrive wrapped in InvocationTargetException.
      SwingUtilities.invokeAndWait(this);
    } catch(Throwable e) {
      // The error log isn't set up yet.
      e.printStackTrace();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // Inner Classes
  ///////////////////////////////////////////////////////////////////////////////////////////////

  static class JExpressInstallerAppWindow extends WindowAdapter {

    final JExpressInstallerApp app;

    JExpressInstallerAppWindow(JExpressInstallerApp app) {
      this.app = app;
    }

    public void windowClosing(WindowEvent event) {
      // Reacts only to closing events of the installer frame itself.
      if(event.getSource() == app) {
        app.JExpressInstaller_WindowClosing(event);
      }
    }
  }
}
