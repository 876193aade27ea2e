package com.global.skillindia.teacher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the portal stand-in (stubs/portal) in a process of its own, with the key store that the
 * build makes beside the trust store, until close(); console keeps what it prints.
 */
final class Portal implements AutoCloseable {
    final List<String> console = new CopyOnWriteArrayList<>();
    private final Process process;

    Portal() throws Exception {
        File certs = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/portal/PortalStub.java",
                "stubs/portal/portal-data.txt", new File(certs, "server.p12").getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; !console.contains("portal stand-in ready"); console.add(line)) {
            if ((line = out.readLine()) == null) throw new IllegalStateException("portal stand-in stopped: " + console);
        }
        Thread reader = new Thread(() -> out.lines().forEach(console::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends the stand-in a signal: STOP holds its answers until CONT, KILL drops them. */
    void signal(String name) throws Exception {
        new ProcessBuilder("kill", "-" + name, String.valueOf(process.pid())).start().waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
