package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The contents of one entry of a zip or jar file. Closing it leaves the ZipFile open.
 */
public class ZipEntryInputStream extends FilterInputStream {

    public ZipEntryInputStream(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        super(zipFile.getInputStream(zipEntry));
    }
}
