// Stand-in for Forge's event bus (net.minecraftforge.eventbus.api): register listeners and post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A {@code Class} registers its static {@link SubscribeEvent} methods, any other object its
     * instance ones.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Takes off every listener registered with the target: an object or class given to register, or a consumer given to addListener. */
    void unregister(Object target);

    /** Runs the listeners of the event's class and its supertypes; returns true if the event ended cancelled. */
    boolean post(Event event);
}
