/*
 * Runs each pack-repository feature against a RepoServer started on port 0, which picks a free
 * port that is read back through port() and written into the config before the host boots. Packs
 * are posted straight through RepoClient, and the browser and pack pages are then driven with
 * launcher commands whose printed screen is searched for expected lines. The click points assume
 * the host's 854x480 window. The server is stopped after each test, and some tests stop it midway
 * to produce connection errors.
 */
package com.teltera.bodgeneticsrepo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

import com.teltera.bodgeneticsrepo.api.PackDto;
import com.teltera.bodgeneticsrepo.api.PackDto.Category;
import com.teltera.bodgeneticsrepo.api.RepoClient;
import com.teltera.bodgeneticsrepo.client.screens.PackDetailScreen;
import com.teltera.bodgeneticsrepo.client.screens.RepoScreen;
import com.teltera.bodgeneticsrepo.install.PackInstaller;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reposerver.RepoServer;

/** Browse, upload link, pack page, install, open folder and upload against the stand-in repository server. */
class RepositoryJobsTest extends HostTestBase {
    /**
     * (400,220) is the title-screen repository button; y 80 and y 120 fall in the first and second
     * rows of the pack list.
     */
    private static final String OPEN_BROWSER = "click 400 220", FIRST_ROW = "click 300 80", SECOND_ROW = "click 300 120";
    /**
     * (700,460) lies inside the detail page's Install button, which the tests show at 674,452
     * 170x20.
     */
    private static final String INSTALL = "click 700 460";
    private RepoServer server;

