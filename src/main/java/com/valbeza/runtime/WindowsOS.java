/*
 * Gives callers one object for Windows desktop integration: Start menu, startup and desktop
 * shortcuts, command building, paths and directories, services, registry values and error
 * reporting. Every method forwards its arguments to a helper and returns that helper's result
 * unchanged. Menu, startup, desktop, executable and argument calls go through one WindowsMenus
 * held per instance, service calls build a new WindowsServices each time, and the rest call static
 * methods. Failures from the registry query and import and from the service calls are recorded
 * through WindowsUtils.rememberError and can be read back through the static error methods at the
 * end.
 */
package com.valbeza.runtime;

public class WindowsOS {

    /**
     * One WindowsMenus is created with each WindowsOS and serves all shortcut, startup, executable
     * and argument calls made on that instance.
     */
    private WindowsMenus winMenus = new WindowsMenus();

    /**
     * The addMenuItem overloads differ only in which of the classpath flags, showConsole and
     * userName they pass on; each returns the delegate's boolean as is.
     */
    public boolean addMenuItem(String menuItemPath, String showName, String currentDirectory, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addMenuItem(menuItemPath, showName, currentDirectory, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addMenuItem(String menuItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addMenuItem(menuItemPath, showName, currentDirectory, absoluteClasspath, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addMenuItem(String menuItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addMenuItem(menuItemPath, showName, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    /**
     * userName names the user the item is for; the shorter overloads give "currentUser".
     */
    public boolean addMenuItem(String menuItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex, String userName) {
        return (winMenus.addMenuItem(menuItemPath, showName, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex, userName));
    }

    public boolean deleteMenuItem(String menuItemPath, String showName) {
        return (winMenus.deleteMenuItem(menuItemPath, showName));
    }

    public boolean deleteMenuItem(String menuItemPath, String showName, String userName) {
        return (winMenus.deleteMenuItem(menuItemPath, showName, userName));
    }

    /**
     * Unlike the other addStartupMenuItem overloads, this one takes a menuItemPath and passes it
     * first.
     */
    public boolean addStartupMenuItem(String menuItemPath, String showName, String currentDirectory, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addStartupMenuItem(menuItemPath, showName, currentDirectory, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    /**
     * There is no menuItemPath here, so only showName identifies the startup item handed to
     * WindowsMenus.
     */
    public boolean addStartupMenuItem(String showName, String currentDirectory, boolean absoluteClasspath, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addStartupMenuItem(showName, currentDirectory, absoluteClasspath, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addStartupMenuItem(String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addStartupMenuItem(showName, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addStartupMenuItem(String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex, String userName) {
        return (winMenus.addStartupMenuItem(showName, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex, userName));
    }

    public boolean deleteStartupMenuItem(String showName) {
        return (winMenus.deleteStartupMenuItem(showName));
    }

    public boolean deleteStartupMenuItem(String showName, String userName) {
        return (winMenus.deleteStartupMenuItem(showName, userName));
    }

    /**
     * This form takes showName before desktopItemPath and passes them on in that same order.
     */
    public boolean addDesktopShortcut(String showName, String desktopItemPath, String currentDirectory, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addDesktopShortcut(showName, desktopItemPath, currentDirectory, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addDesktopShortcut(String desktopItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        // WindowsMenus receives showName ahead of desktopItemPath in these overloads, the reverse of
        // this method's own parameter order. The seven-argument form above passes them in its own
        // order.
        return (winMenus.addDesktopShortcut(showName, desktopItemPath, currentDirectory, absoluteClasspath, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addDesktopShortcut(String desktopItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex) {
        return (winMenus.addDesktopShortcut(showName, desktopItemPath, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex));
    }

    public boolean addDesktopShortcut(String desktopItemPath, String showName, String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs, String iconPath, String iconIndex, String userName) {
        return (winMenus.addDesktopShortcut(showName, desktopItemPath, currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs, iconPath, iconIndex, userName));
    }

    public boolean deleteDesktopShortcut(String showName, String desktopItemPath) {
        // Here too desktopItemPath goes to the delegate before showName.
        return (winMenus.deleteDesktopShortcut(desktopItemPath, showName));
    }

    /**
     * The delegate gets showName, then desktopItemPath, then userName. That is the reverse of how
     * this method lists its first two parameters, and the reverse of what the two-argument form
     * sends.
     */
    public boolean deleteDesktopShortcut(String desktopItemPath, String showName, String userName) {
        return (winMenus.deleteDesktopShortcut(showName, desktopItemPath, userName));
    }

    /**
     * getExecutable and getArguments take the same directory, classpath and execFile inputs as the
     * classpath addMenuItem overloads, without the menu, name and icon values, and return whatever
     * String WindowsMenus builds.
     */
    public String getExecutable(String currentDirectory, boolean absoluteClasspath, boolean jREClasspath, String classpathPrefix, String execFile) {
        return (winMenus.getExecutable(currentDirectory, absoluteClasspath, jREClasspath, classpathPrefix, execFile));
    }

    public String getExecutable(String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile) {
        return (winMenus.getExecutable(currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile));
    }

    /**
     * getArguments adds cmdLineArgs to the getExecutable inputs; the showConsole overload passes
     * that flag through as well.
     */
    public String getArguments(String currentDirectory, boolean absoluteClasspath, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs) {
        return (winMenus.getArguments(currentDirectory, absoluteClasspath, jREClasspath, classpathPrefix, execFile, cmdLineArgs));
    }

    public String getArguments(String currentDirectory, boolean absoluteClasspath, boolean showConsole, boolean jREClasspath, String classpathPrefix, String execFile, String cmdLineArgs) {
        return (winMenus.getArguments(currentDirectory, absoluteClasspath, showConsole, jREClasspath, classpathPrefix, execFile, cmdLineArgs));
    }

    public String getAncientShortPath(String hugeLongPath) {
        return (WindowsCommands.getAncientShortPath(hugeLongPath));
    }

    public String getSystemPath() {
        return (WindowsCommands.getSystemPath());
    }

    /**
     * Uses OS.isWindowsNT, one of the checks WindowsServices accepts for service support; false
     * here does not rule services out, since WindowsServices also accepts OS.isWindows2000 and
     * OS.isWindowsXP.
     */
    public boolean windowsNT() {
        return (OS.isWindowsNT());
    }

    public String windowsDirectory() {
        return (WindowsDirs.getWindowsDirectory());
    }

    public String programManagerDirectory() {
        return (WindowsDirs.getProgramManagerDirectory());
    }

    public Long getFreeDiskSpace(String filename) {
        return (WindowsCommands.getFreeDiskSpace(filename));
    }

    /**
     * A new WindowsServices is built on each call, but the invoker program it finds is kept in a
     * static field, so only calls before a successful lookup search for it. The result is true
     * only when the service's Parameters key then holds a non-empty Application value.
     */
    public boolean installService(String serviceName, String displayName, String application, boolean automatic) {
        return ((new WindowsServices()).installService(serviceName, displayName, application, automatic));
    }

    /**
     * Returns true once the remove command runs without throwing; nothing checks that the service
     * is actually gone.
     */
    public boolean removeService(String serviceName) {
        return ((new WindowsServices()).removeService(serviceName));
    }

    /**
     * The String and Integer overloads map to the "String" and "DWord" type tags in
     * WindowsRegistry, and append and prepend exist only for String values. Add, replace, append,
     * prepend and delete failures come back only as false, with no error recorded.
     */
    public boolean addWindowsRegistry(String keyPath, String name, String value) {
        return (WindowsRegistry.addWindowsRegistry(keyPath, name, value));
    }

    public boolean addWindowsRegistry(String keyPath, String name, Integer value) {
        return (WindowsRegistry.addWindowsRegistry(keyPath, name, value));
    }

    public boolean replaceWindowsRegistry(String keyPath, String name, String value) {
        return (WindowsRegistry.replaceWindowsRegistry(keyPath, name, value));
    }

    public boolean replaceWindowsRegistry(String keyPath, String name, Integer value) {
        return (WindowsRegistry.replaceWindowsRegistry(keyPath, name, value));
    }

    public boolean appendWindowsRegistry(String keyPath, String name, String value) {
        return (WindowsRegistry.appendWindowsRegistry(keyPath, name, value));
    }

    public boolean prependWindowsRegistry(String keyPath, String name, String value) {
        return (WindowsRegistry.prependWindowsRegistry(keyPath, name, value));
    }

    public boolean deleteWindowsRegistry(String keyPath, String name) {
        return (WindowsRegistry.deleteWindowsRegistry(keyPath, name));
    }

    /**
     * Returns null when not on Windows, when the status file cannot be read, or when its status is
     * not ok.
     */
    public String queryWindowsRegistry(String keyPath, String name) {
        return (WindowsRegistry.queryWindowsRegistry(keyPath, name));
    }

    /**
     * Returns true only if the file exists on Windows, Regedit.exe or Regedit32.exe is found in
     * the Windows directory, and launching it does not throw.
     */
    public boolean importWindowsRegistryEntries(String registryFilename) {
        return (WindowsRegistry.importWindowsRegistryEntries(registryFilename));
    }

    /**
     * These are static forwarders to WindowsUtils, which forwards to LangUtilities. They report
     * the failures that WindowsUtils.rememberError recorded, such as a service command that threw.
     */
    public static boolean isError() {
        return WindowsUtils.isError();
    }

    public static Throwable getLastException() {
        return WindowsUtils.getLastException();
    }

    public static String getLastError() {
        return WindowsUtils.getLastError();
    }

    public static void clearError() {
        WindowsUtils.clearError();
    }
}
