package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's FMLClientSetupEvent (the host): posted on each mod's bus once the client is set up. */
public class FMLClientSetupEvent extends Event {
}
