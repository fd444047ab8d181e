// Stand-in for the game's Style.
package net.minecraft.network.chat;

public class Style {
    public static final Style f_131099_ = new Style();
}
