package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's ClientPlayerNetworkEvent (the host): the client player's connection. */
public class ClientPlayerNetworkEvent extends Event {
    /** The player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
