// Stand-in for the host (Minecraft/Forge), not the real game: event bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Event type resolved from the consumer's parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** A Class: its static @SubscribeEvent methods; an instance: its instance ones. */
    void register(Object target);

    /** Returns true when the event ended cancelled. */
    boolean post(Event event);
}
