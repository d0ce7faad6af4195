package com.valbeza.io;

import java.io.File;

/**
 * Downloads a jar, or any other file, from a web server into a directory.
 */
public class JarInstaller extends FileDownloader {

    /**
     * Downloads the file named relative to the url into the directory.
     * @return the downloaded file, or null if the download failed.
     */
    public File downloadFile(String filename, String urlSpecifier, File directory) {
        File file = null;
        getFile(filename, urlSpecifier, directory);
        if (isOk()) {
            file = new File(directory, filename.replace('/', File.separatorChar));
        }
        return file;
    }
}
