// Stand-in for the game's ObjectSelectionList: rows of equal height, one of them selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements GuiEventListener {
    /** Width. */
    protected int f_93388_;
    private final int top, bottom, itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.f_93388_ = width;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
    }

    /** Background on or off; the stand-in draws none. */
    public void m_93488_(boolean on) {
    }

    /** Borders on or off; the stand-in draws none. */
    public void m_93496_(boolean on) {
    }

    protected void m_93516_() {
        entries.clear();
        selected = null;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public List<E> m_6702_() {
        return entries;
    }

    public void m_6987_(E entry) {
        selected = entry;
    }

    /** Row width. */
    public int m_5759_() {
        return 220;
    }

    /** Scroll-bar x. */
    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowAt(double mx, double my) {
        int left = f_93388_ / 2 - m_5759_() / 2;
        if (mx < left || mx >= left + m_5759_() || my < top) return -1;
        int row = (int) ((my - top) / itemHeight);
        // Rows that would end below bottom are neither drawn nor clickable and cannot be scrolled
        // to, unlike in the game's list; for example, with top 30, bottom 100 and rows 20 px high,
        // only rows 0 to 2 are used.
        return row < entries.size() && top + (row + 1) * itemHeight <= bottom ? row : -1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int hovered = rowAt(mouseX, mouseY);
        for (int i = 0; i < entries.size() && top + (i + 1) * itemHeight <= bottom; i++) {
            entries.get(i).m_6311_(graphics, i, top + i * itemHeight, f_93388_ / 2 - m_5759_() / 2, m_5759_(),
                    itemHeight, mouseX, mouseY, i == hovered, partialTick);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int row = rowAt(mx, my);
        return row >= 0 && entries.get(row).m_6375_(mx, my, button);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** Draws the row. */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        /** Narration. */
        public abstract Component m_142172_();
    }
}
