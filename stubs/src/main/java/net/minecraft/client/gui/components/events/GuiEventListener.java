// Stand-in for the game's GuiEventListener (and Renderable): something on a screen that is drawn and takes input.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.gui.GuiGraphics;

public interface GuiEventListener {
    /** Mouse click; true when taken. */
    default boolean m_6375_(double x, double y, int button) {
        return false;
    }

    /** Key press; true when taken. */
    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    /** Typed character; true when taken. */
    default boolean m_5534_(char c, int modifiers) {
        return false;
    }

    /** Draws it. */
    default void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
