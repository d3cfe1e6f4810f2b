package com.example.lightaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in host as the example does: loaded once, a fresh world per test. */
class DynamicLightingModTest {
    private static final BlockPos FEET = new BlockPos(0, 64, 0);
    private static Path gameDir;

    private final Minecraft mc = Minecraft.m_91087_();
    private Level world;
    private Player player;

    @BeforeEach
    void enterWorld() {
        world = new Level(true);
        world.setGameTime(1000);
        player = new Player(world);
        player.setPos(0.5, 64, 0.5);
        mc.f_91073_ = world;
        mc.f_91074_ = player;
        mc.f_91072_ = new MultiPlayerGameMode();
    }

    @AfterEach
    void leaveWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        // Values set by a test go back to those in the file.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
    }

    /** Plays n client ticks, loading the mod on the client first if no test has yet. */
    private void ticks(int n) throws Exception {
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("lightaura");
            Main.loadMod(DynamicLightingMod.class, Dist.CLIENT, gameDir);
        }
        for (int i = 0; i < n; i++) {
            Main.tick(mc);
        }
    }

    private void assertLight(int level, BlockPos pos) {
        assertEquals(Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, level), world.m_8055_(pos), "at " + pos);
    }

    @Test
    void torchInMainHandLightsFeetAndHeadAndFollowsAStep() throws Exception {
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        assertLight(14, FEET);
        assertLight(14, FEET.m_7494_());

        player.setPos(1.5, 64, 0.5);
        ticks(2);
        assertLight(14, new BlockPos(1, 64, 0));
        assertLight(14, new BlockPos(1, 65, 0));
    }

    @Test
    void leftLightFadesThenRestoresAirAndGoesAtOnceWithoutSmoothTransitions() throws Exception {
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        player.setPos(1.5, 64, 0.5);
        ticks(2);
        assertLight(12, FEET);
        ticks(6);
        assertLight(3, FEET);
        ticks(2);
        assertTrue(world.m_8055_(FEET).m_60795_());

        DynamicLightingConfig.ENABLE_SMOOTH_TRANSITIONS.set(false);
        player.setPos(2.5, 64, 0.5);
        ticks(2);
        assertTrue(world.m_8055_(new BlockPos(1, 64, 0)).m_60795_());
    }
}
