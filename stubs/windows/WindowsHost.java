package windows;

import java.awt.GraphicsEnvironment;

/**
 * Stand-in for starting the installer on Windows, on a machine that is not Windows: runs the main
 * class named first with the other arguments, under the os.name given with -Dos.name (for example
 * "Windows XP"). The JDK's own process and font code reads os.name once and needs the name of
 * this host, so it is set up under "Linux" before the given name is put back.
 */
public class WindowsHost {

    public static void main(String[] args) throws Exception {
        String windowsName = System.getProperty("os.name");
        System.setProperty("os.name", "Linux");
        Class.forName("java.lang.ProcessImpl");
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        System.setProperty("os.name", windowsName);

        String[] mainArgs = new String[args.length - 1];
        System.arraycopy(args, 1, mainArgs, 0, mainArgs.length);
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) mainArgs);
    }
}
