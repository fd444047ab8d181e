// Stand-in for the game's Mth.
package net.minecraft.util;

public class Mth {
    /** Modulo that is never negative. */
    public static int m_14100_(int a, int b) {
        return Math.floorMod(a, b);
    }
}
