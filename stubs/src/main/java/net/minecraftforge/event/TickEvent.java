package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's TickEvent (the host): posted at the START and END of each tick. */
public class TickEvent extends Event {
    public enum Phase {
        START,
        END
    }

    /**
     * Forge's TickEvent also carries type and side.
     */
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
