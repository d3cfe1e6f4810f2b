package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for Forge's FMLJavaModLoadingContext (the host): the bus of the mod being loaded. */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext active;

    private final IEventBus modEventBus = new EventBus();

    /** The loader makes one for each mod, before it constructs the mod. */
    public FMLJavaModLoadingContext() {
        active = this;
    }

    public static FMLJavaModLoadingContext get() {
        // The last one made, where Forge gives the loading mod's own.
        return active;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
