// Stand-in for the game's client: the open screen, the game directory and the tasks for the client thread.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static Minecraft instance;

    /** The screen now open; null in a world. */
    public Screen f_91080_;
    /** The game directory. */
    public final File f_91069_;

    public final int width = 854, height = 480;
    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public boolean inWorld, running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textures = new TextureManager();

    public Minecraft(File gameDir) {
        this.f_91069_ = gameDir;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Opens a screen; null goes back to the world when one is open, else to the title screen. */
    public void m_91152_(Screen screen) {
        if (screen == null && !inWorld) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) screen.init(this, width, height);
    }

    /** Runs the task on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager m_91097_() {
        return textures;
    }

    /** Runs the tasks queued so far; returns how many ran. */
    public int runTasks() {
        int ran = 0;
        for (Runnable task; (task = tasks.poll()) != null; ran++) task.run();
        return ran;
    }
}
