/*
 * Moves a JVM that was set up in a temporary location into its final directory, on a background
 * thread. Meanwhile it shows an animated progress bar and a status line. The worker is started by
 * setActive and runs once until reset. run checks the property list and application directory,
 * places the JVM if nativeJvmInstalledInTemp is set, and then calls the installer's copySwing.
 * Each step runs only if the earlier ones succeeded, and run finally either advances the wizard or
 * shows an error. On success the new directory becomes the java home and is written back to
 * nativeJvmHomeDir, and the native settings are saved to a file. The fields ok, isActive and
 * installedJvm are read and written by both the UI thread and the worker.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 *  A panel that installs a JVM.
 */
public class InstallJvmPanel extends WizardPanel implements JExpressConstants,
InstallPropertyNames,
InstallerConstants,
Runnable {

	boolean debugging;
	int	Margin;
	/**
	 * A log named "download", separate from the one passed to the superclass constructor; run
	 * stops it when the work ends.
	 */
	Log log;
    /**
     *  The directory we will install to
     */
    File directory;
	
	/**
	 * ok holds the outcome of the current run; isActive tells run whether to advance itself or
	 * just enable Next; installedJvm stops setActive from starting a second worker until reset
	 * clears it.
	 */
	boolean ok, isActive, canceled, installedJvm, silentInstall;
	boolean running;
	JLabel unpackingLabel, title;
	JProgressBar progressBar;
	/**
	 * Started before setup and stopped after the last step, whatever the outcome.
	 */
	AutoProgressBar autoProgress;
	JLabel status;

    /**
     * Worker body: disables Previous and Next, then runs setup, the JVM copy and the Swing copy in
     * order.
     */
    public void run() {
        ok = true;
        this.getPreviousButton().setEnabled(false);
		this.getNextButton().setEnabled(false);

        JExpressInstaller installer = JExpressInstaller.getInstaller();

        log("Run started");
		
        silentInstall = this.getPropertyList().getBooleanProperty("silentInstall", false);

        autoProgress = new AutoProgressBar(progressBar);
		autoProgress.start();

        // setupForInstallFiles returns its own result, which overwrites ok here.
        ok = this.setupForInstallFiles(installer);
        if (ok) {
            // The copy is needed only when the JVM sits in a temporary location; otherwise setup
            // alone decides ok.
            if (getPropertyList().getBooleanProperty("nativeJvmInstalledInTemp", false)) {
                ok = copyJvmToAppDir(installer);
            }
        }
        
        if (ok) {
            installer.copySwing();
        }

        autoProgress.stop();
        getPreviousButton().setEnabled(true);

        if (ok) {
            // Next is the wizard's button, shared by all panels: enabling it after moving on would
            // enable it on the panel moved to.
            if (isActive) {
                showNextPanel();
            } else {
			getNextButton().setEnabled(true);
            }
        }
		else {
			// On failure Next stays disabled and only Previous is re-enabled, so the user can go
			// back.
			String errorMsg = getLocalizedString("UnableToGetFiles");
			installer.logError(errorMsg);
			setStatus(errorMsg);
		}
		
		log.stopLogging();
		
        running = false;
    }
	
    /**
     * Fails when there are no properties or no application directory, showing a note unless
     * silent; a servlet installer without a directory uses the current directory instead of
     * failing.
     */
    private final boolean setupForInstallFiles(JExpressInstaller installer) {
        boolean ok = true;
		
        if (this.getPropertyList() == null) {
            if (!silentInstall) {
                UiUtilities.note(getLocalizedString("NoProperties"), getLocalizedString("Ok"));
            }
            ok = false;
            gotError("No properties");
        }
		
        if (ok) {
            String appDirStr = this.getPropertyList().getProperty("applicationDirectory");
            // directory is only assigned here, so it keeps any earlier value when
            // applicationDirectory is absent.
            if (appDirStr != null)
                directory = new File(appDirStr);
			
            if (directory == null) {
                if (installer.isServlet()) {
                    directory = new File(".");
                }
                else {
                    if (!silentInstall) {
                        UiUtilities.note(getLocalizedString("NoAppDir"), getLocalizedString("Ok"));
                    }
                    ok = false;
                    gotError("No application directory");
                }
            }
        }
		
        return ok;
    }
	
    /**
     * Resolves the target from predefinedJvmInstallDir, installs the JVM there and checks for a
     * launcher. On success it makes the new directory the java home. Any exception is logged and
     * the method returns false.
     */
    boolean copyJvmToAppDir(JExpressInstaller installer) {
        boolean ok = true;
		
		String appDirPath = this.getPropertyList().getProperty("applicationDirectory");
        String tempDirPath = this.getPropertyList().getProperty("nativeJvmHomeDir");
		String jvmName = getPropertyList().getProperty("jvmName");
		setStatus(getLocalizedString("Installing") + ' ' + jvmName);
		
		String predefinedDirPath = getPropertyList().getProperty("predefinedJvmInstallDir");
        // A "[$AppDir]" marker makes the rest relative to the application directory, and anything
        // before the marker is ignored. For example, "[$AppDir]jre" with applicationDirectory
        // "/opt/app" gives /opt/app/jre. Without the marker the value is used as the path itself.
        int jreInAppDirFlagAt = predefinedDirPath.indexOf("[$AppDir]");
        File jreDir = null;
        if (jreInAppDirFlagAt >= 0) {
			String jrePath = predefinedDirPath.substring(jreInAppDirFlagAt + "[$AppDir]".length());
            jreDir = new File(appDirPath, jrePath);
        }
        else
            jreDir = new File(predefinedDirPath);
		
        // Creates the target and any missing parents before copying or extracting into it.
        jreDir.mkdirs();
        try {
            // On Windows the temporary JVM tree is copied. Elsewhere a self-extracting script is
            // moved from the installer's temporary directory into the target and run there.
            if (OS.isWindows()) {
				String srcDirPath = getPropertyList().getProperty("nativeJvmHomeDir");
                FileSystem.copyDirectory(srcDirPath, jreDir);
            }
            else {
                // Run the self-extracting script inside the target directory
                String jreSelfExtractor = getPropertyList().getProperty("jvmSelfExtractor");
                File selfExtractor = new File(installer.getTempDirectory(), jreSelfExtractor);
                File extractor = new File(jreDir, jreSelfExtractor);
                FileSystem.copyFile(selfExtractor, extractor);
                selfExtractor.delete();
                File results = new File(jreDir, "results.log");
                // For a script named "jre.sh" this gives "sh jre.sh >results.log". Launching with
                // the target as working directory makes the script extract there, after which the
                // script and its output file are deleted.
                String launchString = "sh " + jreSelfExtractor + " >" + results.getName();
                Exec.launchCommand(launchString, jreDir.getPath());
                extractor.delete();
                results.delete();
            }
			
            // The install passes if a launcher is found in the target itself or in its bin
            // subdirectory.
            if (!newJvmInstallationOk(jreDir)) {
                // Some JVMs extract files into the 'bin' subdirectory
                if (!newJvmInstallationOk(new File(jreDir, "bin"))) {
					ok = false;
				}
            }
			
            if (ok) {
                // Tell the system to use this JVM, instead of the temporary one
                JRE.setJavaHome(jreDir.getPath(), System.getProperty("java.version"));
                // Updated before saveNativeSettings reads it, while tempDirPath still holds the
                // temporary location read at the start.
                getPropertyList().setProperty("nativeJvmHomeDir", jreDir.getPath());
                saveNativeSettings(tempDirPath);
            }
        }
        catch (Throwable t) {
            ok = false;
            installer.logException(this, "Unable to install JVM in " + jreDir.getPath(), t);
        }
		
        return ok;
    }

    /**
     * Writes native.properties in the working directory with the JVM home, the two install flags,
     * the registry flag (default true) and the temporary JVM directory. File separators are turned
     * into forward slashes, so C:\jre is saved as C:/jre. Write errors are ignored.
     */
    private final void saveNativeSettings(String tempDirPath) {
        // Save the results so that they can be used in later runs
        PropertyList nativeSettings = new PropertyList();
        nativeSettings.setProperty("nativeJvmHomeDir", getPropertyList().getProperty("nativeJvmHomeDir", "").replace(File.separatorChar, '/'));
        nativeSettings.setBooleanProperty("nativeJvmInstalled", getPropertyList().getBooleanProperty("nativeJvmInstalled", false));
        nativeSettings.setBooleanProperty("nativeJvmInstalledInTemp", getPropertyList().getBooleanProperty("nativeJvmInstalledInTemp", false));
        nativeSettings.setBooleanProperty("configureWinRegistry", getPropertyList().getBooleanProperty("configureWinRegistry", true));
        tempDirPath = tempDirPath.replace(File.separatorChar, '/');
        nativeSettings.setProperty("nativeTempJvmDir", tempDirPath);
		
        File nativeSettingsFile = new File("native.properties");
        try (FileOutputStream fos = new FileOutputStream(nativeSettingsFile)) {
            nativeSettings.save(fos, "Native platform settings");
            fos.close();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * The first call starts the worker, whether the panel is being activated or not. Later calls
     * only advance to the next panel when activated, so returning to a finished page skips it.
     */
    public void setActive(boolean active) {
        isActive = active;
        if (!installedJvm) {
			log("Starting thread");
            // Marked first: the thread may finish and leave the panel before this call returns.
            installedJvm = true;
            Thread thread = new Thread(this);
            thread.start();
        }
        else if (active) {
            showNextPanel();
        }
    }
	
    public void userCanceled() {
        canceled = true;
    }
	
	/**
	 * Both stay off while the page is shown; run enables them directly on the wizard's buttons
	 * instead.
	 */
	public boolean isNextButtonEnabled() {
		return false;
	}
	
	public boolean isPreviousButtonEnabled() {
		return false;
	}
	
    private final String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

	/**
	 * Text over 35 characters keeps its first 35 plus "...", so a 50-character message shows as 38
	 * characters.
	 */
	void setStatus(String text) {
		if (text.length() > 35)
			text = text.substring(0, 35) + "...";
		UiUtilities.update(status, text);
	}

	/**
	 * Writes to the panel's download log and to the installer's debug output.
	 */
	void log(String text) {
		log.write(text);
		JExpressInstaller.installer.debug(text);
	}
	
	void logException(String text, Throwable t) {
		gotError(text);
		JExpressInstaller.installer.logException(this, text, t);
	}
	
	/**
	 * Clears the ok field; a caller's local ok is separate and must be set on its own.
	 */
	void gotError(String text) {
		log(text);
		JExpressInstaller.getInstaller().logError(text);
		ok = false;
	}
	
	void monitor(String text) {
		log(text);
	}
	
	public String getName() {
		return "InstallJvmPanel";
	}
	
	public void reset() {
		// Lets the next setActive start the worker again.
		installedJvm = false;
	}
	
    /**
     * Only existence is checked. On Windows any one of jrew.exe, jre.exe, javaw.exe or java.exe
     * counts as a JVM; elsewhere jre or java does.
     */
    boolean newJvmInstallationOk(File jreDir) {
        boolean jreOk = true;
        if (OS.isWindows()) {
            File jrew = new File(jreDir, "jrew.exe");
            File jre = new File(jreDir, "jre.exe");
            File javaw = new File(jreDir, "javaw.exe");
            File java = new File(jreDir, "java.exe");
            if (!jrew.exists() && !jre.exists() && !java.exists() && !javaw.exists())
                jreOk = false;
        }
        else {
            File jre = new File(jreDir, "jre");
            File jvm = new File(jreDir, "java");
            if (!jre.exists() && !jvm.exists())
                jreOk = false;
        }
        return jreOk;
    }
	
	private final void initFields() {
		   debugging = false;
		   Margin = 20;
	}
	
	/**
	 * Builds a bold heading, a blank title and a progress bar over a small status label, both
	 * stretched across the width. No work starts here; the worker waits for setActive.
	 */
	public InstallJvmPanel(PropertyList list, Log log) {
        super(list, log);
		initFields();
		
		// Assigned before the first log call below, which writes through it.
		this.log = new Log("download");
		log("Instantiating. . .");
        
		JExpressInstaller installer = JExpressInstaller.getInstaller();
		
        EmptyBorder paddingBorder = new EmptyBorder(12,12,12,12);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(paddingBorder);
        
        JPanel panel = new JPanel();		
        GridBagControl control = new GridBagControl(panel);
        control.addVerticalSpace();
        
        unpackingLabel = new JLabel(getLocalizedString("Unpacking"), SwingConstants.CENTER);
        LocaleTranslator.setFont(unpackingLabel, new Font("Bold", java.awt.Font.BOLD, 12));
        control.addCentered(unpackingLabel);
        control.endRow();
        
        control.addVerticalSpace();
        // An extra gap when the installer has several file groups.
        if (installer.multipleFileGroups()) {
            control.addVerticalSpace();
        }
        
        title = new JLabel(" ", SwingConstants.CENTER);
        LocaleTranslator.setFont(title, new Font("BigFont", java.awt.Font.BOLD, 12));
        control.addCentered(title);
        control.endRow();
        control.addVerticalSpace();
        
        JPanel progressPanel = new JPanel();
        GridBagControl progressControl = new GridBagControl(progressPanel);
        GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        
        progressBar = new JProgressBar();
        // Sets the 0 to 100 scale used by the bar that autoProgress drives.
        progressBar.setMaximum(100);
		progressControl.add(constraints, progressBar);
        progressControl.endRow();
        
        // Forty spaces give the label a width before any status text is set.
        status = new JLabel("                                        ");
        LocaleTranslator.setFont(status, new Font("SmallFont", java.awt.Font.PLAIN, 10));
        progressControl.add(constraints, status);
        progressControl.endRow();

        control.add(constraints, progressPanel);
        control.addVerticalSpace();
		
		add(panel);
		
		log("Instantiated");
    }

}
