/*
 * Test helper that copies stubs/stubserver/data into a fresh temp folder and rewrites
 * server.properties there with the given key/value pairs. It then starts a KymhServer on the port
 * of the app's ServerUrl string. Edits land only in the copy, so the source data stays the same
 * for every run.
 */
package com.dravonex.kymh;

import android.net.Uri;

import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import stubserver.KymhServer;

/**
 * Starts the server stand-in where the app's R.string.ServerUrl points, on a copy of its data folder
 * with the given server.properties values changed. Waits while another run holds the port.
 */
final class AppServer {

    static KymhServer start(String... keyValues) throws Exception {
        Path data = Files.createTempDirectory("kymh-server");
        Path source = Paths.get("stubs/stubserver/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk visits a directory before its contents, so createDirectories always runs
            // before files are copied into it.
            for (Path path : (Iterable<Path>) files::iterator) {
                // Relativizing and resolving by string maps each source path to the same place
                // under the temp folder.
                Path target = data.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        Path props = data.resolve("server.properties");
        Properties values = new Properties();
        try (Reader in = Files.newBufferedReader(props)) {
            values.load(in);
        }
        // Arguments pair up as key, value, …; a trailing odd key is ignored, so ("a", "1", "b")
        // sets only a.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try (Writer out = Files.newBufferedWriter(props)) {
            // store rewrites the file from the loaded values plus the overrides; comments in the
            // original are not kept.
            values.store(out, null);
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ServerUrl)).getPort();
        KymhServer server = new KymhServer(data.toFile(), port);
        for (int attempt = 0; ; attempt++) {
            try {
                server.start();
                return server;
            } catch (BindException e) {
                // Retries every 100 ms; after 600 failed retries, about a minute, the last
                // BindException is thrown.
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private AppServer() {
    }
}
