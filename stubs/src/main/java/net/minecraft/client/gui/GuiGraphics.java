// Stand-in for the game's GuiGraphics renderer: records the text, images and widgets drawn so the launcher can print them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn, a line each. */
    public List<String> drawn() {
        return drawn;
    }

    /** Records a widget; called by the stand-in widgets. */
    public void record(String line) {
        drawn.add(line);
    }

    /** Fills a rectangle; fills are not recorded. */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
    }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        drawn.add("text \"" + Font.strip(text) + "\" at " + x + "," + y);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, colour, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int colour) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, colour, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        m_280137_(font, text.getString(), x, y, colour);
    }

    /** Draws an image of w x h at x, y. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        drawn.add("image " + texture + " at " + x + "," + y + " " + w + "x" + h);
    }
}
