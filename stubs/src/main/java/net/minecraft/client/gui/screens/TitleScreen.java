// Stand-in for the game's title screen: Singleplayer, Multiplayer and Realms, then Options and Quit.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    protected void m_7856_() {
        Minecraft mc = Minecraft.m_91087_();
        int x = f_96543_ / 2 - 100, y = f_96544_ / 4 + 48;
        // Singleplayer goes straight into the game with no screen open, where the game opens its
        // world list instead.
        add("menu.singleplayer", x, y, 200, () -> {
            mc.inWorld = true;
            mc.m_91152_(null);
        });
        add("menu.multiplayer", x, y + 24, 200, () -> {});
        add("menu.online", x, y + 48, 200, () -> {});
        add("menu.options", x, y + 84, 98, () -> {});
        add("menu.quit", x + 102, y + 84, 98, () -> mc.running = false);
    }

    private void add(String key, int x, int y, int width, Runnable action) {
        m_142416_(Button.m_253074_(Component.m_237115_(key), b -> action.run()).m_252987_(x, y, width, 20).m_253136_());
    }
}
