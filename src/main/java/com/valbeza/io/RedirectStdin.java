/*
 * A thread that copies standard input line by line to the given output stream and flushes after
 * each line. This lets a consumer see every line as soon as it is typed. When standard input ends,
 * it closes the writers and thereby the output stream. Any IOException ends the copy with only a
 * printed stack trace.
 */
package com.valbeza.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class RedirectStdin extends Thread {

    OutputStream out;

    public void run () {

        try {

            String m;
            InputStream iS = System.in;
            InputStreamReader iSR = new InputStreamReader(iS);
            BufferedReader bR = new BufferedReader(iSR);

            // Closing bW at the end passes the close through w to out, so the output stream is
            // closed when input ends.
            PrintWriter w = new PrintWriter(out);
            BufferedWriter bW = new BufferedWriter(w);

            m = bR.readLine();
            while (m != null)  {
                bW.write(m);
                // readLine strips the line end, so put it back
                bW.newLine();
                bW.flush();
                m = bR.readLine();
            }

            bW.close();
            w.close();
            bR.close();
            iSR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RedirectStdin(OutputStream outStream) {
        out = outStream;
    }
}
