package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stand-in for Minecraft's Block (the host): a named block with its default state. */
public class Block {
    private final String id;
    private final BlockState defaultState;

    public Block(String name) {
        this(name, Map.of());
    }

    protected Block(String name, Map<IntegerProperty, Integer> defaultValues) {
        id = "minecraft:" + name;
        defaultState = new BlockState(this, defaultValues);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        // The bare id, where Minecraft's Block prints it as Block{id}.
        return id;
    }
}
