import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.ui.UiUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The separate class used to start the installation.
 */

public class load implements JExpressConstants, Runnable {

    /**
     * While this is false, debugLog and statusLog print nothing.
     */
    public final static boolean debugging = false;

    /**
     * Holds the single instance created by main.
     */
    static load loader;

    static Log errorLog;
    
    /**
     * Static because the static exit() must read it. It is only set in the constructor, so it is
     * still false while main parses arguments.
     */
    static boolean appletInstall;
    
    String controlUrl;

    boolean silentInstall;

    String installDirectory;
    
    String extraParameters;
    
    /**
    * This method starts the load program.
    */
    
    public static void main(String[] args)
    {        
       /* 
        The guts of this method are wrapped in a try/catch
        to determine whether Swing is available. 
        */
        try
        {
            statusLog("main started");
            
            UiUtilities.setLookAndFeel();
            
            statusLog("Swing is ok");  

            // Default control URL. Any argument that is not a switch replaces it, and the last
            // such argument wins.
            String controlUrl = "file:///jex.control                                                                         ";
            boolean appletInstall = false;
            boolean silentInstall = false;

            String installDirectory = "";
            String extraParameters = "";
            
            for (int i = 0; i < args.length; i++)
            {
                String s = args[i];

                // A lone "-" and any argument without a leading dash are taken as the control URL.
                if(s.startsWith("-") && s.length() > 1)
                {
                    String arg = s.substring(1);
             
                    // do we have a -q <target> to indicate quiet installation
                    
                    if (arg.equals("q"))
                    {
                        i++;

                        if (i < args.length) 
                        {
                            // Collects arguments up to the next -p or -a, matched
                            // case-insensitively, joined by single spaces. For example, "-q C:\My
                            // Apps" gives "C:\My Apps". If -p or -a follows -q directly,
                            // silentInstall stays false.
                            while (i < args.length && 
                                !args[i].equalsIgnoreCase("-p") && 
                                !args[i].equalsIgnoreCase("-a"))
                            {
                                silentInstall = true;
                                
                                installDirectory += args[i];
                                
                                installDirectory += ' ';
                                
                                i++;
                            }
                            
                            // let the loop process the switch that ended the directory
                            i--;
                            installDirectory = installDirectory.trim();
                        }

                        else
                        {
                            // appletInstall is still false here, so errorExit ends the JVM.
                            errorExit("Expected directory after -q");
                        }
                    }
                    
                    // do we have -p parameters to pass to the product
                    
                    else if (arg.equals("p"))
                    {
                        i++;

                        if (i < args.length) 
                        {
                            // Collects arguments up to the next -q or -a. A trailing -p with
                            // nothing after it is ignored.
                            while (i < args.length && 
                                !args[i].equalsIgnoreCase("-q") && 
                                !args[i].equalsIgnoreCase("-a"))
                            {
                                extraParameters += args[i];
                                
                                extraParameters += ' ';
                                
                                i++;
                            }
                            
                            // let the loop process the switch that ended the parameters
                            i--;
                            extraParameters = extraParameters.trim();
                        }
                    }
                    
                    // are we applet installing
                    
                    else if (arg.equals("a"))
                    {
                        appletInstall = true;
                    }
                }
                
                else
                {
                    controlUrl = s;
                }
            }

            // start the load process
            
            loader = new load(controlUrl, appletInstall, silentInstall, installDirectory,extraParameters);
        }
        
        catch (NoClassDefFoundError e)
        {
            System.out.println("\nError: You need Swing 1.1 or 1.2 in your classpath to run this program.");
            System.exit(0);
        }
    }
    
    public static boolean installingFromFiles(String urlString)
    {
        // Case-sensitive: "FILE:" URLs do not count as file installs.
        return (urlString.startsWith("file:"));
    }
    
    /**
    * Static methods for confined logging prinout
    */
    
    public static void log(String s) {
        debugLog(s);
        System.out.println(s);
    }

    /**
    * Static methods for confined exception printout
    */
    
    public static void log(Throwable e) {
        e.printStackTrace();
    }

    /**
    * Static methods for error printout and logging with a message
    */
    
    public static void log(String msg, Throwable e) {
        log(msg);
        log(e);
    }

    /**
    * Logs an error message.
    *
    * @param msg The message string to log.
    */
    
    public static void logError(String msg) {
        
        // Before the constructor runs, errorLog is null and messages are only dropped, not
        // printed.
        if(errorLog != null) {
            try {
                errorLog.write(msg);
            }   catch (Exception ignore){}
        }
    }

    /**
    * Static methods for error printout and logging to the error log
    */
    
    public static void logError(Throwable e) {
        e.printStackTrace();
        if(errorLog != null) {
            try {
                errorLog.write(e);
            }   catch (Exception ignore){}
        }
    }
    
    /**
    * Log an error with a message.
    *
    * @param msg The message string.
    * @param e The Throwable object to print stack trace of and log.
    */
    
    public static void logError(String msg, Throwable e) {
        logError(msg);
        logError(e);
    }
    
    /**
    * Builds the list of switches for the installer.
    *
    * @param controlUrl A possibly <code>null</code> specified control file.
    * @return The list of switches in a string array.
    */
    
