/*
 * Returns the base URL of the stub API server and starts that server at most once per JVM. If the
 * freecar.baseUrl system property is already set, it is returned as it is. Otherwise a child Java
 * process runs the server on a free port, and the method polls that port until it accepts a
 * connection. The URL is then stored back into the property for later calls.
 */
package com.bellemex.freecar;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts stubs/server/ApiServer.java once per test JVM on a free 127.0.0.1 port and points freecar.baseUrl at it. */
public final class StubServer {

    public static String baseUrl() {
        String url = System.getProperty("freecar.baseUrl");
        if (url != null) {
            return url;
        }
        try {
            int port;
            // Binding port 0 lets the OS choose a free port. The try-with-resources closes that
            // socket again so the child process can bind the same port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/server/ApiServer.java", String.valueOf(port))
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 300 times with a 100 ms sleep after each refused connection, so the
            // server gets about 30 s to come up.
            for (int i = 0; i < 300; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    url = "http://127.0.0.1:" + port + "/";
                    System.setProperty("freecar.baseUrl", url);
                    return url;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("stub API server did not start on port " + port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private StubServer() {
    }
}
