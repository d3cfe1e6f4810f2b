package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity (the host): a box of the given size at a feet position that the
 * host moves, looking along a unit vector, alive until discarded from its level.
 */
public class Entity {
    private final Level level;
    private final double width;
    private final double height;
    private final double eyeHeight;
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 look = new Vec3(0, 0, 1);
    private boolean removed;

    protected Entity(Level level, double width, double height, double eyeHeight) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** The host sets a unit vector. */
    public void setLookAngle(Vec3 look) {
        // Stored as given, unchecked; Minecraft's Entity derives its look vector from its
        // rotation, so there it is always unit length.
        this.look = look;
    }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, position.f_82480_ + eyeHeight, position.f_82481_);
    }

    public Vec3 m_20154_() {
        return look;
    }

    public AABB m_20191_() {
        double r = width / 2;
        return new AABB(position.f_82479_ - r, position.f_82480_, position.f_82481_ - r,
            position.f_82479_ + r, position.f_82480_ + height, position.f_82481_ + r);
    }

    public boolean m_6084_() {
        return !removed;
    }
}
