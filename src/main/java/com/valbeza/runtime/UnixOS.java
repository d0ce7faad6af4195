/*
 * Gives callers one object for creating and deleting launch scripts and menu entries, looking up
 * the search path, changing permissions and making links. Menu work is delegated to a static
 * UnixMenus and command work to the static UnixCommands, and init hands both the same Log. Because
 * unixMenus is static, each constructor replaces it for every UnixOS instance, and the instance
 * methods need some constructor to have run first. Errors recorded by the menu code, or by chmod
 * below, go to LangUtilities and are read back through the static error methods.
 */
package com.valbeza.runtime;

import com.valbeza.io.Log;

public class UnixOS {

    public final static String UnixOsLogFilename = "unixcmds";

    /**
     * Shared by all instances and set by the latest constructor; null until a constructor runs.
     */
    private static UnixMenus unixMenus;

    //--------------------------------------------------------------------------------------------

    public UnixOS() {
        super();

        // The default constructor opens a log under the same file name that UnixCommands uses on
        // its own.
        init(new Log(UnixOsLogFilename));
    }

    public UnixOS(Log log) {
        super();

        init(log);
    }

    /**
     * These pass through UnixMenus to LangUtilities, so they reflect errors recorded by the menu
     * code and by chmod in this class.
     */
    public static boolean isError() {
        return UnixMenus.isError();
    }

    public static java.lang.Throwable getLastException() {
        return UnixMenus.getLastException();
    }

    public static String getLastError() {
        return UnixMenus.getLastError();
    }

    public static void clearError() {
        UnixMenus.clearError();
    }

    public void setLaunchDirName(String dirName) {
        // Affects every UnixOS and UnixMenus instance, since the launch directory is held in a
        // static field.
        unixMenus.setLaunchDirName(dirName);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                String execName, String args, String iconFilename) {
        // Uses the native-program defaults of UnixMenus, which picks menu trees by which ones
        // exist.
        unixMenus.addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase, execName, args, iconFilename);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename) {
        // The Java flags and prefix are passed through unchanged; UnixMenus still chooses menu
        // trees by which ones exist.
        unixMenus.addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                                  java, console, swing,
                                  execPrefix, execName, args, iconFilename);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename,
                                boolean addToKdeMenu, boolean addToGnomeMenu) {
        unixMenus.addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                                  java, console, swing,
                                  execPrefix, execName, args, iconFilename,
                                  addToKdeMenu, addToGnomeMenu);
    }

    public void addLaunchScript(String groupName, String runDir,
                                String menuItemName, String menuItemFilenameBase,
                                boolean java, boolean console, boolean swing,
                                String execPrefix, String execName, String args, String iconFilename,
                                boolean addToKdeMenu, boolean addToGnomeMenu, String preCmd) {
        // The fullest form: the caller picks the menu trees and may supply text for the script to
        // echo before running.
        unixMenus.addLaunchScript(groupName, runDir, menuItemName, menuItemFilenameBase,
                                  java, console, swing,
                                  execPrefix, execName, args, iconFilename,
                                  addToKdeMenu, addToGnomeMenu, preCmd);
    }

    public void deleteLaunchScript(String launchFilename) {
        unixMenus.deleteLaunchScript(launchFilename);
    }

    public void deleteLaunchScript(String launchFilename,
                                   String menuItemGroupName, String menuItemName) {
        unixMenus.deleteLaunchScript(launchFilename, menuItemGroupName, menuItemName);
    }

    public boolean createKdeMenu(String groupName,
                                 String menuItemName, String menuItemFilenameBase,
                                 String command, String iconFilename) {
        return unixMenus.createKdeMenu(groupName, menuItemName, menuItemFilenameBase, command, iconFilename);
    }

    public void deleteKdeMenu(String groupName, String filename) {
        unixMenus.deleteKdeMenu(groupName, filename);
    }

    public String getKdeMenuName(String groupName,
                                 String menuItemName, String menuItemFilenameBase) {
        return unixMenus.getKdeMenuName(groupName, menuItemName, menuItemFilenameBase);
    }

    public String getKdeMenuDir() {
        return unixMenus.getKdeMenuDir();
    }

    public boolean createGnomeMenu(String groupName, String menuItemName, String menuItemFilenameBase, String command, String iconFilename) {
        return unixMenus.createGnomeMenu(groupName, menuItemName, menuItemFilenameBase, command, iconFilename);
    }

    public void deleteGnomeMenu(String groupName, String menuItemName) {
        unixMenus.deleteGnomeMenu(groupName, menuItemName);
    }

    public String getGnomeMenuDir() {
        return unixMenus.getGnomeMenuDir();
    }

    /**
     * A static call that does not depend on unixMenus; UnixCommands uses the log passed in init,
     * or its own lazily created one.
     */
    public String getSystemPath() {
        return UnixCommands.getSystemPath();
    }

    public void chmod(String mode, String filename) {

        // UnixCommands.chmod only logs failures, so a false result is turned here into a
        // remembered error that isError and getLastError can see.
        if (!UnixCommands.chmod(mode, filename)) {
            unixMenus.rememberError(new StringBuffer("Unable to change the permissions on ").append(filename).toString());
        }
    }

    public void ln(String sourceFilename, String destFilename) {

        // Link failures are only logged by UnixCommands and are not recorded as errors here.
        UnixCommands.ln(sourceFilename, destFilename);
    }

    public void symbolicallyLinkFile(String sourceFilename, String destFilename) {
        UnixCommands.symbolicallyLinkFile(sourceFilename, destFilename);
    }

    //--------------------------------------------------------------------------------------------

    private final void init(Log log) {
        // Both helpers get the same Log, so menu and command messages go to one place;
        // UnixCommands keeps it for all later static calls too.
        unixMenus = new UnixMenus(log);
        UnixCommands.setLog(log);
    }

}