    @BeforeEach
    void start() throws Exception {
        server = new RepoServer(0);
        boot("http://127.0.0.1:" + server.port());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Posts a pack with the given number of screenshots through the mod's RepoClient; returns its id. */
    private int upload(String name, String creator, Category category, String description, String fileName,
                       int screenshots) throws Exception {
        // The pack's bytes are its name plus " pack", so "Red Fox" gives 12 bytes, which the
        // detail page shows as "12 B".
        Path pack = Files.write(gameDir.resolve(fileName), (name + " pack").getBytes());
        List<Path> shots = new ArrayList<>();
        for (int i = 0; i < screenshots; i++) {
            shots.add(gameDir.resolve(name + i + ".png"));
            // Screenshot i is a 20 px tall PNG that is 40 + 20*i px wide, for example 40 and 60 px
            // when there are two.
            ImageIO.write(new BufferedImage(40 + 20 * i, 20, BufferedImage.TYPE_INT_RGB), "png", shots.get(i).toFile());
        }
        // get() blocks until the upload completes, and a server refusal comes back as an
        // ExecutionException; the species is always "fox", which the detail page shows as
        // "species: fox".
        return RepoClient.upload(name, creator, description, category, "fox", pack, shots).get().id;
    }

    private static void assertOrder(String screen, String... names) {
        // Each adjacent pair is checked: the earlier quoted name must be present and appear before
        // the later one, and a missing later name gives -1, which fails the check.
        for (int i = 1; i < names.length; i++) {
            int before = screen.indexOf("\"" + names[i - 1] + "\""), after = screen.indexOf("\"" + names[i] + "\"");
            assertTrue(before >= 0 && before < after, String.join(", ", names) + " in\n" + screen);
        }
    }

    @Test
    void browseListsFiltersSortsReloadsAndSearches() throws Exception {
        int amber = upload("Amber", "Cy", Category.PALETTES, "warm tones", "a.zip", 1);
        int blue = upload("blue steel", "Bob", Category.PALETTES, "cool", "b.zip", 0);
        upload("Red Fox", "Ann", Category.MARKINGS, "fox markings", "c.zip", 0);
        // blue steel is downloaded twice, Amber once and Red Fox not at all, which sets the order
        // for the downloads sort and the "↓ 2" count.
        for (int id : new int[] {blue, blue, amber}) RepoClient.downloadBytes("/api/packs/" + id + "/download").get();

        String all = run(OPEN_BROWSER);
        // The default sort is newest first, so the packs appear in reverse upload order.
        assertOrder(all, "Red Fox", "blue steel", "Amber");
        for (String line : new String[] {"text \"3 packs\"", "text \"by Ann\"", "text \"MARKINGS\"", "text \"PALETTES\"",
                "text \"↓ 2\"", "image bodgeneticsrepo:cached/"}) {
            assertTrue(all.contains(line), line + " in\n" + all);
        }

        // (60,40) hits the Markings filter at 52..124 by 32..52, leaving only Red Fox and the
        // singular "1 pack"; (20,40) then goes back to All.
        String markings = run("click 60 40");
        assertTrue(markings.contains("button \"Markings\" at 52,32 72x20 inactive"), markings);
        assertTrue(markings.contains("text \"1 pack\"") && !markings.contains("Amber"), markings);
        run("click 20 40");

        // Each click at (400,40) moves the sort to the next option: Downloads, then A–Z, then back
        // to Newest. A–Z puts blue steel between Amber and Red Fox, so names are compared without
        // regard to case; a case-sensitive order would put "Red Fox" before "blue steel".
        assertOrder(run("click 400 40"), "Sort: Downloads", "blue steel", "Amber", "Red Fox");
        assertOrder(run("click 400 40"), "Sort: A–Z", "Amber", "blue steel", "Red Fox");
        assertOrder(run("click 400 40"), "Sort: Newest", "Red Fox", "blue steel");

        upload("Zed", "Dee", Category.MARKINGS, "", "z.zip", 0);
        // Zed was posted after the list loaded, so it appears only once Refresh at (800,40)
        // reloads the list, bringing the count to 4.
        assertTrue(run("click 800 40").contains("text \"4 packs\""));

        // (250,40) focuses the search box; the query FOX matches only Red Fox, so the search
        // ignores case.
        run("click 250 40");
        String search = run("type FOX");
        assertTrue(search.contains("text \"1 pack\"") && search.contains("Red Fox") && !search.contains("Amber"), search);
        run(FIRST_ROW);
        // (20,10) is the detail page's back control; the browser comes back with its query and
        // filtered result kept.
        String back = run("click 20 10");
        assertTrue(back.contains("editbox \"FOX\"") && back.contains("text \"1 pack\""), back);
        run("click 250 40");
        // Typing zz makes the query FOXzz, which matches nothing.
        assertTrue(run("type zz").contains("text \"No packs found.\""));

        server.stop();
        // With the server down, backspace edits the query to FOXz; the request this triggers
        // fails, and its error replaces the list.
        String error = run("key backspace");
        assertTrue(error.contains("text \"Error: ") && !error.contains("Red Fox"), error);
    }

    @Test
    void uploadLinkOpensTheServerUrlOnlyWhenConfirmed() throws Exception {
        String url = "http://127.0.0.1:" + server.port();
        run(OPEN_BROWSER);
        // (800,12) is the upload link, which first shows a confirmation with the server URL;
        // (300,180) confirms and (500,180) cancels, and either choice returns to the browser.
        String confirm = run("click 800 12");
        assertTrue(confirm.startsWith("screen ConfirmLinkScreen") && confirm.contains("text \"" + url + "\""), confirm);
        String opened = output(() -> run("click 300 180"));
        assertTrue(opened.contains("openUri " + url), opened);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof RepoScreen);

        run("click 800 12");
        String cancelled = output(() -> run("click 500 180"));
        assertFalse(cancelled.contains("openUri"), cancelled);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof RepoScreen);
    }

    @Test
    void packPageShowsTheDetailsAndCyclesScreenshots() throws Exception {
        // Each "word" is 4 characters, 24 px at 6 px each; 13 words make 64 characters or 384 px
        // per line, so 30 words wrap as 13, 13 and 4.
        String words = "word ".repeat(30).trim();
        upload("Red Fox", "Ann", Category.MARKINGS, words, "c.zip", 2);
        upload("Plain", "Bob", Category.PALETTES, "", "p.zip", 0);
        run(OPEN_BROWSER);

        // Newest first, so Plain is the first row and Red Fox, posted earlier, is the second.
        String page = run(SECOND_ROW);
        for (String line : new String[] {"text \"Red Fox\" at 80,12", "text \"by Ann\" at 80,26",
                "text \"↓ 0   12 B   species: fox\"", "text \"1 / 2\"", "button \"<\" at 10,230", "button \">\" at 417,230",
                "image bodgeneticsrepo:cached/", "text \"" + "word ".repeat(12) + "word\" at 443,66",
                "text \"" + "word ".repeat(12) + "word\" at 443,76", "text \"word word word word\" at 443,86"}) {
            assertTrue(page.contains(line), line + " in\n" + page);
        }
        // (425,235) presses ">" at 417,230 and (15,235) presses "<"; both wrap around, so 2 goes
        // forward to 1 and 1 goes back to 2.
        assertTrue(run("click 425 235").contains("text \"2 / 2\""));
        assertTrue(run("click 425 235").contains("text \"1 / 2\""));
        assertTrue(run("click 15 235").contains("text \"2 / 2\""));
        String resized = run("resize 1000 500");
        // Install keeps its distance from the bottom-right corner: x 854-180=674 becomes
        // 1000-180=820, and y 480-28=452 becomes 500-28=472.
        assertTrue(resized.contains("button \"Install\" at 820,472 170x20\n") && resized.contains("button \">\""), resized);
        assertTrue(run("key escape").startsWith("screen RepoScreen"));

        String plain = run(FIRST_ROW);
        // A pack without screenshots gets a placeholder text and no arrow buttons.
        assertTrue(plain.contains("text \"No screenshots provided\"") && !plain.contains("button \"<\""), plain);
        assertTrue(run("click 20 10").startsWith("screen RepoScreen"));

        // The detail page is opened directly for id 999, which the server does not hold, so its
        // load ends in HTTP 404 shown as "Failed to load".
        Minecraft.m_91087_().m_91152_(new PackDetailScreen(null, 999));
        String unknown = run("wait 0");
        assertTrue(unknown.contains("text \"Failed to load: ") && unknown.contains("HTTP 404"), unknown);
    }

    @Test
    void installWritesTheVerifiedPackUnderItsSanitizedName() throws Exception {
        // The pack file is named fox:pack; the installer replaces the colon with _ and adds .zip,
        // under the configured install folder "packs".
        upload("Red Fox", "Ann", Category.MARKINGS, "", "fox:pack", 0);
        run(OPEN_BROWSER);
        run(FIRST_ROW);
        String done = run(INSTALL);
        // After a successful install the button reads Installed and is inactive.
        assertTrue(done.contains("button \"Installed\" at 674,452 170x20 inactive"), done);
        assertArrayEquals(Files.readAllBytes(gameDir.resolve("fox:pack")),
                Files.readAllBytes(gameDir.resolve("packs/fox_pack.zip")));
    }

    @Test
    void failedInstallWritesNothingAndOffersRetry() throws Exception {
        int id = upload("Red Fox", "Ann", Category.MARKINGS, "", "fox.zip", 0);
        PackDto.Detail tampered = RepoClient.getPack(id).get();
        // The changed digest is checked against the downloaded bytes, so install fails with a
        // SHA256 mismatch.
        tampered.sha256 = "0".repeat(64);
        ExecutionException mismatch = assertThrows(ExecutionException.class, () -> PackInstaller.install(tampered).get());
        assertTrue(mismatch.getMessage().contains("SHA256 mismatch"), mismatch.getMessage());

        run(OPEN_BROWSER);
        run(FIRST_ROW);
        // The server is stopped after the page loaded, so only the download fails: the button
        // becomes an active Retry, the exception's class shows at 10,438, and no packs folder is
        // created.
        server.stop();
        String failed = run(INSTALL);
        assertTrue(failed.contains("button \"Retry\" at 674,452 170x20\n"), failed);
        assertTrue(failed.contains("text \"java.net.ConnectException\" at 10,438"), failed);
        assertFalse(Files.exists(gameDir.resolve("packs")));
    }

    @Test
    void openFolderCreatesTheInstallFolder() throws Exception {
        upload("Red Fox", "Ann", Category.MARKINGS, "", "fox.zip", 0);
        run(OPEN_BROWSER);
        run(FIRST_ROW);
        assertFalse(Files.exists(gameDir.resolve("packs")));
        // (500,460) is the open-folder button, which creates the install folder if it is missing.
        run("click 500 460");
        assertTrue(Files.isDirectory(gameDir.resolve("packs")));
    }

    @Test
    void uploadStoresThePackAndItsScreenshotsOrFailsWithTheReason() throws Exception {
        int id = upload("Red Fox", "Ann", Category.MARKINGS, "", "fox.zip", 2);
        byte[] sent = Files.readAllBytes(gameDir.resolve("fox.zip"));
        PackDto.Detail detail = RepoClient.getPack(id).get();
        assertArrayEquals(sent, RepoClient.downloadBytes(detail.downloadUrl).get());
        // The server's sha256 must equal the SHA-256 of the sent bytes as lower-case hex, the form
        // HexFormat.of() produces.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(sent)), detail.sha256);
        assertTrue(run(OPEN_BROWSER).contains("text \"Red Fox\""));
        assertTrue(run(FIRST_ROW).contains("text \"1 / 2\""));

        ExecutionException rejected = assertThrows(ExecutionException.class, () -> RepoClient.upload(
                "Blue", "", "", Category.PALETTES, null, gameDir.resolve("fox.zip"), null).get());
        assertTrue(rejected.getMessage().contains("HTTP 400 - Missing creator"), rejected.getMessage());
    }

    @Test
    void categoryParsingAndAbsoluteUrls() {
        // parse ignores case and falls back to PALETTES for any other value or null; resolve
        // returns an absolute URL unchanged and gives null for null.
        assertEquals(Category.MARKINGS, Category.parse("Markings"));
        assertEquals(Category.PALETTES, Category.parse("other"));
        assertEquals(Category.PALETTES, Category.parse(null));
        assertEquals("https://cdn.example/a.png", RepoClient.resolve("https://cdn.example/a.png"));
        assertNull(RepoClient.resolve(null));
    }
}
