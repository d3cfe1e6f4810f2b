package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's LightBlock (the host): an invisible block giving LEVEL light, 15 by default. */
public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);

    public LightBlock(String name) {
        // No waterlogged property, unlike Minecraft's LightBlock.
        super(name, Map.of(f_153657_, 15));
    }
}
