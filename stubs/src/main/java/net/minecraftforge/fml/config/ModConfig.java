package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** Stand-in for Forge's ModConfig (the host): a mod's spec and its file, <modid>-<type>.toml. */
public class ModConfig {
    public enum Type {
        /**
         * Only CLIENT, where Forge also has COMMON and SERVER.
         */
        CLIENT
    }

    final Type type;
    final ForgeConfigSpec spec;
    final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        ConfigTracker.INSTANCE.trackConfig(this);
    }
}
