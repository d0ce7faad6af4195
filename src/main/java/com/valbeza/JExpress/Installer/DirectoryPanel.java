/*
 * Wizard step that proposes an install directory, lets the user edit or browse for it, checks that
 * it can be created and written to, and records it in the shared PropertyList. The constructors
 * build the UI through initialize. When the step becomes active, setActive disables Next, may
 * retitle the panel and disable Browse, and then calls resetDir, which fills the field and
 * re-enables Next. isOk validates the entered path with dirOk and a write probe, then stores it.
 * reset removes what was stored. getDirPath turns a configured name into a full path, choosing a
 * platform-specific parent that dirNameOk has proved writable.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.DirectorySelectionDialog;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DirectoryPanel extends WizardPanel
	implements JExpressConstants, InstallPropertyNames, InstallerConstants
{

    /**
     * Shows the tip in servlet mode and the name otherwise; setActive may rewrite it with the
     * install type.
     */
    JLabel title;

    JTextField dirname;
    JButton browseButton;

    /**
     * Used by getDirPath to ask for the program manager directory on Windows.
     */
    WindowsOS winOS;

    /**
     * Group or component name. It is the suffix of the "applicationDirectory" property key, the
     * last path segment added to a fresh default, and part of getName. setActive can replace it
     * with the install type.
     */
    String name;
    /**
     * Last proposed or browsed directory; the Browse dialog opens here.
     */
    File defaultDirectory;

    /**
     * A null name or tip falls back to the localized "InstallDir" or "DirToolTip" text.
     */
    void initialize(String name, String tip)
    {
	if (name == null) {
	    name = getLocalizedString("InstallDir");
	}
	if (tip == null) {
	    tip = getLocalizedString("DirToolTip");
	}
	this.name = name;

	EmptyBorder eb;
	eb = new EmptyBorder(12, 12, 12, 12);

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	setBorder(eb);

	GridBagControl.getDefaultConstraints().anchor =
	    GridBagConstraints.EAST;
	GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
	GridBagConstraints c;
	GridBagConstraints gbcFill;
	// c gives the text field all spare horizontal width (weightx 1); gbcFill only fills its cell
	// horizontally, for the Browse button that ends the row.
	c = GridBagControl.getDefaultConstraints();
	c.weightx = 1.0f;
	c.fill = c.HORIZONTAL;
	gbcFill = GridBagControl.getDefaultConstraints();
	gbcFill.fill = gbcFill.HORIZONTAL;

	JPanel panel;
	panel = new JPanel();
	GridBagControl gb = new GridBagControl(panel);

	gb.addVerticalSpace();

	String s = null;
	if (JExpressInstaller.getInstaller().isServlet()) {
	    s = tip;
	}
	// An empty tip in servlet mode falls back to the name, so the title is never blank while a
	// name is set.
	if (s == null || s.length() <= 0) {
	    s = name;
	}

	title = new JLabel(s);
	Font bold = new Font("Bold", Font.BOLD, 12);
	LocaleTranslator.setFont(title, bold);
	gb.addCentered(title);
	gb.endRow();
	gb.addVerticalSpace();

	dirname = new JTextField();
	dirname.setToolTipText(tip);
	dirname.setEditable(true);
	gb.add(c, dirname);
	browseButton = new JButton(getLocalizedString("BrowseButton"));
	gb.endRow(gbcFill, browseButton);

        gb.addVerticalSpace();

	add(panel);

	// Clicks are routed through Action to browse().
	Action action = new Action();
	browseButton.addActionListener(action);

	winOS = new WindowsOS();
	WindowsOS.clearError();
    }

    /**
     * Acts only on activation. In silent mode the UI adjustments are skipped, but resetDir still
     * runs, so the directory is filled in for isOk.
     */
    public void setActive(boolean active)
    {
	if (active) {
	    PropertyList pl = getPropertyList();
	    boolean silent;
	    silent = pl.getBooleanProperty("silentInstall", false);
	    JExpressInstaller.getInstaller().logToInstaller("silent install "
		    + silent);
	    if (!silent) {
		// Stays disabled until resetDir finishes and enables it again.
		getNextButton().setEnabled(false);
		if (JExpressInstaller.getInstaller().multipleComponents()) {
		    String installType;
		    installType = pl.getProperty("installType", "");
		    // Example: installType "Server" gives the title "Server " plus the InstallDir text.
		    // name becomes "Server", so the later keys read "applicationDirectoryServer".
		    if (installType != null && installType.length() > 0) {
			String s = getLocalizedString("InstallDir");
			UiUtilities.update(title, installType + ' ' + s);
			name = installType;
		    }
		}

		// Browse is disabled for a Japanese UI when font.properties.ja is missing from the lib
		// path built from the active Java home. It is also disabled on NetWare and when the
		// java.version string sorts before "1.1.6" in a plain string comparison.
		boolean fontFound = true;
		if (CustomInstaller.getLanguage().
			equals(Locale.JAPANESE.getLanguage())) {
		    File fontFile = new File(JRE.getActiveJavaHome() + "lib",
			"font.properties." + Locale.JAPANESE.getLanguage());
		    fontFound = fontFile.exists();
		}

		if ((System.getProperty("java.version").compareTo("1.1.6") < 0)
		    || OS.isNetware() || !fontFound) {
		    browseButton.setEnabled(false);
		}
	    }
	    resetDir();
	}
    }

    /**
     * Passes only if dirOk accepts the directory and a test entry can be created and removed
     * inside it. The path is then stored, and on failure a silent install exits.
     */
    public boolean isOk()
    {
	boolean ok = false;

	File dir = new File(dirname.getText());

	boolean silentInstall =
	    getPropertyList().getBooleanProperty("silentInstall", false);
	JExpressInstaller.getInstaller().logToInstaller("silent install: "
		+ silentInstall);
	ok =  dirOk(dir, silentInstall);
	if (ok) {

	    // Write probe: mkdirs a "zosJexTemp" directory and deletes it, then writes a one-byte file
	    // of the same name and deletes that. Each step must be visible on disk, and any exception
	    // counts as failure.
	    File tmp = new File(dir, "zosJexTemp");
	    tmp.mkdirs();
	    if (tmp.exists()) {
		tmp.delete();
		tmp = new File(dir, "zosJexTemp");
		try {
		    tmp.delete();
		    ok = !tmp.exists();
		    if (ok) {
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(190);
			out.close();
			ok = tmp.exists();
			if (ok) {
			    tmp.delete();
			    ok = !tmp.exists();
			}
		    }
		}
		catch (Throwable t) {
		    ok = false;
		}
	    }
	    else {
		ok = false;
	    }

	    // Interactive runs show a note and let the user retry; silent runs log the error and
	    // abort.
	    if (!ok) {
		if (!silentInstall) {
		    UiUtilities.note(getLocalizedString("WriteProtected"),
			getLocalizedString("Ok"));
		    JExpressInstaller.getInstaller().logToInstaller(
			"unable to create a file in " + dir.getPath());
		}
		else {
		    JExpressInstaller.getInstaller().
			logError(getLocalizedString("WriteProtected"));
		    abort();
		}
	    }
	}

	if (ok) {
	    PropertyList pl = getPropertyList();
	    pl.setProperty("applicationDirectory", dir.getPath());
	    // Servlet and multi-component installs also keep a per-name copy, which resetDir reads
	    // back in servlet mode.
	    if (JExpressInstaller.getInstaller().isServlet() ||
		    JExpressInstaller.getInstaller().multipleComponents()) {
		pl.setProperty("applicationDirectory" + name, dir.getPath());
	    }

	    // Example: dir "/opt/App/Server" with name "Server" gives jexDir "/opt/App".
	    // predefinedJvmInstallDir "[$AppDir]/jre" keeps "/jre" after the marker, so it becomes
	    // "/opt/App/jre". Without the marker, or without separator plus name in the path, the
	    // value is left unchanged.
	    if (pl.getBooleanProperty("nativeJvmInstalledInTemp", false) &&
		    JExpressInstaller.getInstaller().multipleComponents()) {
		// Adjust the location where the Java native environment will
		// be installed.
		String jexDir = dir.getPath();
		int index = jexDir.lastIndexOf(File.separator + name);
		if (index != -1) {
		    jexDir = jexDir.substring(0, index);
		    String javaDir;
		    javaDir = pl.getProperty("predefinedJvmInstallDir", "");
		    int JexDirIndex = javaDir.indexOf("[$AppDir]");
		    if (JexDirIndex >= 0) {
			javaDir = javaDir.substring(JexDirIndex +
			    "[$AppDir]".length());
			File newDir = new File(jexDir, javaDir);
			pl.setProperty("predefinedJvmInstallDir",
			    newDir.getPath());
		    }
		}
	    }
	}
	else {
	    // Reached after abort() as well, when a silent install fails.
	    if (silentInstall) {
		JExpressInstaller.getInstaller().exit();
	    }
	}
	return ok;
    }

    public String getNextButtonLabel()
    {
	String label;
	if (JExpressInstaller.getInstaller().showInstallButton()) {
	    label = getLocalizedString("InstallButton");
	}
	else {
	    label = getLocalizedString("NextButton");
	}

	// In servlet mode only the panel whose name matches the last group in "fileGroupsTypes" can
	// show Install. Earlier groups show Next. An empty list leaves last as "", which matches no
	// non-empty name.
	if (JExpressInstaller.getInstaller().isServlet() && name != null) {
	    FileGroupsListEditor fgle;
	    fgle = new FileGroupsListEditor(new ListEditor());
	    fgle.fromString(getPropertyList().
		getProperty("fileGroupsTypes", ""));
	    String last = "";
	    for (Enumeration e = fgle.getItems().elements(); e.hasMoreElements();
		 ) {
		FileGroup fg = (FileGroup) e.nextElement();
		last = fg.getName();
	    }
	    if (name.equals(last) && 
		    JExpressInstaller.getInstaller().showInstallButton()) {
		label = getLocalizedString("InstallButton");
	    }
	    else {
		label = getLocalizedString("NextButton");
	    }
	}

	return label;
    }

    void browseButton_Clicked(ActionEvent evt)
    {
	browse();
    }

    /**
     * An existing directory needs the user's confirmation, which silent installs skip. A missing
     * one is created with mkdirs and must then exist. Silent failures are written to the error log
     * and abort. An exception gives false and is logged as an invalid name.
     */
    private final boolean dirOk(File dir, boolean silentInstall)
    {
	boolean ok = false;

	boolean useDirName = true;
	if (useDirName) {
	    if (dir.exists() && dir.isDirectory()) {
		ok = true;
		if (!silentInstall) {
		    ok = UiUtilities.ask(
			new Object[] {
			    dir.getPath(),
			    getLocalizedString("DirectoryExists"),
			},
			getLocalizedString("Question"),
			getLocalizedString("Yes"),
			getLocalizedString("No"));
		    JExpressInstaller.getInstaller().
			logToInstaller(dir.getPath() + " already exists");
		}
		else {
		    ok = true;
		}
	    }
	    else {
		try {
		    dir.mkdirs();
		    File f = new File(dir.getPath());
		    if (!f.exists()) {
			ok = false;
			if (!silentInstall) {
                            UiUtilities.note(
                                new Object[] {
                                    getLocalizedString("UnableToCreate") +
					' ' + dir.getPath()
                                },
                                getLocalizedString("Ok"));
			    JExpressInstaller.getInstaller().
				logToInstaller("unable to create " + dir.getPath());
			}
			else {
			    getErrorLog().write(
				getLocalizedString("UnableToCreate") + ' ' +
				dir.getPath());
			    abort();
			}
		    }
		    else {
			ok = true;
			JExpressInstaller.getInstaller().
			    logToInstaller("created " + dir.getPath());
		    }
		}
		catch (Throwable t) {
		    ok = false;
		    JExpressInstaller.getInstaller().
			logToInstaller("invalid directory name " + dir.getPath());
		}
	    }
	}

	return ok;
    }

    /**
     * Sources are tried in order: the saved (possibly name-suffixed) applicationDirectory,
     * oldApplicationDirectory, defaultApplicationDirectory, safePackageName, then user.home/lib or
     * user.dir/lib.
     */
    void resetDir()
    {
	// Initialize the directory

	String tmp;
	boolean dirFound = false;

	// When this is a remote installation (servlet), we need to check for
	// group specific property names
	if (JExpressInstaller.getInstaller().isServlet()) {
	    tmp = getPropertyList().getProperty("applicationDirectory" + name);
	}
	else {
	    tmp = getPropertyList().getProperty("applicationDirectory");
	}
	if (tmp == null) {
	    tmp = getPropertyList().getProperty("oldApplicationDirectory");
	}
	// dirFound marks a path that was saved earlier; such a path is used as is, without adding the
	// name below.
	if (tmp != null) {
	    dirFound = true;
	}
	if (tmp == null) {
	    tmp = getPropertyList().getProperty("defaultApplicationDirectory");
	    tmp = getDirPath(tmp);
	}
	if (tmp == null) {
	    tmp = getPropertyList().getProperty("safePackageName");
	    tmp = getDirPath(tmp);
	}
	if (tmp == null) {
	    tmp = System.getProperty("user.home");
	    File f = new File(tmp, "lib");
	    tmp = f.getPath();
	}
	if (tmp == null) {
	    tmp = System.getProperty("user.dir");
	    File f = new File(tmp, "lib");
	    tmp = f.getPath();
	}
	if (tmp != null) {
	    if (!dirFound && (JExpressInstaller.getInstaller().isServlet() ||
		    JExpressInstaller.getInstaller().multipleComponents())) {
		// Example: a resolved "/usr/local/MyApp" in a multi-component install named "Client"
		// becomes "/usr/local/MyApp/Client".
		tmp = tmp + File.separator + name;
	    }
	    File dir = new File(tmp);
	    defaultDirectory = dir;
	    UiUtilities.update(dirname, dir.getPath());
	}
	// Runs even if nothing resolved, undoing the disable in setActive.
	getNextButton().setEnabled(true);
	getNextButton().requestFocus();
    }

    /**
     * Returns null for null or empty input, or when the path exists as a non-directory; otherwise
     * it returns the resolved path.
     */
    String getDirPath(String dirName)
    {
	String dirPath = null;

	if (dirName != null && dirName.length() > 0) {
	    boolean driveFound = false;
	    File dir = null;
	    String s;
	    // Both slash styles are normalised to the platform separator before the drive test.
	    s = dirName.replace('/', File.separatorChar);
	    s = s.replace('\\', File.separatorChar);
	    // A drive letter on Windows is kept: "C:foo" becomes "C:\foo" and "C:" becomes "C:\".
	    // Elsewhere the drive is dropped: "D:\apps" is normalised to "D:/apps" and becomes
	    // "/apps", and three or fewer characters become "".
	    if (s.length() >= 2 && ":".equals(s.substring(1, 2))) {
		if (isWindows()) {
		    driveFound = true;
		    if (s.length() >= 3 && !File.separator.equals(
			    s.substring(2, 3))) {
			s = s.substring(0, 2) + File.separator + s.substring(2);
		    }
		    else if (s.length() == 2) {
			s += File.separator;
		    }
		    dir = new File(s);
		}
		else {
		    if (s.length() > 3) {
			s = s.substring(2);
		    }
		    else {
			s = "";
		    }
		}
	    }
	    if (!driveFound) {
		// On Windows a rooted path takes the drive of the current directory. For example "\Apps"
		// with user.dir "C:\work" becomes "C:\Apps".
		if (s.startsWith(File.separator)) {
		    if (OS.isWindows()) {
			File userDir = new File(System.getProperty("user.dir"));
			String d;
			try {
			    d = userDir.getCanonicalPath();
			}
			catch (Throwable t) {
			    d = userDir.getAbsolutePath();
			}
			if (d.length() >= 2 && ":".equals(d.substring(1, 2))) {
			    s = d.substring(0, 2) + s;
			}
			dir = new File(s);
		    }
		    else {
			dir = new File(s);
		    }
		}
		else {
		    // Relative names go under the first parent that dirNameOk proves writable. Windows
		    // uses the program manager directory or "C:\Program Files", then user.home. Unix tries
		    // /Applications and ~/Applications on macOS, then getUnixInstallDir, home and the
		    // current directory. Other systems use the current directory.
		    File base = null;
		    if (OS.isWindows() || OS.isWindowsNT()) {
			String programDir = null;
			try {
			    programDir = winOS.programManagerDirectory();
			}
			catch (Throwable t) {
			    programDir = null;
			}
			if (programDir == null || programDir.length() <= 0) {
			    programDir = "C:\\Program Files";
			    JExpressInstaller.getInstaller().
				logToInstaller(
				    "trying standard program files directory "
				     + programDir);
			}
			String dirFromName = dirNameOk(programDir, s);
			if (dirFromName == null) {
			    dirFromName = System.getProperty("user.home",
				File.separator);
			}
			if (dirFromName == null) {
			    dirFromName = System.getProperty("user.dir",
				File.separator);
			}

			base = new File(dirFromName);
		    }
		    else if (OS.isUnix()) {
			String dirFromName = null;
			String home = System.getProperty("user.home",
			    File.separator);
			if (OS.isMacOsX()) {
			    dirFromName = dirNameOk(
				File.separator + "Applications", s);
			    if (dirFromName == null) {
				File applicationsDir =
				    new File(home, "Applications");
				dirFromName = dirNameOk(applicationsDir, s);
			    }
			}
			if (dirFromName == null) {
			    dirFromName = getUnixInstallDir(s);
			}
			if (dirFromName == null) {
			    dirFromName = dirNameOk(
				System.getProperty("user.home",
					File.separator), s);
			}
			if (dirFromName == null) {
			    dirFromName = dirNameOk(
				System.getProperty("user.dir",
					File.separator), s);
			}
			base = new File(dirFromName);
		    }
		    else {
			String dirFromName = System.getProperty("user.dir",
			    File.separator);
			base = new File(dirFromName);
		    }
		    dir = new File(base, s);
		}
	    }
	    if (dir != null) {
		if (dir.exists()) {
		    if (dir.isDirectory()) {
			dirPath = dir.getPath();
		    }
		}
		else {
		    dirPath = dir.getPath();
		}
	    }
	}
	return dirPath;
    }

    /**
     * Candidate parents are tried in this order, with /opt only when it exists. Null means none
     * accepted the child.
     */
    String getUnixInstallDir(String dirName)
    {
	String installDir = null;

	if (installDir == null) {
	    installDir = dirNameOk("/usr/local/bin", dirName);
	}
	if (installDir == null) {
	    installDir = dirNameOk("/usr/local", dirName);
	}

	if (installDir == null) {
	    if (new File("/opt").exists()) {
		installDir = dirNameOk("/opt", dirName);
	    }
	}

	if (installDir == null) {
	    String userDir = System.getProperty("user.home");
	    if (userDir != null && userDir.length() > 0) {
		installDir = dirNameOk(userDir, dirName);
	    }
	}
	return installDir;
    }

    /**
     * Uses the canonical form of dir, or its absolute path if that fails, as the parent.
     */
    String dirNameOk(File dir, String child)
    {
	String parent;

	try {
	    parent = dir.getCanonicalPath();
	}
	catch (Throwable t) {
	    parent = dir.getAbsolutePath();
	}

	return dirNameOk(parent, child);
    }

    /**
     * Returns parent, not parent/child, when child exists or can be made as a directory and an
     * empty file can be written and deleted inside it. Directories that this call created are
     * removed again.
     */
    String dirNameOk(String parent, String child)
    {
	String dirName = null;
	boolean madeDir = false;

	File f = new File(parent, child);

	madeDir = f.mkdirs();
	f = new File(parent, child);
	if (f.exists() && f.isDirectory()) {
	    File testFile = new File(f, "zosJexTest");
	    try {
		FileOutputStream out = new FileOutputStream(testFile);
		out.close();
		testFile.delete();
		dirName = parent;
	    }
	    catch (Throwable t) {
		dirName = null;
	    }
	    // Cleanup runs only if mkdirs created the leaf. Example: parent "/opt" with child "a/b"
	    // deletes b, then deletes "/opt/a" if it is empty, stopping at the first non-empty
	    // ancestor.
	    if (madeDir) {
		f.delete();
		int slash = child.lastIndexOf(File.separator);
		boolean checkForParent = (slash != -1);
		while (checkForParent) {
		    child = child.substring(0, slash);
		    File next = new File(parent, child);
		    if (next != null) {
			if (next.list().length > 0) {
			    checkForParent = false;
			}
			else {
			    next.delete();
			    slash = child.lastIndexOf(File.separator);
			    checkForParent = (slash != -1);
			}
		    }
		    else {
			checkForParent = false;
		    }
		}
	    }
	}
	return dirName;
    }

    /**
     * A cancelled dialog (null selection) leaves the field and defaultDirectory as they were.
     */
    void browse()
    {
	DirectorySelectionDialog dsd = new DirectorySelectionDialog(this);
	dsd.setDefaultDirectory(defaultDirectory);
	dsd.setPrompt(getLocalizedString("SelectDir"));
	dsd.show();
	File selection = dsd.getSelection();

	if (selection != null) {
	    UiUtilities.update(dirname, selection.getPath());
	    defaultDirectory = selection;
	}
    }

    private final String getLocalizedString(String key)
    {
	return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    /**
     * Uses the name-suffixed key only in servlet mode, matching the key resetDir reads there.
     */
    public void reset()
    {
	if (JExpressInstaller.getInstaller().isServlet()) {
	    getPropertyList().
		removeProperty("applicationDirectory" + name);
	}
	else {
	    getPropertyList().
		removeProperty("applicationDirectory");
	}
	getPropertyList().
	    removeProperty("oldApplicationDirectory");
    }

    /**
     * Servlet panels get per-group names, e.g. "DirectoryPanelServer".
     */
    public String getName()
    {
	String s = "DirectoryPanel";
	if (name != null && JExpressInstaller.getInstaller().isServlet()) {
	    s += name;
	}
	return s;
    }

    /**
     * Uses the default localized title and tip.
     */
    public DirectoryPanel(PropertyList pl, Log log)
    {
	super(pl, log);
	initialize(getLocalizedString("InstallDir"),
	    getLocalizedString("DirToolTip"));
    }

    public DirectoryPanel(PropertyList pl, Log log, String name, String tip)
    {
	super(pl, log);
	initialize(name, tip);
    }

    /**
     * Ignores events from any source other than the Browse button.
     */
    class Action implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
	{
	    Object source = evt.getSource();
	    if (source == browseButton) {
		browseButton_Clicked(evt);
	    }
	}
    }

}
