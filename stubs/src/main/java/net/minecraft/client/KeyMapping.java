// Stand-in for the game's KeyMapping: counts the presses of its key that have not been consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final KeyConflictContext context;
    private final int key;
    private int presses;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.context = context;
        this.key = key;
    }

    /** True once for each press not yet consumed. */
    public boolean m_90859_() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Called by the host for each key pressed. */
    public void press(int pressed) {
        if (pressed == key && context.isActive()) presses++;
    }
}
