/*
 * Replacement for the TarEntry of the modified com.ice.tar library that the installer was built
 * with, which can't be had. It holds only what GZipper uses, and hands the tar format on to
 * Apache Commons Compress.
 */
package com.ice.tar;

import java.io.File;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * A file to be written into a tar archive.
 */
public class TarEntry {

    File file;
    boolean ustar;

    /** Writes the entry's header in the POSIX ustar form, which allows long names. */
    public void setUSTarFormat() {
        ustar = true;
    }

    /** The header of this entry, named by its path relative to the root path. */
    TarArchiveEntry getHeader(String name) {
        return new TarArchiveEntry(file, name);
    }

    public TarEntry(File file) {
        this.file = file;
    }
}
