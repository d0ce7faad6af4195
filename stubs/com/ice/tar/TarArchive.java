/*
 * Replacement for the TarArchive of the modified com.ice.tar library that the installer was built
 * with, which can't be had (the published one lacks members used here and does not run on current
 * Java). It holds only the members GZipper calls, and hands reading and writing the tar format on
 * to Apache Commons Compress.
 */
package com.ice.tar;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.ui.TextDisplayable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * A tar archive read from or written to a stream. Reading goes forward only: each entry is seen
 * once, so a search for an entry that lies behind the current one fails until the archive is
 * opened again.
 */
public class TarArchive {

    TarArchiveInputStream tarIn;
    TarArchiveOutputStream tarOut;
    boolean debug;
    boolean verbose;
    boolean asciiTranslation;
    boolean keepOldFiles;
    String rootPath;
    TextDisplayable textDisplay;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Progress goes to the text display instead; the argument is ignored. */
    public void setTarProgressDisplay(Object display) {
    }

    /**
     * When on, the files extracted that LineEndingInputFilter takes for text by their names get
     * this platform's line endings.
     */
    public void setAsciiTranslation(boolean asciiTranslation) {
        this.asciiTranslation = asciiTranslation;
    }

    /** When on, files that already exist are not overwritten on extraction. */
    public void setKeepOldFiles(boolean keepOldFiles) {
        this.keepOldFiles = keepOldFiles;
    }

    /** Entries written are named relative to this directory. */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /** Receives the name of each entry extracted and, as increments, the bytes written. */
    public void setTextDisplay(TextDisplayable textDisplay) {
        this.textDisplay = textDisplay;
    }

    public TextDisplayable getTextDisplay() {
        return textDisplay;
    }

    /** Writes the entry, and everything below it when it is a directory and recurse is set. */
    public void writeEntry(TarEntry entry, boolean recurse) throws IOException {
        File file = entry.file;
        String name = file.getPath();
        if (rootPath != null && name.startsWith(rootPath)) {
            name = name.substring(rootPath.length());
        }
        name = name.replace(File.separatorChar, '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (entry.ustar) {
            tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        }
        tarOut.putArchiveEntry(entry.getHeader(name));
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                in.transferTo(tarOut);
            } finally {
                in.close();
            }
        }
        tarOut.closeArchiveEntry();
        if (recurse && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                TarEntry child = new TarEntry(new File(file, children[i]));
                child.ustar = entry.ustar;
                writeEntry(child, true);
            }
        }
    }

    /** Extracts every remaining entry into the directory. */
    public void extractContents(File directory) throws IOException {
        for (TarArchiveEntry entry = tarIn.getNextEntry(); entry != null; entry = tarIn.getNextEntry()) {
            extract(entry, directory);
        }
    }

    /**
     * Reads forward to the entry with the name and extracts it into the directory.
     * @return false if no entry after the current one has the name.
     */
    public boolean extractEntry(File directory, String name) throws IOException {
        for (TarArchiveEntry entry = tarIn.getNextEntry(); entry != null; entry = tarIn.getNextEntry()) {
            if (entry.getName().equals(name)) {
                extract(entry, directory);
                return true;
            }
        }
        return false;
    }

    /** The number of the remaining entries, which are passed over. */
    public int getCount() throws IOException {
        return getFilenames().size();
    }

    /** The names of the remaining entries, which are passed over. */
    public List getFilenames() throws IOException {
        List names = new Vector();
        for (TarArchiveEntry entry = tarIn.getNextEntry(); entry != null; entry = tarIn.getNextEntry()) {
            names.add(entry.getName());
        }
        return names;
    }

    public void closeArchive() throws IOException {
        if (tarIn != null) {
            tarIn.close();
        }
        if (tarOut != null) {
            tarOut.close();
        }
    }

    private void extract(TarArchiveEntry entry, File directory) throws IOException {
        File file = new File(directory, entry.getName().replace('/', File.separatorChar));
        if (textDisplay != null) {
            textDisplay.displayText(entry.getName());
        }
        if (entry.isDirectory()) {
            file.mkdirs();
            return;
        }
        if (keepOldFiles && file.exists()) {
            return;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = tarIn;
        if (asciiTranslation) {
            in = new LineEndingInputFilter(entry.getName(), tarIn);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[32768];
            for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
                if (textDisplay != null) {
                    textDisplay.displayProgress(count);
                }
            }
        } finally {
            out.close();
        }
    }

    public TarArchive(InputStream in, int blockSize) {
        tarIn = new TarArchiveInputStream(in, blockSize);
    }

    public TarArchive(OutputStream out) {
        tarOut = new TarArchiveOutputStream(out);
    }
}
