/*
 * Replaces each occurrence of one string with another inside a file, in place, without changing
 * the file's length. change scans the file through a 50000-byte buffer. Each match is rewritten in
 * the buffer by replace and written straight back at its file offset, and a tail shorter than the
 * pattern is carried over to the next read. The replacement may not be longer than the pattern,
 * and a shorter one is padded with spaces. Errors go to an optional Log, and change returns false
 * when parameters are missing or any exception occurs.
 */
package com.valbeza.io;

import java.io.RandomAccessFile;

public class StringOverwriter {

    Log errorLog;
    String filename;
    String fromString;
    String toString;

    public void setErrorLog(Log l) {
        errorLog = l;
    }

    public void setFilename(String s) {
        filename = s;
    }

    public void setFromString(String s) {
        fromString = s;
    }

    public void setToString(String s) {
        toString = s;
    }

    public boolean change() {

        boolean result = true;

        // parametersOk logs its own reason, so a false result here has already been written to
        // errorLog when one is set.
        if (!parametersOk()) {
            result = false;
        } else   {
            try {

                int defaultBufferSize = 50000;

                RandomAccessFile file = new RandomAccessFile(filename, "rw");
                byte[] byteBuf = new byte[defaultBufferSize];
                int startByteToFill = 0;
                // The length is cast to int, so offsets here are ints.
                int size = (int) file.length();

                // file offset of the first byte in byteBuf
                int startBufBeginFile = 0;

                while (size > 0) {

                    // Only free space after the carried-over bytes is filled, and never more than
                    // is left in the file.
                    int bytesToRead = defaultBufferSize - startByteToFill;
                    if (bytesToRead > size) {
                        bytesToRead = size;
                    }

                    // read is not forced to return all bytes asked for...
                    int bytesRead = file.read(byteBuf, startByteToFill, bytesToRead);
                    if (bytesRead >= 0) {

                        size -= bytesRead;

                        int totalBytesToConsider = (startByteToFill + bytesRead);
                        // A match can only start where a whole pattern still fits in the filled
                        // part of the buffer.
                        while ((startByteToFill + fromString.length()) <= totalBytesToConsider) {
                            boolean matches = match(byteBuf, startByteToFill);

                            // write the replacement straight back to the file
                            if (matches) {
                                replace(byteBuf, startByteToFill);
                                long tmp = file.getFilePointer();
                                // The rewritten bytes go to their own file offset, which is the
                                // buffer's base offset plus the index; the read position is then
                                // restored so reading carries on after what was already read.
                                file.seek(startBufBeginFile + startByteToFill);
                                file.write(byteBuf, startByteToFill, fromString.length());
                                file.seek(tmp);
                                // Scanning resumes after the replaced text, so matches never
                                // overlap.
                                startByteToFill += fromString.length();
                            } else {
                                startByteToFill++;
                            }
                        }

                        // move the unexamined bytes to the front of the buffer
                        int remainingBytes = totalBytesToConsider - startByteToFill;
                        System.arraycopy(byteBuf, startByteToFill, byteBuf, 0, remainingBytes);

                        // With a 4-byte pattern and a full 50000-byte buffer, the scan stops at
                        // 49997. The base then moves ahead by 49997, and 3 bytes are carried over.
                        startBufBeginFile += startByteToFill;
                        startByteToFill = totalBytesToConsider - startByteToFill;
                    }
                } //-- end while

                file.close();
            } catch (java.lang.Throwable e) {
                logError(e);
                result = false;
            }
        }
        return result;
    }

    public boolean parametersOk() {

        boolean result;

        if (filename == null) {
            logError("No filename specified in StringOverwriter");
            result = false;
        } else  if (fromString == null) {
            logError("No \"from\" string specified in StringOverwriter");
            result = false;
        } else  if (toString == null) {
            logError("No \"to\" string specified in StringOverwriter");
            result = false;
        } else  if (fromString.length() >= toString.length()) {
            result = true;
        } else {
            logError("\"To\" string is too long in StringOverwriter");
            result = false;
        }

        return result;
    }

    // compares bytes[] string starting at startIndex with fromString
    boolean match(byte[] bytes, int startIndex) {

        boolean match = true;
        int i=0;

        while (match && i < fromString.length()) {
            match=false;
            // Each pattern char is compared with the signed file byte, character by character.
            if (fromString.charAt(i) == bytes[startIndex+i]) {
                match=true;
            }
            i++;
        }

        return match;
    }

    // assumes a match has occured by being called only when string has been matched
    void replace(byte[] bytes, int startIndex) {

        int i=0;

        while (i < fromString.length()) {
            // For example, replacing "abcd" with "xy" writes "xy" followed by two spaces, keeping
            // the pattern's length.
            if (i < toString.length()) {
                bytes[startIndex+i] = (byte) toString.charAt(i);
            } else {
                bytes[startIndex+i] = (byte) ' ';
            }
            i++;
        }
    }

    void logError (String s) {
        if (errorLog != null) {
            errorLog.write(s);
        }
    }

    void logError (Throwable e) {
        if (errorLog != null) {
            errorLog.write(e);
        }
    }

    /**
     * Takes the file name, the pattern and the replacement as the first three arguments; the
     * result of change is ignored.
     */
    public static void main(String[] args) {

        // No error checking
        StringOverwriter fO = new StringOverwriter();
        fO.setFilename(args[0]);
        fO.setFromString(args[1]);
        fO.setToString(args[2]);
        fO.change();
    }
}
