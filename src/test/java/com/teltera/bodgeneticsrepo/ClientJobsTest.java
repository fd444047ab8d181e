/*
 * Starts the mod in the host through HostTestBase and checks what a user sees before any pack
 * server answers. It covers the values read from the client TOML file and the defaults used when
 * there is none, the key registration, and where the title-screen button is placed. It also checks
 * that B opens the browser only in a world, and that the browser shows its controls and an error
 * when the server cannot be reached. After boot, each step goes through a run command whose
 * printed screen is searched for expected lines.
 */
package com.teltera.bodgeneticsrepo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.teltera.bodgeneticsrepo.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** Loading, the title-screen button, the B key and the browser with no server listening. */
class ClientJobsTest extends HostTestBase {
    /**
     * Nothing is expected to listen on loopback port 1, so every request the browser makes fails
     * to connect; the last test looks for the ConnectException text this gives.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1";

    @Test
    void loadingReadsTheConfigFileRegistersTheKeyAndLogsReady() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bodgeneticsrepo-client.toml"),
                "[general]\nserver_url = \"http://127.0.0.1:9\"\ninstall_folder = \"mine\"\nrequest_timeout_seconds = 7\n");
        // Calls Main.start directly instead of boot, so the hand-written file with a timeout of 7
        // is the one read; output captures the ready line, which the logger writes to standard
        // error.
        String log = output(() -> Main.start(gameDir.toFile(), BoDGeneticsRepo.class.getName()));

        assertTrue(log.contains("BoD Genetics Repository ready"), log);
        assertEquals("http://127.0.0.1:9", Config.SERVER_URL.get());
        assertEquals("mine", Config.INSTALL_FOLDER.get());
        assertEquals(7, Config.REQUEST_TIMEOUT_SECONDS.get());
        assertTrue(Minecraft.m_91087_().keyMappings.contains(BoDGeneticsRepo.OPEN_REPO_KEY));

        // A second start in a new game directory with no config file must give the defaults below,
        // so none of the first start's values may carry over.
        Main.start(gameDir.resolve("other").toFile(), BoDGeneticsRepo.class.getName());
        assertEquals("https://repo.example", Config.SERVER_URL.get());
        assertEquals("BoDGeneticsPacks", Config.INSTALL_FOLDER.get());
        assertEquals(30, Config.REQUEST_TIMEOUT_SECONDS.get());
    }

    @Test
    void titleButtonStandsBelowItsAnchorAndOpensTheBrowser() throws Exception {
        String title = boot(NO_SERVER);
        // Multiplayer is at y 192 and the new button at 216, one 24 px step below it; Realms at
        // 240 and Options at 276 are asserted as the rows beneath it.
        assertTrue(title.contains("button \"Multiplayer\" at 327,192 200x20"), title);
        assertTrue(title.contains("button \"Genetics Repository\" at 327,216 200x20"), title);
        assertTrue(title.contains("button \"Realms\" at 327,240 200x20"), title);
        assertTrue(title.contains("button \"Options\" at 327,276 98x20"), title);
        assertTrue(title.contains("button \"Singleplayer\" at 327,168 200x20"), title);

        // (400,220) lies inside the new button's 327..527 by 216..236 rectangle, so this click
        // opens the browser, and escape returns to the title screen.
        assertTrue(run("click 400 220").startsWith("screen RepoScreen"));
        assertTrue(run("key escape").startsWith("screen TitleScreen"));
    }

    @Test
    void titleScreenWithoutAnchorGetsNoButton() throws Exception {
        boot(NO_SERVER);
        TitleScreen bare = new TitleScreen();
        // A TitleScreen built by hand has no widgets, so the mod's Init.Post handler finds no
        // anchor; it must log that and add nothing rather than throw.
        String log = output(() -> MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(bare)));
        assertTrue(log.contains("no anchor button found"), log);
        assertTrue(bare.children().isEmpty());
    }

    @Test
    void keyBOpensTheBrowserOnlyInGame() throws Exception {
        boot(NO_SERVER);
        // On the title screen B does nothing; (330,170) hits Singleplayer at 327,168, which leaves
        // the host in a world with no screen, and only then does B open the browser.
        assertTrue(run("key b").startsWith("screen TitleScreen"));
        assertTrue(run("click 330 170").startsWith("screen none (in game)"));
        assertTrue(run("key b").startsWith("screen RepoScreen"));
        assertTrue(run("key escape").startsWith("screen none (in game)"));
    }

    @Test
    void browserWithoutServerShowsItsControlsAndTheError() throws Exception {
        boot(NO_SERVER);
        String browser = run("click 400 220");
        // Filter buttons run from x 6 with 2 px gaps: All spans 6..50, Markings 52..124 and
        // Palettes from 126. All is inactive because it is the current filter, and the newline
        // after the Markings and Palettes lines shows that they carry no inactive suffix.
        for (String line : new String[] {"text \"Genetics Repository\" at", "button \"All\" at 6,32 44x20 inactive",
                "button \"Markings\" at 52,32 72x20\n", "button \"Palettes\" at 126,32 80x20\n",
                "editbox \"\" hint \"Search packs…\"", "button \"Sort: Newest\"", "button \"Refresh\"",
                "text \"Upload a pack\"", "text \"Error: java.net.ConnectException"}) {
            assertTrue(browser.contains(line), line + " in\n" + browser);
        }
        // Once the connection has failed, the loading text must be gone by the time the screen is
        // printed.
        assertFalse(browser.contains("Loading"));
    }
}
