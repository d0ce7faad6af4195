package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.net.URL;

import javax.swing.JApplet;

/**
 * An applet front-end to the JExpress installer. The wizard runs in the applet's own pane, with
 * the control file named by the "control" parameter relative to the page.
 */
public class JExpressInstallerApplet extends JApplet implements JExpressConstants {

  JExpressInstaller installer;

  public void init() {
    try {
      String controlUrl = new URL(getDocumentBase(), getParameter("control")).toString();
      installer = new JExpressInstaller(controlUrl);

      Container cont = getContentPane();
      cont.setLayout(new BorderLayout());
      cont.add(installer.getInstallerPanel(), BorderLayout.CENTER);
      validate();

      // Start the installation
      installer.start();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
