package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Stand-in for Forge's ModLoadingContext (the host): the mod being loaded, which registers its configs here. */
public class ModLoadingContext {
    private static ModLoadingContext active;

    private final String modId;

    /** The loader makes one for each mod, before it constructs the mod. */
    public ModLoadingContext(String modId) {
        this.modId = modId;
        active = this;
    }

    public static ModLoadingContext get() {
        // The last one made, where Forge keeps one per loading thread.
        return active;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        new ModConfig(type, spec, modId);
    }
}
