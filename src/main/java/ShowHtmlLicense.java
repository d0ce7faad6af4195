/*
 * Shows the license as HTML on a wizard step and keeps the Next button off until the user ticks
 * the accept checkbox. Each time the panel becomes active, the checkbox is cleared and Next is
 * disabled to match. Then license.html is extracted and read from the working directory if a copy
 * is there, otherwise from the installer's temp directory. Both the checkbox listener and
 * isNextButtonEnabled take the Next state from the checkbox, so the two must stay in step.
 */
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

public class ShowHtmlLicense extends WizardPanel
	implements InstallPropertyNames, ActionListener {

	JTextPane area;
	JCheckBox acceptedLicense;

    public ShowHtmlLicense(PropertyList pl, Log l) {
        super(pl, l);
		acceptedLicense = new JCheckBox("Accept license");
		// The panel listens to its own checkbox, so each toggle reaches actionPerformed below.
		acceptedLicense.addActionListener(this);
		area = new JTextPane();
        setLayout(new BorderLayout());
        add(new JScrollPane(area), BorderLayout.CENTER);
        add(acceptedLicense, BorderLayout.NORTH);
    }

	public String getNextButtonLabel() {
		return "Accept License>>";
	}

	public boolean isNextButtonEnabled() {
		return acceptedLicense.isSelected();
	}

	/**
	 * Runs on each checkbox toggle and enables Next only while the box is ticked.
	 */
	public void actionPerformed(ActionEvent e) {
		getNextButton().setEnabled(acceptedLicense.isSelected());
	}

    public void setActive(boolean active) {
        if (active) {
            try {
				// Reactivating the panel, for example after going back, withdraws any earlier
				// acceptance, so the user has to tick again.
				acceptedLicense.setSelected(false);
				getNextButton().setEnabled(acceptedLicense.isSelected());
                showHtmlLicense();
            } catch (Exception e) {}
        }
    }

    public void showHtmlLicense() throws Exception {
        String fileName;

        try {
            CustomInstaller.extractFile("license.html");

            String tempDirectory = CustomInstaller.getTempDirectory();
            fileName = "license.html";
            // A copy in the current working directory wins; the temp directory path is used only
            // when none exists there.
            if (!(new File(fileName)).exists()) {
                fileName = tempDirectory + "/" + fileName;
            }

            BufferedReader readMe = new BufferedReader(new FileReader(fileName));
            // fileName is reused from here on to build up the file's text.
            fileName = "";
            String line;
            for (line = readMe.readLine(); line != null; line = readMe.readLine()) {
                fileName += line;
            }
			area.setEditorKit(new HTMLEditorKit());
			area.setText(fileName);
			// Puts the caret at the start so the view opens at the top of the document.
			area.getCaret().setDot(0);
			area.revalidate();
            revalidate();
            readMe.close();
        } catch (Exception e) {
            // Extraction, lookup and read failures all end here as a dialog, so none of them
            // propagates to setActive.
            JOptionPane.showMessageDialog(null, "readme=" + e, "alert", JOptionPane.ERROR_MESSAGE);
        }
    }

    private boolean dirOk(String dir) {
        boolean dirOk = false;

        if (dir != null && dir.length() > 0) {
            java.io.File f = new java.io.File(dir);
            dirOk = f.exists();
        }

        return dirOk;
    }
}
