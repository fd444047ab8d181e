// Stand-in for Forge's KeyConflictContext: when a key mapping takes presses.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    /** Only while no screen is open. */
    IN_GAME;

    public boolean isActive() {
        return Minecraft.m_91087_().f_91080_ == null;
    }
}
