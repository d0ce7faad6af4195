package com.valbeza.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Gives a text stream this platform's line endings: "\r\n", "\r" and "\n" each become the line
 * separator. A stream that is not text passes through byte for byte. A stream is text when it is
 * flagged so, or when its file name ends with one of the text extensions.
 */
public class LineEndingInputFilter extends FilterInputStream {

    /** Extensions of text files, lowercase and without the dot; shared by every filter. */
    static Vector textExtensions = new Vector();

    private static final int None = -2;

    boolean isText;
    byte[] separator = System.getProperty("line.separator", "\n").getBytes();
    // the separator bytes not yet returned start here
    int separatorIndex = separator.length;
    // a byte read ahead after a '\r', or None
    int lookAhead = None;
    byte[] buffer = new byte[8192];
    int bufferIndex;
    int bufferLength;

    /**
     * Sets the extensions of text files, separated by blanks, commas or semicolons, such as
     * "txt, html;.properties *.sh".
     */
    public static void setTextExtensions(String extensions) {
        Vector list = new Vector();
        StringTokenizer tokens = new StringTokenizer(extensions, " \t,;");
        while (tokens.hasMoreTokens()) {
            String extension = tokens.nextToken();
            if (extension.startsWith("*")) {
                extension = extension.substring(1);
            }
            if (extension.startsWith(".")) {
                extension = extension.substring(1);
            }
            if (extension.length() > 0) {
                list.addElement(extension.toLowerCase());
            }
        }
        textExtensions = list;
    }

    /** True if the file name ends with one of the text extensions. */
    static boolean isTextFilename(String filename) {
        boolean text = false;
        String name = filename.toLowerCase();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            text = textExtensions.contains(name.substring(dot + 1));
        }
        return text;
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public int read() throws IOException {
        if (!isText) {
            return in.read();
        }
        if (separatorIndex < separator.length) {
            return separator[separatorIndex++] & 0xff;
        }
        int c = nextByte();
        if (c == '\r' || c == '\n') {
            if (c == '\r') {
                int next = nextByte();
                if (next != '\n') {
                    lookAhead = next;
                }
            }
            separatorIndex = 0;
            c = separator[separatorIndex++] & 0xff;
        }
        return c;
    }

    /**
     * Waits for the first byte only, then returns what is at hand; so it returns 0 only when len
     * is 0, and -1 only at the end of the stream.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (!isText) {
            return in.read(b, off, len);
        }
        if (len <= 0) {
            return 0;
        }
        int c = read();
        if (c < 0) {
            return -1;
        }
        b[off] = (byte)c;
        int count = 1;
        while (count < len && (separatorIndex < separator.length || lookAhead >= 0 || bufferIndex < bufferLength)) {
            c = read();
            if (c < 0) {
                break;
            }
            b[off + count++] = (byte)c;
        }
        return count;
    }

    public int available() throws IOException {
        if (!isText) {
            return in.available();
        }
        return (separator.length - separatorIndex) + (lookAhead >= 0 ? 1 : 0) + (bufferLength - bufferIndex) + in.available();
    }

    private final int nextByte() throws IOException {
        int c;
        if (lookAhead != None) {
            c = lookAhead;
            lookAhead = None;
        } else {
            while (bufferIndex >= bufferLength && bufferLength >= 0) {
                bufferIndex = 0;
                bufferLength = in.read(buffer);
            }
            if (bufferLength < 0) {
                bufferLength = 0;
                c = -1;
            } else {
                c = buffer[bufferIndex++] & 0xff;
            }
        }
        return c;
    }

    public LineEndingInputFilter(String filename, InputStream in) {
        this(in, isTextFilename(filename));
    }

    public LineEndingInputFilter(InputStream in) {
        this(in, false);
    }

    public LineEndingInputFilter(InputStream in, boolean isText) {
        super(in);
        this.isText = isText;
    }
}
