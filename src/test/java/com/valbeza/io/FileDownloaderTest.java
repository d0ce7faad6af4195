package com.valbeza.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void closingTheWindowStopsTheDownload() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A slow file: 200 pieces of 1000 bytes, one each 50 ms
        server.createContext("/slow.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    body.write(new byte[1000]);
                    body.flush();
                    started.countDown();
                    Thread.sleep(50);
                }
            } catch (Exception e) {
            }
        });
        server.start();
        try {
            final FileDownloader downloader = new FileDownloader();
            downloader.setDialogEnabled(false);
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Thread download = new Thread(() -> downloader.getFile("slow.bin", url, tmp.getRoot()));
            download.start();
            assertTrue(started.await(10, TimeUnit.SECONDS));
            downloader.dispatchEvent(new WindowEvent(downloader, WindowEvent.WINDOW_CLOSING));
            download.join(5000);
            assertFalse("the download goes on after the cancel", download.isAlive());
            assertFalse(downloader.isOk());
            downloader.dispose();
        } finally {
            server.stop(0);
        }
    }
}
