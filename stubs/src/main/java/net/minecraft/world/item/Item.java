package net.minecraft.world.item;

/** Stand-in for Minecraft's Item (the host): one object per registered item. */
public class Item {
}
