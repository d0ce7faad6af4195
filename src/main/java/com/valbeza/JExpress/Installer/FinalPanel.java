/*
 * Builds the last wizard page. It always shows the package name and version over a completion
 * notice. It can also show how to start the program from the Windows menus, and which JVM was
 * installed plus the lines of a changes file. The constructor stores the property list in a static
 * field, which the static createDonePanel then reads. The constructor calls needMenuPanel and
 * needJreStatusPanel to pick which optional rows to stack. When the page is shown, setActive
 * rewrites the notice after a failed install and refreshes the JVM directory text. Both of those
 * components are held in static fields set during construction.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 *  Last panel for the install wizard.
 */
public class FinalPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants {
    
    /**
     * Holds the rows stacked by the constructor; it is the only child added to the page itself.
     */
    private static JPanel borderPanel;
    private static JPanel finalPanel;
    
    private static JLabel jreStatus;
    /**
     * Assigned by createDonePanel so that setActive can later replace its text.
     */
    private static JLabel noticeLabel;
    /**
     * Stays null unless nativeJvmInstalled was true when the status rows were built; setActive
     * checks for null before updating it.
     */
    private static JTextField jreDirStatus;
    /**
     * Set in the constructor before createDonePanel runs, because createDonePanel is static and
     * reads packageName and packageVersion from here.
     */
    private static PropertyList properties;
    
    /**
     * Centers the name and version, joined by two spaces, above the completion notice; unset
     * properties become empty strings, so name "Demo" and version "2.0" give "Demo  2.0".
     */
    public static JPanel createDonePanel() {
        EmptyBorder paddingBorder = new EmptyBorder(12,12,12,12);
        JPanel panel = new JPanel();
        GridBagControl control = new GridBagControl(panel);
        
        Font boldFont = new Font("Bold", java.awt.Font.BOLD, 12);
        String name = properties.getProperty("packageName", "");
        String version = properties.getProperty("packageVersion", "");
        String text = name + "  " + version;
        JLabel programName = new JLabel(text, SwingConstants.CENTER);
        LocaleTranslator.setFont(programName, boldFont);
        control.addCentered(programName);
        
        String installCompleteStr = getLocalizedString("InstallationComplete");
        noticeLabel = new JLabel(installCompleteStr, SwingConstants.CENTER);
        LocaleTranslator.setFont(noticeLabel, boldFont);
        control.addCentered(noticeLabel);
        
        return panel;
    }
    
