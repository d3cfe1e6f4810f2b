package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's Level (the host): a block state per position (air where none is set),
 * the game time that the host advances, the entities it holds and a light engine.
 */
public class Level {
    public final boolean f_46443_;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private long gameTime;

    public Level(boolean isClientSide) {
        f_46443_ = isClientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public BlockState m_8055_(BlockPos pos) {
        // Air at every position, with no height limit; Minecraft's Level gives void air outside
        // the build height.
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** Sets the state at pos; true when it changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // flags is ignored: no neighbour updates or light checks follow the change, as they do in
        // Minecraft's Level.
        BlockState old = state.m_60795_() ? blocks.remove(pos) : blocks.put(pos, state);
        return !state.equals(old == null ? Blocks.f_50016_.m_49966_() : old);
    }

    /** Every position that holds something other than air. */
    public Map<BlockPos, BlockState> getBlocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities of that class whose box meets the given box and that pass the filter, in the order they were added. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
