package com.teltera.bodgeneticsrepo.client;

import com.teltera.bodgeneticsrepo.BoDGeneticsRepo;
import com.teltera.bodgeneticsrepo.client.screens.RepoScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Adds a repository button to the title screen just below the online /
 * multiplayer button by moving all widgets at or below that slot down by
 * one row.
 */
public final class TitleScreenInjector {

    private static final int BTN_W = 200;
    private static final int BTN_H = 20;
    private static final int BTN_SPACING = 24;

    private TitleScreenInjector() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // This fires for every screen's init, so every screen other than the title screen is
        // ignored.
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) return;

        // Find the anchor button by its translation key, falling back to the
        // second button of the main column for modified title screens.
        Button anchor =
                findButtonByLangKey(event.getListenersList(), "menu.online", "menu.multiplayer");
        // Used only when no button carries either translation key.
        if (anchor == null) anchor = findSecondMainButton(event.getListenersList(), titleScreen);
        if (anchor == null) {
            BoDGeneticsRepo.LOGGER.warn(
                    "Title screen: no anchor button found; skipping repository button.");
            return;
        }

        int x = anchor.m_252754_();
        // One row below the anchor: 24 px is the 20 px button height plus a 4 px gap.
        int insertY = anchor.m_252907_() + BTN_SPACING;

        // Move all widgets at or below the insert row down by one spacing.
        for (var listener : event.getListenersList()) {
            // The anchor is excluded and everything at or below the new row moves down 24 px, so
            // nothing overlaps the new button.
            if (listener instanceof AbstractWidget w && w != anchor && w.m_252907_() >= insertY) {
                w.m_253211_(w.m_252907_() + BTN_SPACING);
            }
        }

        Button repoBtn = Button
                .m_253074_(Component.m_237115_("menu.bodgeneticsrepo.open"),
                        b -> Minecraft.m_91087_().m_91152_(new RepoScreen(titleScreen)))
                .m_252987_(x, insertY, BTN_W, BTN_H)
                .m_252778_(s -> Component.m_237115_("narration.bodgeneticsrepo.open"))
                .m_253136_();

        // Added after the shift loop so the loop does not move the new button itself.
        event.addListener(repoBtn);
        BoDGeneticsRepo.LOGGER.debug("Injected repository button at y={}", insertY);
    }

    /**
     * Fallback: the second-from-top 200-wide button centred in the main
     * column. Useful if a modpack has replaced the title layout.
     */
    private static Button findSecondMainButton(
            List<?> listeners, TitleScreen screen) {
        // Left edge of a 200-wide button centred on screen, e.g. width 854 gives 327. Matches
        // allow up to 4 px of drift.
        int centerX = screen.f_96543_ / 2 - 100;
        List<Button> mainCol = new ArrayList<>();
        for (Object o : listeners) {
            if (o instanceof Button btn
                    && btn.m_5711_() == BTN_W
                    && Math.abs(btn.m_252754_() - centerX) <= 4) {
                mainCol.add(btn);
            }
        }
        mainCol.sort(Comparator.comparingInt(AbstractWidget::m_252907_));
        // Null when fewer than two buttons qualify.
        return mainCol.size() >= 2 ? mainCol.get(1) : null;
    }

    private static Button findButtonByLangKey(
            List<?> listeners, String... keys) {
        // Returns the first button in listener order whose key matches any given key. Buttons with
        // literal, non-translatable text never match.
        for (Object o : listeners) {
            if (o instanceof Button btn) {
                var msg = btn.m_6035_();
                if (msg == null) continue;
                var contents = msg.m_214077_();
                if (!(contents instanceof TranslatableContents tc)) continue;
                for (String k : keys) if (k.equals(tc.m_237508_())) return btn;
            }
        }
        return null;
    }
}
