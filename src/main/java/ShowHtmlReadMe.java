/*
 * Shows read-me.html as rendered HTML in a scrolling pane on a wizard step and reloads it each
 * time the panel becomes active. The file is extracted, read from the working directory if a copy
 * exists there, otherwise from the installer's temp directory, and its lines are joined and set as
 * the pane's text.
 */
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

public class ShowHtmlReadMe extends WizardPanel
	implements InstallPropertyNames, JExpressConstants {
	JTextPane area;

    public ShowHtmlReadMe(PropertyList pl, Log l) {
        super(pl, l);
		area = new JTextPane();
        setLayout(new BorderLayout());
        add(new JScrollPane(area), BorderLayout.CENTER);
    }

    public void setActive(boolean active) {
        if (active) {
            try {
                showHtmlReadMe();
            } catch (Exception e) {}
        }
    }

    public void showHtmlReadMe() throws Exception {
        String fileName;

        try {
            CustomInstaller.extractFile("read-me.html");

            String tempDirectory = CustomInstaller.getTempDirectory();
            fileName = "read-me.html";
            // Falls back to the temp directory only when no read-me.html exists in the current
            // working directory.
            if (!(new File(fileName)).exists()) {
                fileName = tempDirectory + "/" + fileName;
            }

            BufferedReader readMe = new BufferedReader(new FileReader(fileName));
            fileName = "";
            String line;
            for (line = readMe.readLine(); line != null; line = readMe.readLine()) {
                fileName += line;
            }
			// The HTML kit is installed before setText so the text is parsed as HTML rather than
			// shown as source.
			area.setEditorKit(new HTMLEditorKit());
			area.setText(fileName);
			// Moving the caret to 0 makes the view start at the top of the document.
			area.getCaret().setDot(0);
			area.revalidate();
            revalidate();
            readMe.close();
        } catch (Exception e) {
            // Any failure in extracting or reading is caught here and shown in a dialog.
            JOptionPane.showMessageDialog(null, "readme=" + e, "alert", JOptionPane.ERROR_MESSAGE);
        }
    }
}
