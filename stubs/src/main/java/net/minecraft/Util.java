// Stand-in for the game's Util: opening a URL only prints it.
package net.minecraft;

public class Util {
    public static OS m_137581_() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        /** Opens a URL in the system browser. */
        public void m_137646_(String uri) {
            System.out.println("openUri " + uri);
        }
    }
}
