// Stand-in for the game's StringSplitter: wraps text into lines at spaces.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /** Wraps text into lines no wider than maxWidth; a single word wider than that gets a line of its own. */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        String line = null;
        for (String word : text.split(" ")) {
            String longer = line == null ? word : line + " " + word;
            if (line != null && font.m_92895_(longer) > maxWidth) {
                lines.add(Component.m_237113_(line));
                line = word;
            } else {
                line = longer;
            }
        }
        lines.add(Component.m_237113_(line));
        return lines;
    }
}
