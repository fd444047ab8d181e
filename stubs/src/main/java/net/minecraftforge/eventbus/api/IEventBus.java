// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Listens for events of the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers each static {@link SubscribeEvent} method of a class for its parameter type. */
    void register(Object target);

    /** Hands the event to each listener of its type, in the order they were added. */
    boolean post(Event event);
}
