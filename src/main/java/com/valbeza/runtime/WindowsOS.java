package com.valbeza.runtime;

/**
 * Facade over the Windows helpers. Menu and shortcut calls go to the one WindowsMenus held by this
 * instance; the rest go to static helpers. Every result is returned unchanged.
 */
public class WindowsOS {

    private WindowsMenus winMenus = new WindowsMenus();

    public boolean addMenuItem(String displayName, String submenuName, String description, String command, String arguments, String executableToExecute, String workingDirectory) {
        return (winMenus.addMenuItem(displayName, submenuName, description, command, arguments, executableToExecute, workingDirectory));
    }

    public boolean addMenuItem(String displayName, String submenuName, String description, boolean allUsers, boolean replaceExisting, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename) {
        return (winMenus.addMenuItem(displayName, submenuName, description, allUsers, replaceExisting, command, arguments, executableToExecute, workingDirectory, iconFilename));
    }

    public boolean addMenuItem(String displayName, String submenuName, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename) {
        return (winMenus.addMenuItem(displayName, submenuName, description, allUsers, replaceExisting, hidden, command, arguments, executableToExecute, workingDirectory, iconFilename));
    }

    /**
     * elevated is a String rather than a boolean and is forwarded as given.
     */
    public boolean addMenuItem(String displayName, String submenuName, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename, String elevated) {
        return (winMenus.addMenuItem(displayName, submenuName, description, allUsers, replaceExisting, hidden, command, arguments, executableToExecute, workingDirectory, iconFilename, elevated));
    }

    public boolean deleteMenuItem(String displayName, String submenuName) {
        return (winMenus.deleteMenuItem(displayName, submenuName));
    }

    public boolean deleteMenuItem(String allUsersString, String displayName, String submenuName) {
        return (winMenus.deleteMenuItem(allUsersString, displayName, submenuName));
    }

    public boolean addStartupMenuItem(String displayName, String submenuName, String description, String command, String arguments, String executableToExecute, String workingDirectory) {
        return (winMenus.addStartupMenuItem(displayName, submenuName, description, command, arguments, executableToExecute, workingDirectory));
    }

    public boolean addStartupMenuItem(String displayName, String description, boolean allUsers, boolean replaceExisting, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename) {
        return (winMenus.addStartupMenuItem(displayName, description, allUsers, replaceExisting, command, arguments, executableToExecute, workingDirectory, iconFilename));
    }

    public boolean addStartupMenuItem(String displayName, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename) {
        return (winMenus.addStartupMenuItem(displayName, description, allUsers, replaceExisting, hidden, command, arguments, executableToExecute, workingDirectory, iconFilename));
    }

    public boolean addStartupMenuItem(String displayName, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String command, String arguments, String executableToExecute, String workingDirectory, String iconFilename, String elevated) {
        return (winMenus.addStartupMenuItem(displayName, description, allUsers, replaceExisting, hidden, command, arguments, executableToExecute, workingDirectory, iconFilename, elevated));
    }

    public boolean deleteStartupMenuItem(String displayName) {
        return (winMenus.deleteStartupMenuItem(displayName));
    }

    public boolean deleteStartupMenuItem(String allUsersString, String displayName) {
        return (winMenus.deleteStartupMenuItem(allUsersString, displayName));
    }

    public boolean addDesktopShortcut(String displayName, String command, String description, String arguments, String executableToExecute, String workingDirectory, String elevated) {
        return (winMenus.addDesktopShortcut(displayName, command, description, arguments, executableToExecute, workingDirectory, elevated));
    }

    public boolean addDesktopShortcut(String displayName, String command, String description, boolean allUsers, boolean replaceExisting, String arguments, String executableToExecute, String workingDirectory, String iconFilename, String elevated) {
        // WindowsMenus receives command ahead of displayName in these overloads, the reverse of
        // this method's own parameter order. The seven-argument form above passes them in its own
        // order.
        return (winMenus.addDesktopShortcut(command, displayName, description, allUsers, replaceExisting, arguments, executableToExecute, workingDirectory, iconFilename, elevated));
    }

    public boolean addDesktopShortcut(String displayName, String command, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String arguments, String executableToExecute, String workingDirectory, String iconFilename, String elevated) {
        return (winMenus.addDesktopShortcut(command, displayName, description, allUsers, replaceExisting, hidden, arguments, executableToExecute, workingDirectory, iconFilename, elevated));
    }

    public boolean addDesktopShortcut(String displayName, String command, String description, boolean allUsers, boolean replaceExisting, boolean hidden, String arguments, String executableToExecute, String workingDirectory, String iconFilename, String iconIndex, String elevated) {
        return (winMenus.addDesktopShortcut(command, displayName, description, allUsers, replaceExisting, hidden, arguments, executableToExecute, workingDirectory, iconFilename, iconIndex, elevated));
    }

    public boolean deleteDesktopShortcut(String displayName, String command) {
        // Here too command goes to the delegate before displayName.
        return (winMenus.deleteDesktopShortcut(command, displayName));
    }

    public boolean deleteDesktopShortcut(String displayName, String command, String allUsersString) {
        return (winMenus.deleteDesktopShortcut(command, displayName, allUsersString));
    }

    public String getExecutable(String command, boolean allUsers, boolean replaceExisting, String arguments, String executable) {
        return (winMenus.getExecutable(command, allUsers, replaceExisting, arguments, executable));
    }

    public String getExecutable(String command, boolean allUsers, boolean replaceExisting, boolean hidden, String arguments, String executable) {
        return (winMenus.getExecutable(command, allUsers, replaceExisting, hidden, arguments, executable));
    }

    public String getArguments(String command, boolean allUsers, boolean replaceExisting, String arguments, String executable, String newArguments) {
        return (winMenus.getArguments(command, allUsers, replaceExisting, arguments, executable, newArguments));
    }

    public String getArguments(String command, boolean allUsers, boolean replaceExisting, boolean hidden, String arguments, String executable, String newArguments) {
        return (winMenus.getArguments(command, allUsers, replaceExisting, hidden, arguments, executable, newArguments));
    }

    public String getAncientShortPath(String hugeLongPath) {
        return (WindowsCommands.getAncientShortPath(hugeLongPath));
    }

    public String getSystemPath() {
        return (WindowsCommands.getSystemPath());
    }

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
     * Success is judged by reading back the service's Parameters\Application registry value, not
     * by the invoker's exit.
     */
    public boolean installService(String serviceName, String displayName, String application, boolean automatic) {
        // A fresh WindowsServices per call is enough, because the extracted invoker it runs is
        // held in a static field and shared.
        return ((new WindowsServices()).installService(serviceName, displayName, application, automatic));
    }

    /**
     * True once the invoker runs without throwing. False without running anything unless the
     * system is NT, 2000 or XP.
     */
    public boolean removeService(String serviceName) {
        return ((new WindowsServices()).removeService(serviceName));
    }

    /**
     * Registry writes report failure only through the return value. They record nothing for
     * isError or getLastError.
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
     * Null when not on Windows, when the helper's status is anything but ok, or on any failure.
     */
    public String queryWindowsRegistry(String keyPath, String name) {
        return (WindowsRegistry.queryWindowsRegistry(keyPath, name));
    }

    /**
     * True means the importer was launched without an exception, not that the entries were
     * applied.
     */
    public boolean importWindowsRegistryEntries(String registryFilename) {
        return (WindowsRegistry.importWindowsRegistryEntries(registryFilename));
    }

    /**
     * Error state is static and kept by LangUtilities, so it is shared by every instance and every
     * helper here.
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
