package com.BelveDex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the stand-in server (stubs/server.py) on port 80 of the address that the
 * JVM's hosts file gives the app's servers, and runs the main looper while loads go on.
 */
public class StubServer {
    static final String STUBS = System.getProperty("stub.dir", "stubs");
    private static Process process;
    private static String dataDir;

    public static void startDefault() throws Exception {
        start(STUBS + "/data");
    }

    public static synchronized void start(String dir) throws Exception {
        if (process != null && process.isAlive() && dir.equals(dataDir)) {
            return;
        }
        stop();
        process = new ProcessBuilder("python3", STUBS + "/server.py", dir, "--host", hostAddress(), "--port", "80")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IllegalStateException("the stand-in did not start: " + line);
        }
        dataDir = dir;
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** A copy of the default data set in a new folder, for a test to edit. */
    public static File copyData() throws Exception {
        Path target = Files.createTempDirectory("stub-data");
        for (File f : new File(STUBS + "/data").listFiles()) {
            Files.copy(f.toPath(), target.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toFile();
    }

    private static String hostAddress() throws Exception {
        String hosts = System.getProperty("jdk.net.hosts.file", STUBS + "/hosts");
        for (String line : Files.readAllLines(new File(hosts).toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && parts[1].equals("www.scoreboard.example")) {
                return parts[0];
            }
        }
        return "127.0.0.1";
    }

    /**
     * Runs the main looper, its clock keeping pace, until nothing has reached it for 800 ms (at
     * most 15 s).
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 800) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            step();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Runs the main looper until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
