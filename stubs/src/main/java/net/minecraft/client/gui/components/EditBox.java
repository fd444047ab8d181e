// Stand-in for the game's EditBox: a one-line text field with a hint shown while it is empty.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint;
    private Consumer<String> responder = s -> {};

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Sets the text, which counts as a change. */
    public void m_94144_(String value) {
        this.value = value;
        responder.accept(value);
    }

    /** Called with the new text after each change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        value += c;
        responder.accept(value);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key != InputConstants.KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        responder.accept(value);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        graphics.record("editbox \"" + value + "\"" + (value.isEmpty() && hint != null ? " hint \"" + hint.getString() + "\"" : "") + " " + bounds());
    }
}
