/*
 * Parses and writes a JAR manifest as a header section plus a list of per-file sections, each held
 * in a Properties. Parsing goes one character token at a time: nextToken reads the stream, folds
 * line ends into EOL and keeps EOF sticky. pushBack and pushBackRaw let a reader look one token
 * ahead. parseSection gathers "Name: value" pairs up to a blank line, and parseAvPair joins
 * continuation lines. Writing prints the version line, the header and then four fixed attributes
 * for each section, and createSection builds a section from SHA and MD5 digests of a file. The
 * canceled flag set through setCancel makes parsing, adding and writing stop early.
 */
package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.util.Base64;
import com.valbeza.util.Cancelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class JarManifest implements Cancelable {

    public static final String Name = "Name";
    public static final String DigestAlgorithms = "Digest-Algorithms";
    public static final String SHADigest = "SHA-Digest";
    public static final String MD5Digest = "MD5-Digest";
    public static final String ManifestVersion = "Manifest-Version";
    public static final String ManifestVersionNumber = "1.0";
    public static final String MetaInformationPathname = "META-INF";
    final static String ManifestFilename = "MANIFEST.MF";

    /**
     * Static, so every constructor swaps in a fresh Log for all instances; that Log, named
     * "jarManifest", writes only when its .log file already exists or logging is switched on.
     */
    private static Log jarManifestLog;

    /**
     * Set in initialize and compared against the int values returned by InputStream.read, where -1
     * means end of stream.
     */
    char Space;
    char Colon;
    int CarriageReturn;
    int EOL;
    int EOF;

    // name of the log file
    String JarManifestLogFilename;

    /**
     * Set true by parseManifest and by write(ZipOutputStream); the ZipFile constructor leaves it
     * false when the jar has no manifest entry.
     */
    boolean isJar;
    InputStream in;
    /**
     * One Properties per section after the header, in the order parsed or added.
     */
    Vector manifest;
    Properties headerSection;

    /**
     * Main one-token lookahead used by the parsing methods; nextToken checks it before the raw
     * slot and never clears it while it holds EOF.
     */
    boolean isPushedBack;
    int pushedBackToken;

    /**
     * Second slot used only inside nextToken to keep the character that followed a lone carriage
     * return.
     */
    boolean isPushedBackRaw;
    int pushedBackTokenRaw;

    int lineNumber;
    boolean canceled;

    public boolean isJar() {
        return isJar;
    }

    public Properties getHeader() {
        return headerSection;
    }

    void addHeader(String key, String value) {
        if (headerSection == null) {
            headerSection = new Properties();
        }
        headerSection.put(key, value);
    }

    public Vector getItems () {
        // Vector.clone is shallow, so the returned list shares the same section Properties
        // objects.
        return (Vector) manifest.clone();
    }

    public void clear() {
        manifest = new Vector();
    }

    public void addSection(Properties section) {
        if (canceled) {
            return;
        }
        manifest.addElement(section);
    }

    public void write(ZipOutputStream out) throws Exception {

        // isJar is set even when canceled, so a canceled write still marks the manifest as a jar.
        isJar = true;

        if (canceled) {
            return;
        }

        ZipEntry entry = new ZipEntry(getManifestPathname());
        out.putNextEntry(entry);
        PrintWriter w = new PrintWriter(out);
        write(w);
        // Closing the PrintWriter would also close the zip stream, so on runtimes that compare at
        // or above "1.2" it is only flushed, leaving out open for closeEntry and later entries;
        // the check is a string comparison.
        if (System.getProperty("java.version").compareTo("1.2") < 0) {
            w.close();
        } else {
            w.flush();
        }
        out.closeEntry();

    }

    public void write(OutputStream outputStream) throws Exception {
        if (canceled) {
            return;
        }

        PrintWriter w = new PrintWriter(outputStream);
        write(w);
        if (System.getProperty("java.version").compareTo("1.2") < 0) {
            w.close();
        } else {
            w.flush();
        }
    }

    /**
     * Writes the version line, the other header pairs in Properties enumeration order (not
     * insertion order), and a blank line. Then each section's four attributes follow in a fixed
     * order, each section ending with a blank line.
     */
    public void write(PrintWriter w) throws Exception {
        // Canceling before the call writes nothing at all, not even the version line.
        if (manifest == null || canceled) return;

        w.println("Manifest-Version: 1.0");
        if (headerSection != null) {
            Enumeration headerKeys = headerSection.propertyNames();
            String next;
            String value;
            while (headerKeys.hasMoreElements()) {
                next = (String) headerKeys.nextElement();
                value = headerSection.getProperty(next, "");
                // the version line is already written
                if (!next.equals(ManifestVersion)) {
                    w.println(next + ": " + value);
                }
            }
        }
        w.println();

        Properties section;

        for (Enumeration nodes = manifest.elements(); nodes.hasMoreElements() && !canceled;) {
            section = (Properties) nodes.nextElement();
            // Only these four keys are written, in this order, whatever else the section holds; a
            // missing key is printed as "Key: null" because getProperty returns null and string
            // concatenation turns it into that text.
            writeAVPair(section, Name, w);
            writeAVPair(section, DigestAlgorithms, w);
            writeAVPair(section, SHADigest, w);
            writeAVPair(section, MD5Digest, w);
            w.println();

            TimeSharer.yield();
        }
    }

    public void writeAVPair(Properties props, String key, PrintWriter w) throws Exception {
        String value = props.getProperty(key);
        w.println(key + ": " + value);
    }

    /**
     * Returns a section naming the entry with base64 SHA and MD5 digests of the file's bytes, or
     * null if anything throws, such as a missing file or an unavailable algorithm.
     */
    public static Properties createSection(String filePathname, String name) {

        Properties section = null;

        try {
            File file = new File(filePathname);
            FileInputStream fis = new FileInputStream(file.getPath());

            MessageDigest sha = MessageDigest.getInstance("SHA");
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            DigestInputStream shaStream = new DigestInputStream(fis, sha);
            // Reading from md5Stream pulls each byte through shaStream first, so one pass updates
            // both digests.
            DigestInputStream md5Stream = new DigestInputStream(shaStream, md5);

            byte[] buf = new byte[30000];
            long totalBytesRead = 0;
            // read the whole file so both digests see every byte
            int count = md5Stream.read(buf);
            totalBytesRead += count;
            while (count > 0) {
                TimeSharer.yield();
                count = md5Stream.read(buf);
                totalBytesRead += count;
            }
            log("totalBytesRead: " + String.valueOf(totalBytesRead));

            section = new Properties();
            section.put(Name, name);
            section.put(DigestAlgorithms, "SHA MD5");
            // base64 calls digest(), which completes and resets each digest, so it must run only
            // after the whole file is read and only once per stream.
            section.put(SHADigest, base64(shaStream));
            section.put(MD5Digest, base64(md5Stream));

            log("created section for " + name + " (" + filePathname + ')');

            md5Stream.close();
            shaStream.close();
            fis.close();
        }
        catch (java.lang.Throwable e) {
            log("Error adding entry to manifest " + name);
            log(e);
        }

        return section;
    }

    /**
     * The first section read becomes the header, replacing any earlier one; each later section
     * goes through addSection, which drops it once canceled.
     */
    public void parseManifest(InputStream inputStream) throws JarException {

        isJar = true;
        lineNumber = 1;
        log("started to parse manifest");

        try {

            in = inputStream;
            try {

                if (moreTokens()) {
                    headerSection = parseSection();
                }

                log("starting to add sections");
                while (moreTokens() && !canceled) {
                    addSection(parseSection());
                    TimeSharer.yield();
                }
                log("finished adding sections");

            } catch (IOException ioe) {
                ioe.printStackTrace();
                // lineNumber counts line ends read so far from 1, so the message points at the
                // line where reading failed.
                throw new JarException("Unable to parse manifest at line " + lineNumber + ": " + ioe);
            }

            // The stream is closed here only when parsing got this far without an exception.
            in.close();

        } catch (Exception e) {
            // Every exception here, including the JarException made above and those thrown by
            // parseAvPair, is wrapped again in a new JarException with this message.
            e.printStackTrace();
            throw new JarException ("Manifest stream not readable: " + e);
        }

        log("finished parsing manifest");

    }

    public static String getManifestPathname() {
        return "META-INF/MANIFEST.MF";
    }

    public static String getManifestDirname() {
        return "META-INF";
    }

    public static String getManifestFilename() {
        return ManifestFilename;
    }

    /**
     * Reads one section: pairs until a blank line or end of stream, then any further blank lines.
     */
    Properties parseSection() throws JarException, IOException {

        log("starting to parseSection");

        Properties props = new Properties();

        int nextToken;

        nextToken = nextToken();

        
        // do more tokens until hit eol
        while (nextToken != EOL && nextToken != EOF && !canceled) {

            // The token just read only showed that the line is not blank; it is put back so
            // parseAvPair sees the first character of the name.
            pushBack (nextToken);

            parseAvPair(props);

            nextToken = nextToken();

            TimeSharer.yield();
        }

        // skip the blank lines that end the section
        while (nextToken == EOL && nextToken != EOF && !canceled) {
            nextToken = nextToken();
            
            TimeSharer.yield();
        }


        // puts back last token, to indicate end of stream
        pushBack (nextToken);
        
        log("finished parseSection");

        // The first token of the next section, or EOF, now sits in the lookahead, so moreTokens in
        // parseManifest can test it without losing it.
        return props;
    }

    /**
     * Reads one "name: value" pair plus continuation lines into props; for example "Name: a/b"
     * then " c.class" stores Name = "a/bc.class", since the leading space of a continuation line
     * is dropped.
     */
    void parseAvPair(Properties props) throws JarException, IOException {

        log("starting to parseAvPair");

        StringBuffer sb = new StringBuffer();
        int nextToken;

        // assumes there are tokens, should call moreTokens() before calling this
        // add each token to the StringBuffer until finds a Colon
        nextToken = nextToken();
        // A line that reaches EOL or EOF before any colon leaves nextToken not equal to Colon and
        // fails just below.
        while (nextToken != Colon && nextToken != EOL && nextToken != EOF && !canceled) {
            sb.append((char) nextToken);
            nextToken = nextToken();
            TimeSharer.yield();
        }

        // When canceled the partly read pair is dropped and nothing is stored.
        if (canceled) {
            return;
        }

        if (nextToken != Colon) {
            throw new JarException("Colon expected in manifest at line " + lineNumber);
        }

        // look to see if next token is a Space, if not throw exception
        nextToken = nextToken();
        // Exactly one space must follow the colon; "Key:value" fails, while in "Key:  v" the
        // second space becomes part of the value.
        if (nextToken != Space) {
            throw new JarException("Space expected in manifest at line " + lineNumber);
        }


        // iterate of the value part until hit CR/LF, then check if next line
        // starts with a Space, if so, then keep going or end AvPair
        StringBuffer sbValue = new StringBuffer();

        boolean inValue = true;

        nextToken = nextToken();

        // go until hit EOL
        while (inValue) {

            // hit eol, check next token for Space to see if value is conitnued with
            // new line
            if (nextToken == EOL) {
                // The token after a line end decides the pair: a space continues the value on the
                // next line, and anything else is put back as the start of the next line or blank
                // line.
                nextToken = nextToken();
                if (nextToken != Space) {
                    pushBack(nextToken);
                    inValue = false;
                    // add attribute value pair
                    props.put(sb.toString(), sbValue.toString());
                    log("   attribute: " + sb.toString() + " value: " + sbValue.toString());
                }
            } else {
                // A last line with no line end is stored with the value read so far.
                if (nextToken == EOF) {
                    inValue = false;
                    // a last line with no line end still holds a pair
                    props.put(sb.toString(), sbValue.toString());
                } else {
                    sbValue.append((char) nextToken);
                }
            }
            // No further token is read once the pair is finished, so a token put back above stays
            // in the lookahead.
            if (inValue) {
                nextToken = nextToken();
            }

            TimeSharer.yield();
        }

        log("finished parseAvPair");
    }

    /**
     * Peeks one token and puts it back; any exception while peeking counts as no more tokens.
     */
    boolean moreTokens() {
        boolean result;
        int nextToken;
        try {
            nextToken = nextToken();
            pushBack (nextToken);
            if (nextToken == EOF) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    int nextToken() throws IOException {

        int nextToken;

        if (isPushedBack) {
            // A pushed-back EOF is returned but not cleared, so every later call also returns EOF.
            nextToken = pushedBackToken;
            if (nextToken != EOF) {
                isPushedBack = false;
            }
        } else if (isPushedBackRaw) {
            nextToken = pushedBackTokenRaw;
            isPushedBackRaw = false;
        } else {

            nextToken = in.read();

            // A carriage return is folded into a line end: CR LF yields one EOL, since the LF read
            // replaces it; CR followed by 'X' yields EOL now and 'X' on the next call through the
            // raw slot.
            if (nextToken == CarriageReturn) {
                nextToken = in.read();
                // just to make things simpler for the callers of this, replace this
                // token also, so whatever they are looking for continues to work
                if (nextToken != EOL) {
                    pushBackRaw(nextToken);
                    // invisibly put this in, so people watching for EOL won't know
                    // any different
                    nextToken = EOL;
                }
            }

            // Only line ends read fresh from the stream are counted; tokens returned from either
            // slot are not counted again.
            if (nextToken == EOL) {
                ++lineNumber;
            }

            if (nextToken == EOF) {
                // Storing EOF in the main slot makes end of stream sticky for all later calls.
                pushBack(nextToken);
            }
        }

        return nextToken;
    }

    /**
     * Finishes the stream's digest, which resets it, and returns the digest bytes in base64.
     */
    private final static String base64(DigestInputStream in) {

        MessageDigest digest = in.getMessageDigest();

        byte[] digestBytes = digest.digest();
        return Base64.toString(digestBytes);
    }

    void pushBack (int token) {
        isPushedBack = true;
        pushedBackToken = token;
    }

    void pushBackRaw (int token) {
        isPushedBackRaw = true;
        pushedBackTokenRaw = token;
    }

    public void setCancel(boolean cancel) {
        canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private final static void log(String message) {
        if (jarManifestLog != null) {
            jarManifestLog.write(message);
        }
    }

    private final static void log(Throwable e) {
        if (jarManifestLog != null) {
            jarManifestLog.write(e);
        }
    }

    private final void initialize() {

        Space = ' ';
        Colon = ':';
        CarriageReturn = 13; // carriage return
        EOL = 10; // '\n'
        EOF = -1;

        JarManifestLogFilename = "jarManifest";

        manifest = new Vector();
        canceled = false;
    }

    /**
     * A null jar gives an empty manifest; a jar without a manifest entry leaves it empty and isJar
     * false.
     */
    JarManifest (ZipFile jarFile) throws Exception {

        super();

        initialize();

        jarManifestLog = new Log(JarManifestLogFilename);

        if (jarFile == null) {
            return;
        }

        ZipEntry manifestEntry = jarFile.getEntry(getManifestPathname());

        if (manifestEntry != null) {
            ZipEntryInputStream iS = new ZipEntryInputStream(jarFile, manifestEntry);
            parseManifest(iS);
            iS.close();
        }
    }

    public JarManifest(File jarFile) throws Exception {

        super();

        initialize();

        jarManifestLog = new Log(JarManifestLogFilename);

        // The file's bytes are parsed directly as manifest text, not opened as a zip archive.
        FileInputStream iS = new FileInputStream(jarFile);
        parseManifest(iS);
        iS.close();
    }

    /**
     * parseManifest closes the stream itself when parsing succeeds.
     */
    public JarManifest(InputStream iS) throws JarException {
        super();
        initialize();
        jarManifestLog = new Log(JarManifestLogFilename);
        parseManifest(iS);
    }

    /**
     * Starts with no header and no sections, ready for addSection and write.
     */
    public JarManifest() {
        super();
        initialize();
        jarManifestLog = new Log(JarManifestLogFilename);
    }
}
