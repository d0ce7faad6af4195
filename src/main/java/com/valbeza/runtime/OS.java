/*
 * Classifies the host platform by lowercasing the os.name system property and testing it for
 * substrings, reading the property again on every call instead of caching it. The 2000 and XP
 * tests also look at the Windows directory from WindowsDirs. The family tests decide whether
 * system path and environment queries go to UnixCommands or WindowsCommands. Small helpers pause
 * or yield the current thread and grow an argument array.
 */
package com.valbeza.runtime;

public class OS
{
    private static final String OsName = "os.name";
    /**
     * Matches only a name that begins with "win", such as "windows xp"; a name that merely
     * contains it elsewhere does not count.
     */
    public static boolean isWindows() {
        boolean retval = false;

        String os = System.getProperty(OsName).toLowerCase();

        if (os.startsWith("win")) {
            retval = true;
        }

        return retval;
    }

    /**
     * Needs both "2000" in the name and "winnt" in the Windows directory. Both tests use index >
     * 0, so a match at the very first character does not count; "windows 2000" finds "2000" at 8,
     * and "c:\winnt" finds "winnt" at 3.
     */
    public static boolean isWindows2000() {
        boolean retval = false;

        String os = System.getProperty(OsName).toLowerCase();
        
        if (isWindows()) {
            String windir = null;
            // The Windows directory is fetched only when the name mentions 2000, so other Windows
            // hosts skip that lookup.
            if (os.indexOf("2000") > 0) {
                windir = WindowsDirs.getWindowsDirectory().toLowerCase();
            }

            if (windir != null) {
                if (windir.indexOf("winnt") > 0) {
                    retval = true;
                }
            }
        }
        return retval;
    }

    public static boolean isWindowsNT() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        // "windows nt" yields index 8, so it passes; a name starting with "nt" would not.
        if (isWindows() && os.indexOf("nt") > 0) {
            retval = true;
        }
        return retval;
    }

    /**
     * True for any Windows name holding "xp" after its first character. A name holding "2000" is
     * also true when the Windows directory contains "windows", e.g. "c:\windows" finds it at 3,
     * which separates it from a "winnt" layout.
     */
    public static boolean isWindowsXP() {
        boolean retval = false;

        String os = System.getProperty(OsName).toLowerCase();
        
        if (isWindows()) {
            String windir = null;
            if (os.indexOf("xp") > 0) {
                retval = true;
            }
            else if (os.indexOf("2000") > 0) {
                windir = WindowsDirs.getWindowsDirectory().toLowerCase();
            }

            if (windir != null) {
                if (windir.indexOf("windows") > 0) {
                    retval = true;
                }
            }
        }
        return retval;
    }

    public static boolean isWindows98() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (isWindows() && os.indexOf("98") > 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isWindows95() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (isWindows() && os.indexOf("95") > 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isUnix() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        // Unix is any name containing "unix" or any of the listed families, so Linux, AIX, HP-UX,
        // IRIX (through isHpUnix), Solaris, MPE/iX and Mac OS X all count.
        if (os.indexOf("unix") >= 0 || isLinux() || isAix() ||
            isHpUnix() || isSolaris() || isMpeUnix() || isMacOsX())
        {
            retval = true;
        }
        return retval;
    }

    public static boolean isLinux() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("linux") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isAix() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("aix") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isHpUnix() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("hp-ux") >= 0 ||
            os.indexOf("hpux") >= 0 || os.indexOf("irix") >= 0)
        {
            retval = true;
        }
        return retval;
    }

    public static boolean isSolaris() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("solaris") >= 0 || os.indexOf("sunos") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isMacOsX() {
        String os = System.getProperty(OsName).toLowerCase();
        String macversion = System.getProperty("mrj.version");
        boolean retval = false;
        // A non-null mrj.version property is enough on its own, whatever os.name says.
        if (macversion != null || os.indexOf("mac os x") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isMac() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        // "mac os x" also contains "mac os", so this is true on Mac OS X as well.
        if (os.indexOf("mac os") >= 0 || os.indexOf("macos") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isOs2() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("os/2") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isNetware() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("netware") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static boolean isMpeUnix() {
        String os = System.getProperty(OsName).toLowerCase();
        boolean retval = false;
        if (os.indexOf("mpe/ix") >= 0) {
            retval = true;
        }
        return retval;
    }

    public static void sleep(long sleepTimeInMsec) {
        try {
            // Any interruption or other throwable is swallowed, so the sleep may end early without
            // the caller knowing.
            Thread.sleep(sleepTimeInMsec);
        }
        catch (Throwable e) {
        }
    }

    public static void yield() {
        Thread.yield();
    }

    /**
     * Returns the system path. This is os specific.
     */
    public static String getSystemPath() {
        String path = null;

        // Unix is tested first, and a platform that is neither Unix nor Windows leaves the result
        // null; callers must handle null.
        if (isUnix()) {
            path = UnixCommands.getSystemPath();
        }
        else if (isWindows()) {
            path = WindowsCommands.getSystemPath();
        }

        return path;
    }

    /**
     * Gets all the environment variables as an array of entries.
     */
    public static String[] getEnvironment() {
        String[] env = null;

        // Returns null, like getSystemPath, when the platform is neither Unix nor Windows.
        if (isUnix()) {
            env = UnixCommands.getEnvironment();
        }
        else if (isWindows()) {
            env = WindowsCommands.getEnvironment();
        }

        return env;
    }

    public static String[] addArg(String[] cmdarray, String arg) {
        // Builds a new array one slot longer and puts arg last; cmdarray itself is not changed, so
        // callers must use the returned array.
        String[] retval = new String[cmdarray.length+1];
        System.arraycopy(cmdarray, 0, retval, 0, cmdarray.length);
        retval[cmdarray.length] = arg;

        return retval;
    }
}
