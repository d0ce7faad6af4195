/*
 * Builds one instance each of ten installer-related classes inside the constructor and then drops
 * them all; nothing is kept in a field or returned, so constructing the objects is all that this
 * code does.
 */
import com.valbeza.JExpress.Installer.CopyPlatformFiles;
import com.valbeza.JExpress.Installer.FinalJExpressPanel;
import com.valbeza.JExpress.Installer.JExpressCustomClass;
import com.valbeza.JExpress.Installer.JExpressInstallerApplet;
import com.valbeza.JExpress.Installer.TIPanel;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;
import com.valbeza.util.Sort;

public class JExpressInstallerEval {

  public JExpressInstallerEval() {
    // applet version
    JExpressInstallerApplet jia = new JExpressInstallerApplet();
    // Each of these eight constructors gets its own new PropertyList and a Log made from "", so
    // the objects share no settings or log with one another.
    CopyPlatformFiles copyF = new CopyPlatformFiles(new PropertyList(), new Log(""));
    CopyClassFiles copyCF = new CopyClassFiles(new PropertyList(), new Log(""));
    JExpressCustomClass jecc = new JExpressCustomClass(new PropertyList(), new Log(""));
    TIPanel tis = new TIPanel(new PropertyList(), new Log(""));
    FindBrowserName fbn = new FindBrowserName(new PropertyList(), new Log(""));
    RequestBrowserName rbn = new RequestBrowserName(new PropertyList(), new Log(""));
    FinalJExpressPanel fjp = new FinalJExpressPanel(new PropertyList(), new Log(""));
    CopyThemePack ctp = new CopyThemePack(new PropertyList(), new Log(""));
    Sort s = new Sort();
  }
}
