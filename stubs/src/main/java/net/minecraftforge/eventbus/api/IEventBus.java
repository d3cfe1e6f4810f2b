package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus (the host): listeners registered, events posted to them. */
public interface IEventBus {
    /** Registers every public @SubscribeEvent method of the object, for the type of its one parameter. */
    void register(Object target);

    /** Registers the consumer for the event type it takes. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls every listener whose event type takes the event. */
    void post(Event event);
}
