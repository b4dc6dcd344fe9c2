/*
 * Starts the server program in its own JVM at most once per test JVM, or not at all when something
 * already accepts connections on PORT, then probes up to 300 times, 100 ms apart, until it does.
 */
package com.jalnotia.callerid;

import java.io.File;
import java.net.Socket;

/** Starts the stand-in server (stubs/server) once for the tests, as the README does. */
final class TestServer {

    static final int PORT = 18720;
    private static Process process;

    static synchronized void start() throws Exception {
        if (process != null || listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/CallerServer.java", String.valueOf(PORT))
                .inheritIO().start();
        // Kills the child JVM when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
