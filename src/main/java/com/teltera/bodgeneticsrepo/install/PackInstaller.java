/*
 * Downloads the pack described by a PackDto.Detail and saves it under the configured install
 * folder of the Minecraft instance. install chains onto RepoClient's byte download: the bytes are
 * hash-checked and the filename is cleaned by sanitize. The file is first written beside its
 * target with a .part suffix, then moved into place, replacing any earlier copy. Any failure in
 * that chain is wrapped in a RuntimeException, so the returned future completes exceptionally.
 */
package com.teltera.bodgeneticsrepo.install;

import com.teltera.bodgeneticsrepo.BoDGeneticsRepo;
import com.teltera.bodgeneticsrepo.api.PackDto;
import com.teltera.bodgeneticsrepo.api.RepoClient;
import com.teltera.bodgeneticsrepo.config.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public final class PackInstaller {
    private PackInstaller() {}

    /** Resolve the directory where packs should be installed (creates it). */
    public static Path installDir() throws IOException {
        Path mcRoot = Minecraft.m_91087_().f_91069_.toPath();
        // normalize collapses segments such as ./ and ../ in the configured folder, and
        // createDirectories does nothing when the folder already exists.
        Path dir = mcRoot.resolve(Config.INSTALL_FOLDER.get()).normalize();
        Files.createDirectories(dir);
        return dir;
    }

    /**
     * Downloads {@code detail} to the install dir. Verifies SHA256 if present. Writes atomically
     * via a temp file + rename. Returns the final path.
     */
    public static CompletableFuture<Path> install(PackDto.Detail detail) {
        return RepoClient.downloadBytes(detail.downloadUrl).thenApply(bytes -> {
            try {
                // The hash is checked before anything is written, so a mismatched download never
                // reaches the install folder.
                verifySha(bytes, detail.sha256);
                Path dir = installDir();
                String safeName = sanitize(detail.filename);
                Path tmp = dir.resolve(safeName + ".part");
                Path out = dir.resolve(safeName);
                Files.write(tmp, bytes);
                Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                BoDGeneticsRepo.LOGGER.info("Installed pack '{}' ({} bytes) to {}", detail.name, bytes.length, out);
                return out;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void verifySha(byte[] bytes, String expected) throws Exception {
        // Packs without a listed hash are accepted unchecked, and the comparison ignores case so
        // that upper-case hex still matches the lower-case digest.
        if (expected == null || expected.isEmpty()) return;
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        String actual = HexFormat.of().formatHex(md.digest(bytes));
        if (!actual.equalsIgnoreCase(expected)) {
            throw new IOException("SHA256 mismatch: expected " + expected + " got " + actual);
        }
    }

    /** Strip path separators + control chars; ensure ends with .zip. */
    private static String sanitize(String name) {
        if (name == null || name.isBlank()) return "pack.zip";
        // For example, "my/pack:v2" becomes "my_pack_v2" and then "my_pack_v2.zip".
        String cleaned = name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
        if (!cleaned.toLowerCase().endsWith(".zip")) cleaned += ".zip";
        return cleaned;
    }
}
