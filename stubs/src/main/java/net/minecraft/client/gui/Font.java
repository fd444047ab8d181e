// Stand-in for the game's Font: every character is 6 px wide; "§x" formatting codes take no room.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;

public class Font {
    private final StringSplitter splitter = new StringSplitter(this);

    public int m_92895_(String text) {
        return strip(text).length() * 6;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    /** The text as drawn, without its formatting codes. */
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
