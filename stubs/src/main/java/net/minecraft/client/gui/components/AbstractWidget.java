// Stand-in for the game's AbstractWidget: a rectangle with a label that is pressed by a click inside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private final int x, width, height;
    private int y;
    private Component message;
    /** Active: takes clicks. */
    public boolean f_93623_ = true;
    /** Visible: drawn and takes clicks. */
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void m_253211_(int y) {
        this.y = y;
    }

    public int m_5711_() {
        return width;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Position and size as the launcher prints them. */
    protected String bounds() {
        return "at " + x + "," + y + " " + width + "x" + height;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !f_93623_ || !f_93624_ || mx < x || my < y || mx >= x + width || my >= y + height) return false;
        onPress();
        return true;
    }

    /** What a click does. */
    protected void onPress() {
    }
}
