// Stand-in for the game's Component: literal or translatable text.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** The contents: a TranslatableContents for translatable text, else the literal string. */
    Object m_214077_();
}