    /**
     * Three rows in a 3x1 grid: the start hint, the menu hint, and the package name in bold, which
     * falls back to "Java applications" when packageName is unset.
     */
    JPanel createMenuPanel() {
        final EmptyBorder paddingBorder = new EmptyBorder(25,25,25,25);
        final Font boldFont = new Font("Bold", java.awt.Font.BOLD, 12);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3,1));
        panel.setBorder(paddingBorder);
        
        String toStartStr = getLocalizedString("ToStartProgram");
        JLabel startLabel = new JLabel(toStartStr, SwingConstants.CENTER);
        panel.add(startLabel);
        
        String clickMenuStr = getLocalizedString("SelectMenu");
        startLabel = new JLabel(clickMenuStr, SwingConstants.CENTER);
        panel.add(startLabel);
        
        String packageName = getPropertyList().getProperty("packageName", "Java applications");
        JLabel menuLabel = new JLabel(packageName, SwingConstants.CENTER);
        LocaleTranslator.setFont(menuLabel, boldFont);
        panel.add(menuLabel);
        
        return panel;
    }
    
    /**
     * Blank filler with 20-pixel padding, added below the menu rows only when no status rows
     * follow them.
     */
    JPanel createEmptyPanel() {
        final EmptyBorder blankBorder = new EmptyBorder(20,20,20,20);
        
        JPanel emptyPanel = new JPanel();
        emptyPanel.setLayout(new BorderLayout());
        emptyPanel.setBorder(blankBorder);
        
        JLabel nullLabel = new JLabel("");
        emptyPanel.add(nullLabel, BorderLayout.CENTER);
        
        return emptyPanel;
    }
    
    /**
     * Stacks a JVM line and its home directory when nativeJvmInstalled is set, then one centered
     * label per line of changes.txt, each preceded by a 12-pixel strut.
     */
    JPanel createJreStatusPanel() {
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
        statusPanel.add(Box.createVerticalStrut(12));
        
        if (getPropertyList().getBooleanProperty("nativeJvmInstalled")) {
            boolean shortened = false;
            
            String installedStr = getLocalizedString("InstalledIn");
            String jvm = getPropertyList().getProperty("jvmName");
            String jvmVersion = getPropertyList().getProperty("jvmVersion");
            String homeDir = getPropertyList().getProperty("nativeJvmHomeDir");
            // Paths over 30 characters keep their first 30 plus "...", so a 42-character path
            // shows as 33 characters; setActive later puts the full nativeJvmHomeDir back into the
            // field.
            if (homeDir.length() > 30) {
                homeDir = homeDir.substring(0, 30) + "...";
                shortened = true;
            }
            
            // Name, version and the localized text separated by single spaces, ending in a colon.
            String status = jvm + ' ' + jvmVersion + ' ' + installedStr + ':';
            
            statusPanel.add(Box.createVerticalStrut(12));
            jreStatus = new JLabel(status, SwingConstants.CENTER);
            statusPanel.add(jreStatus);
            jreDirStatus = new JTextField(homeDir, SwingConstants.CENTER);
            statusPanel.add(jreDirStatus);
        }
        
        // Any failure to open or read the file, including its absence, is caught and ignored,
        // keeping whatever lines were already added.
        File changes = new File(TempFiles.getDefaultDirectory(), "changes.txt");
        try {
            FileReader fr = new FileReader(changes);
            BufferedReader reader = new BufferedReader(fr);
            String nextLine = reader.readLine();
            while (nextLine != null) {
                statusPanel.add(Box.createVerticalStrut(12));
                JLabel label = new JLabel(nextLine, SwingConstants.CENTER);
                statusPanel.add(centerLabel(label));
                Thread.yield();
                nextLine = reader.readLine();
            }
            reader.close();
            fr.close();
        } catch (Throwable t) {
        }
        
        return statusPanel;
    }
    
    /**
     * The 1x1 grid stretches the label across the row, so its centered alignment places the text
     * in the middle.
     */
    JPanel centerLabel(JLabel label) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1,1));
        panel.add(label);
        return panel;
    }
    
    /**
     * Mirrors the two sources createJreStatusPanel draws from: the changes file existing, or a JVM
     * having been installed.
     */
    private final boolean needJreStatusPanel() {
        boolean needed = false;
        
        File changes = new File(TempFiles.getDefaultDirectory(), "changes.txt");
        if (changes.exists() || getPropertyList().getBooleanProperty("nativeJvmInstalled")) {
            needed = true;
        }
        
        return needed;
    }
    
    /**
     * True only on Windows, with tellUserHowToStart set and at least one name in the menus
     * property list.
     */
    private final boolean needMenuPanel() {
        boolean needed = false;
        
        if (OS.isWindows()) {
            if (getPropertyList().getBooleanProperty("tellUserHowToStart")) {
                PropertyList menus = getPropertyList().getPropertyListProperty("menus");
                needed = (menus.propertyNames().hasMoreElements());
            }
        }
        
        return needed;
    }
    
    protected static String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }
    
    public void setActive(boolean state) {
        if (state) {
            // installSuccessful defaults to true, so only an explicit false swaps in the
            // unsuccessful message.
            boolean finished = getPropertyList().getBooleanProperty("installSuccessful", true);
            if (!finished) {
                UiLayoutUtilities.update(noticeLabel, getLocalizedString("InstallationUnsuccessful"));
            }
            
            // The untruncated directory replaces any shortened text shown at construction.
            if (jreDirStatus != null) {
                String homeDir = getPropertyList().getProperty("nativeJvmHomeDir");
                UiLayoutUtilities.update(jreDirStatus, homeDir);
            }
        }
    }
    
    public boolean isPreviousButtonEnabled() {
        return false;
    }
    
    public boolean isCancelButtonEnabled() {
        return false;
    }
    
    public String getName() {
        return "FinalPanel";
    }
    
    //    ========================== Constructor ==========================
    
    public FinalPanel(PropertyList list, Log log) {
        super(list, log);
        
        // Must come before createDonePanel, which reads the static properties field.
        properties = list;
        
        EmptyBorder blankBorder = new EmptyBorder(20,20,20,20);
        setLayout(new BorderLayout());
        setBorder(blankBorder);
        borderPanel = new JPanel();
        GridBagControl control = new GridBagControl(borderPanel);
        
        // Both decisions are made before adding rows, since whether the empty filler is added
        // depends on the pair.
        boolean needMenusPanel = this.needMenuPanel();
        boolean needJreStatusPanel = this.needJreStatusPanel();
        
        // Top spacing; when no optional rows follow, a matching space is added at the end so the
        // done rows sit centered.
        control.addVerticalSpace();
        JComponent donePanel = createDonePanel();
        control.add(donePanel);
        control.endRow();
        
        if (needMenusPanel) {
            JPanel menusPanel = createMenuPanel();
            control.add(menusPanel);
            control.endRow();
            
            // Filler only when the menu rows are the last rows.
            if (!needJreStatusPanel) {
                JComponent emptyPanel = createEmptyPanel();
                control.add(emptyPanel);
                control.endRow();
            }
        }
        
        if (needJreStatusPanel) {
            JPanel jreStatusPanel = createJreStatusPanel();
            control.add(jreStatusPanel);
            control.endRow();
        }
        
        // Center the contents vertically
        if (!needMenusPanel && !needJreStatusPanel) {
            control.addVerticalSpace();
        }
        
        add(borderPanel);
    }
}
