/*
 * Loads the mod as a dedicated server, then checks that a player holding a torch for four client
 * ticks leaves the world without a single block, so nothing the mod set up reacted to client setup
 * or to the ticks.
 */
package com.example.lightaura;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A load on the server dist, in a JVM of its own (see the surefire settings): no client load before it. */
class ServerDistTest {
    @TempDir
    static Path gameDir;

    @Test
    void serverDistRegistersNothing() throws Exception {
        Main.loadMod(DynamicLightingMod.class, Dist.DEDICATED_SERVER, gameDir);
        Level world = new Level(true);
        Player player = new Player(world);
        player.setPos(0.5, 64, 0.5);
        player.mainHand = new ItemStack(Items.f_42000_);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = world;
        mc.f_91074_ = player;
        mc.f_91072_ = new MultiPlayerGameMode();
        // Four ticks are two default update periods.
        for (int i = 0; i < 4; i++) {
            Main.tick(mc);
        }
        // getBlocks holds only non-air positions, so an empty map means no light block was placed
        // anywhere.
        assertTrue(world.getBlocks().isEmpty());
    }
}
