package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Player (the host): 0.6 wide, 1.8 high, eyes at 1.62, with a main hand,
 * an off hand and four armor slots that the host fills.
 */
public class Player extends Entity {
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;
    public final ItemStack[] armor = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

    public Player(Level level) {
        // Eye height stays 1.62; Minecraft's Player lowers it when crouching or swimming.
        super(level, 0.6, 1.8, 1.62);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public Iterable<ItemStack> m_6168_() {
        return Arrays.asList(armor);
    }
}
