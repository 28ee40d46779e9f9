// Stand-in for the host (Minecraft/Forge), not the real game: event bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Event type resolved from the consumer's parameter. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A class: its static @SubscribeEvent methods. */
    void register(Object target);

    /** Returns true when the event ended cancelled. */
    boolean post(Event event);
}
