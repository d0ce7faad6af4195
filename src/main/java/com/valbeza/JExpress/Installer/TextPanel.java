/*
 * Wizard step that shows a text resource in a read-only, word-wrapping text area, loading it on a
 * background thread. setActive starts run on a new thread when the file is not yet loaded, then
 * yield-waits until getFile sets gotFile or loadFailed; run calls getFile and moves to the next
 * panel on failure. The text is looked up first as a resource with a language suffix, falling back
 * to the plain name. Next is enabled only once the file is loaded while the panel is active.
 * setTextFilename must run before activation, since getFile reads filename.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

public class
TextPanel
    extends WizardPanel
    implements InstallPropertyNames, Runnable
{
    final String Loading = "loading";
    final String Displaying = "displaying";
    final boolean debugging = false;
    protected String filename;
    protected StringBuffer text;
    // Set by the loading thread and read by the activating thread, which waits on them.
    protected volatile boolean gotFile = false;
    volatile boolean loadFailed = false;
    /**
     * Gates setNextButtonEnabled and showText: while it is false, the Next button is left alone
     * and the area shows a single space.
     */
    protected boolean active = false;
    Log log;
    JTextArea textArea;
    JViewport displayViewport;
    Thread thread;
    boolean startedRun = false;
    boolean isHtml = false;

    public boolean
    getFile()
    {
        boolean okContinuing = true;

        // Next stays disabled for the whole load and is re-enabled at the end only if the panel is
        // active.
        setNextButtonEnabled(false);

        log("getting file");
        try {
            // A null or empty filename is turned into a FileNotFoundException so it takes the same
            // failure path as a missing resource.
            if (filename == null) {
                throw new FileNotFoundException("null");
            } else if (filename.length() <= 0) {
                throw new FileNotFoundException(filename);
            }

            // With filename license.txt and language fr, the first lookup is license.txt.fr. Only
            // the last path element of the name is used as the resource name.
            String extension = "." + JExpressInstaller.getInstaller().getLanguage();

            log("extension " + extension);

            String txtFilename = filename + extension;
            log("filename is " + txtFilename);
            File file = new File(txtFilename);
            InputStream inStream = null;
            try {
                // get the language version from the installer's resources
                inStream = JExpressInstaller.getInstaller().getResourceAsStream(file.getName());
            } catch (Exception e) {
                log(e);
            }

            // If we couldn't find the language version, use the default text.
            if (inStream == null) {
                log("trying default filename " + filename);
                file = new File(filename);
                inStream = JExpressInstaller.getInstaller().getResourceAsStream(file.getName());
            }
            // Both lookups have failed, so the exception leads to the failure branch below.
            if (inStream == null) {
                throw new FileNotFoundException(filename);
            }

            // the file may be a text file generated on a different platform, so we
            // need to make sure that things are converted correctly
            LineEndingInputFilter filterIn = new LineEndingInputFilter(filename, inStream);

            // Every line, the last included, is followed by the platform line separator in the
            // buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(filterIn));
            // The default loading message is replaced only once reading starts. If reading fails
            // midway, text holds the lines read so far.
            text = new StringBuffer();
            String line = reader.readLine();
            while (line != null) {
                log(line);

                text.append(line + System.getProperty("line.separator"));
                line = reader.readLine();

                // to keep this from hogging the processor when it's in another
                // thread
                Thread.yield();
            }
            reader.close();
            filterIn.close();
            inStream.close();

            log(file.getPath() + " received");
            // showText runs before gotFile is set, so the waiting setActive is released only after
            // the text area holds the new content.
            showText();
            gotFile = true;

            if (active) {
                log("Panel is active");
                setNextButtonEnabled(true);
            }
        } catch(Throwable e) {
            okContinuing = false;
            // run() moves on to the next panel, whose Next button the released wait must leave
            // alone
            active = false;
            loadFailed = true;
            String message = "Unable to load text file " + filename;
            log(message);
            JExpressInstaller.getInstaller().logException(this, message, e);
            return okContinuing;
        }

        return okContinuing;
    }


    public void
    setActive(boolean value)
    {
        if (value) {
            log("Panel active: " + String.valueOf(value));
            active = value;
            // The file is loaded at most once per panel. loadFailed is cleared first so that an
            // earlier failure does not end the wait at once, which lets a later activation retry
            // the load.
            if (!gotFile) {
                loadFailed = false;
                // start a separate thread to load the file
                Thread thread = new Thread(this);
                thread.start();
            }
            // wait until the loading thread has the file or has failed to get it
            while (!gotFile && !loadFailed) {
                Thread.yield();
            }
            setNextButtonEnabled(gotFile);
            showText();
        }
    }

    public void run()
    {
        boolean okContinuing = true;
        if (!gotFile) {
            okContinuing = getFile();
        }
        if (okContinuing) {
            setNextButtonEnabled(gotFile);
        } else {
            // On failure the wizard skips this panel. active was cleared in getFile, so nothing on
            // this panel is enabled.
            showNextPanel();
        }
    }

    /**
     * Next starts out disabled for the wizard. This panel enables it itself through
     * setNextButtonEnabled once the text is loaded.
     */
    public boolean isNextButtonEnabled()
    {
        return false;
    }

    protected void
    setTextFilename(String name)
    {
        log("Setting filename to " + name);
        // trimFilename keeps only the last path element, so name must not be null.
        filename = trimFilename(name);
        boolean html = false;
        if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm")) {
            html = true;
        }
        isHtml = html;
    }

    protected StringBuffer
    getText()
    {
        return text;
    }

    protected void
    setNextButtonEnabled(boolean value)
    {
        if (active) {
            getNextButton().setEnabled(value);
        }
    }

    protected void
    showText()
    {
        // An inactive panel shows a single space, so the loaded text appears only while the panel
        // is active.
        if (active) {
            log("Showing text: " + text.toString());
            updateText(text.toString());
        } else {
            updateText(" ");
        }
    }


    private final void
    updateText(String s)
    {
        UiUtilities.update(textArea, s);
        // Reads the viewport position before the update and applies it again afterwards, so the
        // change of text does not by itself decide where the view ends up.
        Point p = displayViewport.getViewPosition();
        UiUtilities.update(displayViewport, p);
    }


    private final String
    trimFilename(String s)
    {
        // The backslash is searched first, and the slash only when there is no backslash:
        // docs/a\b/c.txt gives b/c.txt, while docs/c.txt gives c.txt.
        int i = s.lastIndexOf('\\');
        if (i < 0) {
            i = s.lastIndexOf('/');
        }
        if (i >= 0 ) {
            s = s.substring(i + 1);
        }
        return s;
    }


    /***************
     * Localization
     ***************/
    private final String
    getLocalizedString(String key)
    {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }


    protected void
    log(String message)
    {
        log.write(message);
    }

    protected void
    log(Throwable t)
    {
        log.write(t);
        t.printStackTrace();
    }

    /**
     * Logs the message only when debugging is enabled.
     */
    void debug(String message)
    {
        if (debugging) {
            log(message);
        }
    }

    public TextPanel(PropertyList properties, Log errorLog)
    {
        super(properties, errorLog);
        // Messages go to a separate textpanel log, not to the errorLog given to the superclass;
        // log(Throwable) also prints the stack trace.
        log = new Log("textpanel");
        String loadingFile = getLocalizedString("LoadingFile");
        // Until getFile replaces it, the buffer holds the localized LoadingFile message, which the
        // text area shows at first.
        text = new StringBuffer(loadingFile); // default

        EmptyBorder border = new EmptyBorder(12, 12, 12, 12);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);
        JPanel panel = new JPanel();
        GridBagControl control = new GridBagControl(panel);
        GridBagConstraints c = control.getConstraints();
        // Fill BOTH with weights of 1 lets the scroll pane take all the space in the panel. The
        // vertical bar appears only when needed, and horizontal scrolling is off because lines
        // wrap at word boundaries.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;

        textArea = new JTextArea(text.toString());
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        int vsbPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
        int hsbPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
        JScrollPane displayScrollPane = new JScrollPane(vsbPolicy, hsbPolicy);
        displayViewport = displayScrollPane.getViewport();
        displayViewport.add(textArea);
        control.endRow(c, displayScrollPane);

        add(panel);

        new Action();
    }

    class
    Action
        implements ActionListener
    {
        public
        Action()
        {
        }
        public void actionPerformed(ActionEvent event)
        {
        }
    }
}
