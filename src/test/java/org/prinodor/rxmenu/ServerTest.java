package org.prinodor.rxmenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with RxMenu loaded from the test class path, as the
 * server loads a plug-in jar, and drives it with console lines.
 */
abstract class ServerTest {
    /**
     * JUnit gives each test a new folder, so no menu file carries over.
     */
    @TempDir
    File root;
    Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;

    @BeforeEach
    void startServer() throws Exception {
        // Auto-flush makes each line readable at once through printed().
        server = new Server(new File(root, "plugins"), new PrintStream(output, true, StandardCharsets.UTF_8));
        // The test class path holds plugin.yml and the classes as a plug-in jar does.
        server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        // A second stop after a test stopped the server does nothing, as the plug-in list is then
        // empty.
        server.stop();
    }

    // Runs console lines one a tick, as the console does, and returns what was printed since the
    // last call.
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
            server.getScheduler().tick();
        }
        return printed();
    }

    synchronized String printed() {
        String all = output.toString(StandardCharsets.UTF_8);
        // read is a character offset into all output so far.
        String since = all.substring(read);
        read = all.length();
        return since;
    }

    File menuFile(String name) {
        return new File(root, "plugins/RxMenu/menus/" + name + ".yml");
    }

    String readMenu(String name) throws IOException {
        return Files.readString(menuFile(name).toPath());
    }

    void writeMenu(String name, String yaml) throws IOException {
        Files.writeString(menuFile(name).toPath(), yaml);
    }
}
