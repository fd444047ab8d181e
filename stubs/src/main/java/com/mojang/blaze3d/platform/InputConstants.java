// Stand-in for the game's InputConstants: key codes as GLFW numbers them.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    public enum Type { KEYSYM }
}
