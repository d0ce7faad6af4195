/*
 * Installs and removes Windows services by running an invoker executable with a verb and
 * arguments, and only on Windows NT, 2000 or XP. The invoker is located in the temp directory,
 * extracted there through LangUtilities.getResourceAsFile if absent, and cached in a static field
 * shared by every instance, so each WindowsServices created per call reuses it. An install counts
 * as done only when the registry then shows the service's Application parameter.
 */
package com.valbeza.runtime;

import com.valbeza.io.TempFiles;
import com.valbeza.lang.LangUtilities;

import java.io.File;
import java.util.Arrays;

public class WindowsServices implements WindowsConstants {

    public boolean installService(String serviceName, String displayName, String application, boolean automatic) {
        boolean ret = false;
        if (supportsWindowServices()) {
            // The last invoker argument is the word "automatic" or "manual".
            String startAutomatically = "manual";
            if (automatic) {
                startAutomatically = "automatic";
            }
            String[] invokeCommand = new String[]{getInvokerFilename(), "install", serviceName, displayName, application, startAutomatically};
            try {
                WindowsUtils.runCommand(invokeCommand);
                // For service "Foo", this reads the Application value under
                // HKEY_LOCAL_MACHINE\System\CurrentControlSet\Services\Foo\Parameters. A null or
                // empty result leaves false even though the command ran.
                String s = WindowsRegistry.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\" + serviceName + "\\Parameters", "Application");
                if (s != null && s.length() > 0) {
                    ret = true;
                }
            } catch (Throwable t) {
                WindowsUtils.rememberError("Unable to register service" + Arrays.toString(invokeCommand), t);
            }
        }
        return (ret);
    }

    public boolean removeService(String serviceName) {
        boolean ret = false;
        if (supportsWindowServices()) {
            String[] invokeCommand = new String[]{getInvokerFilename(), "remove", serviceName};
            try {
                WindowsUtils.runCommand(invokeCommand);
                ret = true;
            } catch (Throwable t) {
                WindowsUtils.rememberError("Unable to remove service" + Arrays.toString(invokeCommand), t);
            }
        }
        return (ret);
    }

    private final String getInvokerFilename() {
        // Stays empty when services are unsupported or no invoker is found; running it then fails.
        String invokerFilename = "";
        if (supportsWindowServices() && getInvokerProgram() != null) {
            if (invokerProgram == null) {
                getInvokerProgram();
            }
            // The canonical path is preferred; if resolving it throws, the absolute path is used
            // instead.
            try {
                invokerFilename = invokerProgram.getCanonicalPath();
            } catch (Throwable t) {
                invokerFilename = invokerProgram.getAbsolutePath();
            }
        }
        return (invokerFilename);
    }

    /**
     * Only a non-null result is cached, so after a failed lookup each later call searches again.
     */
    File getInvokerProgram() {
        if (OS.isWindows() && invokerProgram == null) {
            invokerProgram = getCommandFile();
        }
        return (invokerProgram);
    }

    private final File getCommandFile() {
        File serviceCommandFile = null;
        File originalServiceCommandFile = TempFiles.getFile("invoker.exe");
        // Extraction happens only when no file is already at the temp path; one already there is
        // used as it is.
        if (originalServiceCommandFile != null && !originalServiceCommandFile.exists()) {
            LangUtilities.getResourceAsFile(originalServiceCommandFile.getPath());
        }
        // Returns null when the file is still missing after the extraction attempt.
        if (originalServiceCommandFile != null && originalServiceCommandFile.exists()) {
            serviceCommandFile = originalServiceCommandFile;
        }
        return (serviceCommandFile);
    }

    /**
     * Any other Windows version, or any other OS, makes install and remove return false without
     * running anything.
     */
    private final boolean supportsWindowServices() {
        boolean ret = false;
        if (OS.isWindowsNT() || OS.isWindows2000() || OS.isWindowsXP()) {
            ret = true;
        }
        return (ret);
    }

    private static File invokerProgram = null;
}
