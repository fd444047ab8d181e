// Stand-in for the game's ConfirmLinkScreen: shows a URL with Open and Cancel, which answer the callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;

    /**
     * The trusted flag is ignored here, so the title is always chat.link.confirmTrusted, whereas
     * the game uses chat.link.confirm for an untrusted link.
     */
    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(Component.m_237115_("chat.link.confirmTrusted"));
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 6 + 96;
        m_142416_(Button.m_253074_(Component.m_237115_("chat.link.open"), b -> callback.accept(true))
                .m_252987_(f_96543_ / 2 - 154, y, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> callback.accept(false))
                .m_252987_(f_96543_ / 2 + 4, y, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
        graphics.m_280137_(f_96547_, url, f_96543_ / 2, 90, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        callback.accept(false);
    }
}
