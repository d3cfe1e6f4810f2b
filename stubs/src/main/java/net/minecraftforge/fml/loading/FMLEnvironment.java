package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge's FMLEnvironment (the host): the side, set by the loader before any mod is built. */
public class FMLEnvironment {
    /**
     * Null until assigned, where Forge's is final.
     */
    public static Dist dist;
}
