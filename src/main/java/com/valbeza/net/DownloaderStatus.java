package com.valbeza.net;

/**
 * Told by a Downloader how its downloads go.
 */
public interface DownloaderStatus {

    /** The name of the file being downloaded. */
    public void setFilename(String filename);

    /** The number of the file being downloaded, counting from 1. */
    public void setFileIndex(int fileIndex);

    public void setTotalFileCount(int count);

    /** Called with true when every file is done or the download stopped. */
    public void setDone(boolean done);
}
