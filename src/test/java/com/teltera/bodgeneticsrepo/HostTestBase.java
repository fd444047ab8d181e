package com.teltera.bodgeneticsrepo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.io.TempDir;

/** Loads the mod into the stand-in host as its launcher does, and drives it with the launcher's commands. */
abstract class HostTestBase {
    @TempDir
    Path gameDir;

    /** Writes the client config file, then starts the host with the mod; returns the title screen. */
    String boot(String serverUrl) throws Exception {
        Path config = gameDir.resolve("config/bodgeneticsrepo-client.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[general]\nserver_url = \"" + serverUrl + "\"\ninstall_folder = \"packs\"\n");
        return Main.start(gameDir.toFile(), BoDGeneticsRepo.class.getName());
    }

    static String run(String command) throws InterruptedException {
        return Main.run(command);
    }

    /** What the action printed to standard output and error (slf4j-simple logs to the latter). */
    static String output(Callable<?> action) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            action.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
