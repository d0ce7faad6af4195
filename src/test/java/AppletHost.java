import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Plays the browser's part for the installer's applets, as no applet host is served for JDK 17:
 * AppletHost applet-class page-url [control]. The applet gets the page as its document base and
 * control as its "control" parameter, sits in a frame and is started with init(); the pages it
 * asks the browser to show are printed.
 */
public class AppletHost implements AppletStub {

    final String[] args;

    AppletHost(String[] args) {
        this.args = args;
    }

    public static void main(String[] args) throws Exception {
        Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletHost(args));
        JFrame frame = new JFrame(args[0]);
        frame.add(applet);
        frame.setSize(560, 360);
        frame.setVisible(true);
        applet.init();
        applet.start();
    }

    public String getParameter(String name) {
        return name.equals("control") && args.length > 2 ? args[2] : null;
    }

    public URL getDocumentBase() {
        try {
            return new URL(args[1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public AppletContext getAppletContext() {
        return (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletContext.class },
            (proxy, method, a) -> {
                System.out.println("browser: " + method.getName() + ' ' + (a == null ? "" : a[0]));
                return null;
            });
    }

    public boolean isActive() {
        return true;
    }

    public void appletResize(int width, int height) {
    }
}
