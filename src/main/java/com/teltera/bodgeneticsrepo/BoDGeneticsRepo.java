/*
 * Registers the mod's client config and, on the client only, hooks up key registration, a tick
 * listener and the title screen injector. The key mapping is built when the mod bus fires
 * RegisterKeyMappingsEvent and is kept in the static OPEN_REPO_KEY. The tick handler reads that
 * field at the end of each client tick and opens RepoScreen when no other screen is showing.
 * Because the handler reads a field set by a separate event, it has to cope with the field still
 * being null.
 */
package com.teltera.bodgeneticsrepo;

import com.mojang.blaze3d.platform.InputConstants;
import com.teltera.bodgeneticsrepo.client.TitleScreenInjector;
import com.teltera.bodgeneticsrepo.config.Config;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side mod that adds a pack repository browser, opened by a keybinding
 * or a title screen button.
 */
@Mod(BoDGeneticsRepo.MODID)
public class BoDGeneticsRepo {
    public static final String MODID = "bodgeneticsrepo";
    public static final Logger LOGGER = LoggerFactory.getLogger("BoDGeneticsRepo");

    /** Keybinding — default 'B'. Opens the repository browser in-game. */
    public static KeyMapping OPEN_REPO_KEY;

    public BoDGeneticsRepo() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Registered on both sides; the handler only logs, and the event it listens for is the
        // client setup event.
        modBus.addListener(this::onClientSetup);

        // Client config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC);

        // Only register the client-only handlers on actual clients.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Registering a class rather than an instance subscribes its static @SubscribeEvent
            // methods. Key registration belongs on the mod bus, while tick and screen events go on
            // the global Forge bus.
            modBus.register(ClientRegistration.class);
            MinecraftForge.EVENT_BUS.register(ClientTickHandler.class);
            MinecraftForge.EVENT_BUS.register(TitleScreenInjector.class);
        }
    }

    private void onClientSetup(final FMLClientSetupEvent e) {
        LOGGER.info("BoD Genetics Repository ready");
    }

    /** Client-only registrations (key mapping). */
    public static final class ClientRegistration {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Defaults to the B key, applies only in the in-game conflict context, and is listed
            // under the mod's own category in the controls menu.
            OPEN_REPO_KEY = new KeyMapping(
                "key.bodgeneticsrepo.open_repo",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_B,
                "key.categories.bodgeneticsrepo");
            event.register(OPEN_REPO_KEY);
        }
    }

    /** Listens for the keybind being pressed during normal gameplay. */
    public static final class ClientTickHandler {
        @SubscribeEvent
        public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent ev) {
            // ClientTickEvent fires at both START and END of every tick; filtering to END makes
            // the key check run once per tick.
            if (ev.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            // Stays null until RegisterKeyMappingsEvent has fired, since onRegisterKeys is the
            // only place that assigns it.
            if (OPEN_REPO_KEY == null) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null) return;          // don't override while any screen is open
            while (OPEN_REPO_KEY.m_90859_()) {
                // Passes null as the screen argument, whereas the title screen button passes the
                // title screen itself.
                mc.m_91152_(new com.teltera.bodgeneticsrepo.client.screens.RepoScreen(null));
            }
        }
    }
}
