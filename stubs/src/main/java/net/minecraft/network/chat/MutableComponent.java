// Stand-in for the game's MutableComponent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final Object contents;

    MutableComponent(Object contents) {
        this.contents = contents;
    }

    /** With a colour; colours are not drawn by the stand-in. */
    public MutableComponent m_130940_(ChatFormatting colour) {
        return this;
    }

    @Override
    public Object m_214077_() {
        return contents;
    }

    @Override
    public String getString() {
        return contents instanceof TranslatableContents t ? t.translate() : (String) contents;
    }
}
