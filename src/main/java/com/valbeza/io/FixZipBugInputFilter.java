package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Wraps the stream of a zip entry. The streams of current runtimes need no repair, so the bytes
 * pass through unchanged.
 */
public class FixZipBugInputFilter extends FilterInputStream {

    public FixZipBugInputFilter(InputStream in) {
        super(in);
    }
}
