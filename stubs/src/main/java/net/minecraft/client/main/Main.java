// Stand-in for the game's launcher: loads a mod as Forge does, opens the title screen and takes typed commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Usage: {@code Main [--gameDir DIR] MOD_CLASS}, then one command a line on standard input:
 * {@code click X Y}, {@code type TEXT}, {@code key NAME} (a letter, {@code escape}, {@code backspace}),
 * {@code resize W H}, {@code wait MS}.
 * After each it runs client ticks until nothing has happened for half a second, then prints the screen.
 */
public class Main {
    private static final int IDLE_TICKS = 10;
    private static final long MAX_SETTLE_MS = 30_000;
    private static int mouseX = -1, mouseY = -1;
    private static String frame = "";

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        File gameDir = new File(".");
        String modClass = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) gameDir = new File(args[++i]);
            else modClass = args[i];
        }
        if (modClass == null) {
            System.err.println("Usage: Main [--gameDir DIR] MOD_CLASS");
            System.exit(2);
        }
        out.println(start(gameDir, modClass));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; Minecraft.m_91087_().running && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            out.println("> " + line);
            try {
                out.println(run(line.trim()));
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    /** Creates the client, constructs the mod, posts its loading events and opens the title screen; returns the screen. */
    public static String start(File gameDir, String modClass) throws Exception {
        Minecraft mc = new Minecraft(gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        Class<?> cls = Class.forName(modClass);
        String modId = cls.getAnnotation(Mod.class).value();
        TranslatableContents.load("minecraft");
        TranslatableContents.load(modId);
        ModLoadingContext.get().begin(modId, gameDir);
        IEventBus modBus = FMLJavaModLoadingContext.begin().getModEventBus();
        cls.getConstructor().newInstance();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.keyMappings));
        mouseX = mouseY = -1;
        mc.m_91152_(new TitleScreen());
        return settle(0);
    }

    /** Carries out one command; returns the screen after it. */
    public static String run(String command) throws InterruptedException {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        String[] words = command.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        long waitMs = 0;
        switch (words[0]) {
            case "click" -> {
                String[] xy = arg.trim().split("\\s+");
                mouseX = Integer.parseInt(xy[0]);
                mouseY = Integer.parseInt(xy[1]);
                if (screen != null) screen.m_6375_(mouseX, mouseY, 0);
            }
            case "type" -> {
                if (screen != null) for (char c : arg.toCharArray()) screen.m_5534_(c, 0);
            }
            case "key" -> {
                int key = keyCode(arg.trim());
                if (screen != null) screen.m_7933_(key, 0, 0);
                else for (KeyMapping mapping : mc.keyMappings) mapping.press(key);
            }
            case "resize" -> {
                String[] wh = arg.trim().split("\\s+");
                if (screen != null) screen.m_6574_(mc, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
            }
            case "wait" -> waitMs = Long.parseLong(arg.trim());
            default -> throw new IllegalArgumentException("unknown command: " + command);
        }
        return settle(waitMs);
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase()) {
            case "escape" -> InputConstants.KEY_ESCAPE;
            case "backspace" -> InputConstants.KEY_BACKSPACE;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException("unknown key: " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    /** Ticks for at least waitMs, then until nothing has happened for half a second. */
    private static String settle(long waitMs) throws InterruptedException {
        long begin = System.currentTimeMillis();
        for (int idle = 0; Minecraft.m_91087_().running; Thread.sleep(50)) {
            long elapsed = System.currentTimeMillis() - begin;
            if (elapsed >= waitMs && idle >= IDLE_TICKS || elapsed >= waitMs + MAX_SETTLE_MS) break;
            idle = tick() ? 0 : idle + 1;
        }
        return frame;
    }

    /** One client tick: runs the queued tasks, posts the tick events and draws the screen; true when anything happened. */
    private static boolean tick() {
        Minecraft mc = Minecraft.m_91087_();
        int ran = mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        Screen screen = mc.f_91080_;
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) screen.m_88315_(graphics, mouseX, mouseY, 0);
        String now = "screen " + (screen == null ? "none (in game)" : screen.getClass().getSimpleName())
                + "\n" + String.join("\n", graphics.drawn());
        boolean changed = ran > 0 || !now.equals(frame);
        frame = now;
        return changed;
    }
}
