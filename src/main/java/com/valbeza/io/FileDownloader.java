package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.FileProgressUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * FileDownloader displays a dialog, and downloads files from the server to the local host.
 * File paths are relative to the given directory.
 */
public class FileDownloader extends FileProgressUI
{
	/**
	 * True if a dialog should be displayed.
	 */
	boolean dialogEnabled;
	String filename;
	String baseUrlName;
    File dir;
	Thread thread;

	protected void userCanceled() {
        if (thread != null) thread.stop();
		setVisible(false);
		ok = false;
	}

	public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
	}

	public boolean isDialogEnabled() {
        return dialogEnabled;
	}

	/**
	 * Download a file from the server.
	 */
	public void getFile(String filename, String baseUrlName, File dir) {
        this.filename = filename;
        this.baseUrlName = baseUrlName;
        this.dir = dir;
        // A cancel from the dialog stops this thread, while the download runs
        thread = Thread.currentThread();

        URL url = null;
		URL baseUrl = null;
        InputStream in = null;
        FileOutputStream out = null;

		try {
			// Open the file
            baseUrl = new URL(baseUrlName);
            url = new URL(baseUrl, filename);
			// Local file: URLs are copied without showing the dialog.
			if (dialogEnabled && !isVisible()) {
				if (!"file".equals(url.getProtocol())) {
					// Display our dialog for the user
					setVisible(true);
				}
			}

			// Server paths use '/', so they are converted to the local separator before being
			// joined to dir.
			String subfileName = filename.replace('/', File.separatorChar);
			File file = new File(dir,subfileName);
			// A name that resolves outside dir, such as "../x", is refused before connecting or
			// writing anything.
			if (!isInsideDir(dir, file)) {
				throw new FileNotFoundException(filename);
			}

            setStatus("Connecting to " + url.getHost());
			URLConnection connection = url.openConnection();
			connection.connect();
			in = connection.getInputStream();

            // Get the file, creating the directories if necessary
            String parent = file.getParent();
            if (parent != null) new File(parent).mkdirs();
			out = new FileOutputStream(file);

			// This is -1 when the length is unknown, and then only the byte count is shown.
			int dataLength = connection.getContentLength();
			int completed = 0;
			byte []lineData = new byte[50000];
			int bytesRead;
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead=in.read(lineData)) > 0) {
                completed += bytesRead;
				if (dataLength > 0) {
					// Update the download progress bar
					int percent = (int) (completed/(float)dataLength * 100.0f);
                    if (percent < 0) percent = 1;
					setProgressBar(percent);

					// Update the download status bar
					setStatus(subfileName + ": " + String.valueOf(completed/1024) + "K bytes: " + String.valueOf(percent) + '%');
				}
				else {
					// Update the download status bar
					setStatus(subfileName + ": " + String.valueOf(completed/1024) + "K bytes");
				}

                out.write(lineData, 0, bytesRead);
				TimeSharer.yield();
			}

            out.close();
            in.close();

            // Update the progress bars
			setProgressBar(100);
            setStatus(subfileName+": 100%");

			// Get rid of the frame
			if (dialogEnabled && isVisible()) {
				setVisible(false);
			}
		}
        catch (FileNotFoundException e) {
            setError(e);
        }
        catch (UnknownHostException e) {
            setError(e);
            firewallError = true;
        }
        catch (NoRouteToHostException e) {
            setError(e);
            firewallError = true;
        }
        catch (Throwable e) {
            setError(e);
        }
        finally {
            thread = null;
            // On an error or a cancel the streams are still open
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

	public Thread getThread() {
        return thread;
    }

	/**
	 * True only if file's canonical path lies under base; a null base means the current directory.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		File baseDir = (base == null) ? new File("") : base;
		String basePath = baseDir.getAbsoluteFile().getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/bc" from matching base "/a/b".
		if (!basePath.endsWith(File.separator)) basePath += File.separator;
		return file.getAbsoluteFile().getCanonicalPath().startsWith(basePath);
	}

	public FileDownloader() {
        super();
		ok = true;
		dialogEnabled = true;
		setTitle("Downloading...");
    }
}
