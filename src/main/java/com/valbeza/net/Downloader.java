package com.valbeza.net;

import com.valbeza.io.FileDownloader;
import com.valbeza.io.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Downloads a list of files from a web server into a directory, on a thread of its own. The list
 * is a text file of names, one a line, relative to the list's own url.
 */
public class Downloader implements Runnable {

    static Log errorLog;

    File directory;
    String baseUrl;
    Vector urlVector = new Vector();
    DownloaderStatus status;
    FileDownloader fileDownloader;
    boolean downloading;
    boolean canceled;

    public static void setErrorLog(Log log) {
        errorLog = log;
    }

    /** Reads the names of the files to download from the list at the url. */
    public void setUrlVectorFromUrl(String listUrl) {
        baseUrl = listUrl;
        urlVector.removeAllElements();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(listUrl).openStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    urlVector.addElement(line.trim());
                }
            }
            reader.close();
        } catch (Exception e) {
            logError("Unable to read the list of files at " + listUrl + ": " + e);
        }
    }

    public void setDownloaderStatus(DownloaderStatus status) {
        this.status = status;
    }

    public void startDownload() {
        downloading = true;
        new Thread(this).start();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void userCanceled() {
        canceled = true;
    }

    public void run() {
        status.setTotalFileCount(urlVector.size());
        for (int i = 0; i < urlVector.size() && !canceled; i++) {
            String filename = (String)urlVector.elementAt(i);
            status.setFilename(filename);
            status.setFileIndex(i + 1);
            fileDownloader.getFile(filename, baseUrl, directory);
            if (!fileDownloader.isOk()) {
                logError("Unable to download " + filename);
                canceled = true;
            }
        }
        downloading = false;
        status.setDone(true);
    }

    static void logError(String message) {
        if (errorLog != null) {
            errorLog.write(message);
        }
    }

    public Downloader(File directory) {
        this.directory = directory;
        fileDownloader = new FileDownloader();
        fileDownloader.setDialogEnabled(false);
    }
}
