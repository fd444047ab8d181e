// Stand-in for Forge's ScreenEvent; Init.Post is posted on the game bus after each screen's init.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        /** The screen's children. */
        public List<GuiEventListener> getListenersList() {
            return getScreen().children();
        }

        /** Adds a widget to the screen. */
        public void addListener(GuiEventListener listener) {
            getScreen().children().add(listener);
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }
}