    static String[] getInstallerArgs(String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters)
    {
        // The argument order is [-a] url [-q dir] [-p params]. For example, an applet, silent
        // install to C:\App with params "x y" gives {"-a", url, "-q", "C:\App", "-p", "x y"}. The
        // collected parameters stay one element.
        Vector v = new Vector();

        if  (appletInstall)
        {
            v.addElement("-a");
        }
        
        v.addElement(controlUrl);
        
        if (silentInstall)
        {
            v.addElement("-q");
            
            v.addElement(installDirectory);
        }
        
        // extraParameters must not be null.
        if (extraParameters.length() > 0)
        {
            v.addElement("-p");
            
            v.addElement(extraParameters);
        }

        String[] sa = new String[v.size()];
        
        v.copyInto(sa);
        
        return sa;
    }

    /**
     * Closes the error log and exits, unless this is an applet install.
     */
    
    public static void exit()
    {
        statusLog("Exiting");
               
        // close the error log
        
        if (errorLog != null) errorLog.setLogging(false);

        // An applet install leaves the JVM running.
        if (! appletInstall)
        {
            System.exit(0);
        }
    }
    
    /** 
     * Display an error dialog with the specified message text and exit the program.
     * This method is called whenever a fatal error is identified and the loader cannot
     * continue.
     * @param msg The error message.
     */
    
    public static void errorExit(String msg)
    {
        logError(msg);
        
        System.err.println(msg);

        statusLog("errorExit: " + msg);
       
        UiUtilities.noteError(msg);
        
        exit();
    }
    
    /**
    * Shows the status of the loader as it starts the main class.
    *
    * @param s The status message to log.
    */
    
    public static void statusLog(String s)
    {
        debugLog("load: " + s);
    }
    
    /**
    * If debugging is turned on, log to the standard output stream.
    * @param s The message to log, if debugging is turned on.
    */
    
    public static void debugLog(String s)
    {
        if (debugging) System.out.println(s);
    }
    
    /**
     * This run method is invoked when this class is threaded.
     * It loads and invokes the main installer class.
     */

    public void run()
    {
        try
        {       
            statusLog("run started");

            loadAndInvokeLoader(controlUrl,appletInstall, silentInstall, installDirectory, extraParameters);
            
            statusLog("JExpressLoader invoked");
        }
        
        catch (Exception e)
        {
            // Reached only for exceptions that escape loadAndInvokeLoader. Those it catches itself
            // are logged without a dialog.
            String msg = "Could not load main class " + '"' + getMainClassName() + '"';
            
            log(msg, e);
            
            errorExit(msg);
        }
    }

    /**
     * Loads the main installer class (JExpressLoader), retrieves the main() method
     * from that class, and invokes it with a string array containing a specified control file
     * and other command switches.
     * 
     * @param controlUrl A <code>null</code> allowable control file.
     */

    void loadAndInvokeLoader(String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters)
    {
        try
        {
            Class c = Class.forName(getMainClassName());

            Method[] m = c.getMethods();
            
            int i = 0;
            
            // Takes the first public method named main, inherited ones included, without checking
            // its parameters.
            for (i = 0; i < m.length; i++)
            {
                if (m[i].getName().equals("main")) 
                    break;
            }

            if (i < m.length)
            {
                Method main = m[i];

                // Wrapping the String[] in an Object[] passes it to main as one argument rather
                // than spreading it.
                Object[] args = { getInstallerArgs(controlUrl, appletInstall, silentInstall,installDirectory,extraParameters) };
                
                try
                {
                    // A null receiver requires main to be static.
                    main.invoke(null, args);
                }

                // log the exception that was thrown in the called method

                catch (InvocationTargetException e)
                {
                    // Exceptions thrown inside main are logged here and do not reach errorExit.
                    log("Exception in main class " + '"' + getMainClassName() + '"');
                    log(e.getTargetException());
                }
            }
            
            else
            {
                log("No main() method found");
            }
        }

        catch (Exception e)
        {
            log("Could not instantiate main class " + '"' + getMainClassName() + '"', e);
        }
    }
    
    String getMainClassName()       { return "JExpressLoader"; }
    
    // Was the class patched
    
    boolean isPatched(String s)
    {
        // True for any string not starting with "Qz". A null s throws.
        return (s.startsWith("Qz") != true);
    }

    /** 
     * Creates an instance of this class, and starts a new thread on it.
     *
     */
    
    public load(String controlUrl, boolean appletInstall, boolean silentInstall, String installDirectory, String extraParameters)
    {
        statusLog("instantiated");
        
        this.controlUrl = controlUrl;
        load.appletInstall = appletInstall;
        this.silentInstall = silentInstall;
        this.installDirectory = installDirectory;
        
        this.extraParameters = extraParameters;
        
        // Created before the thread starts, so logError calls from run can write to it.
        errorLog = new Log("errors");
        
        errorLog.setLogging(true);
        
        UiUtilities.setLookAndFeel();
       
        // if this was installed from files, set it to delete the temp file when done
        
        TempFiles.setCleanupEnabled(installingFromFiles(controlUrl));
            
        // load the main installer in a separate thread
        
        Thread t = new Thread(this);
        
        // The constructor returns right after starting the thread, so main ends while the
        // installer runs on that thread.
        t.start();
    }
}
