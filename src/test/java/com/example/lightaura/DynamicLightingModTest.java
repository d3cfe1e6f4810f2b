/*
 * Runs the lighting mod end to end on the client. @BeforeAll loads it once through Main.loadMod
 * into a class-wide temporary game directory. @BeforeEach builds a new Level, a Player at (0.5,
 * 64, 0.5) and an idle game mode, and puts them into the shared Minecraft instance. Each test then
 * advances Main.tick and compares whole block states. @AfterEach posts LoggingOut so lights
 * tracked in one world are not carried into the next, then reloads the client config from the file
 * so values changed with set() go back.
 */
package com.example.lightaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the stand-in host as the example does: loaded once, a fresh world per test. */
class DynamicLightingModTest {
    /**
     * The player's block: (0.5, 64, 0.5) floors to (0, 64, 0); m_7494_ gives the block one above,
     * the head block that offsets light.
     */
    private static final BlockPos FEET = new BlockPos(0, 64, 0);
    @TempDir
    static Path gameDir;

    /**
     * The same Minecraft object for every test; enterWorld reassigns its fields.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private Level world;
    private Player player;

    @BeforeAll
    static void loadMod() throws Exception {
        Main.loadMod(DynamicLightingMod.class, Dist.CLIENT, gameDir);
    }

    @BeforeEach
    void enterWorld() {
        world = new Level(true);
        // Past the digging window, which counts from time 0 until the player first digs.
        world.setGameTime(1000);
        player = new Player(world);
        player.setPos(0.5, 64, 0.5);
        mc.f_91073_ = world;
        mc.f_91074_ = player;
        // A new game mode leaves destroying false, so only the tests that set it see digging.
        mc.f_91072_ = new MultiPlayerGameMode();
    }

    @AfterEach
    void leaveWorld() {
        // Makes the mod forget this world's lights so they are not carried into the next test's
        // new Level.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        // Values set by a test go back to those in the file.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
    }

    /**
     * Each tick adds one to the game time, which starts at 1000, and posts START then END.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Main.tick(mc);
        }
    }

    private ItemEntity drop(double x, Item item) {
        ItemEntity entity = new ItemEntity(world, x, 64, 0.5, new ItemStack(item));
        world.addFreshEntity(entity);
        return entity;
    }

    private void assertLight(int level, BlockPos pos) {
        // The expected state is the light block's default state with its level property set, so a
        // different block or a different level at pos fails the comparison.
        assertEquals(Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, level), world.m_8055_(pos), "at " + pos);
    }

    @Test
    void torchInMainHandLightsFeetAndHeadAndFollowsAStep() {
        player.mainHand = new ItemStack(Items.f_42000_);
        // Two ticks are one period of the default updateFrequency of 2.
        ticks(2);
        // The torch gives 14 at the feet and, with offsets on by default, at the head block above.
        assertLight(14, FEET);
        assertLight(14, FEET.m_7494_());

        player.setPos(1.5, 64, 0.5);
        ticks(2);
        assertLight(14, new BlockPos(1, 64, 0));
        assertLight(14, new BlockPos(1, 65, 0));

        // A brighter item while standing still, and a step back onto a fading light, rise in full.
        player.mainHand = new ItemStack(Items.f_42054_);
        ticks(14);
        assertLight(15, new BlockPos(1, 65, 0));
        player.setPos(0.5, 64, 0.5);
        // Four ticks away let the old cell start fading before the player steps back onto it.
        ticks(4);
        player.setPos(1.5, 64, 0.5);
        ticks(12);
        assertLight(15, new BlockPos(1, 65, 0));
    }

    @Test
    void leftLightFadesThenRestoresAirAndGoesAtOnceWithoutSmoothTransitions() {
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        player.setPos(1.5, 64, 0.5);
        ticks(2);
        // The torch's 14 drops to 12 two ticks after the player leaves and to 3 after eight, and
        // the cell is air after ten, the default fade of 2 × 5 ticks.
        assertLight(12, FEET);
        ticks(6);
        assertLight(3, FEET);
        ticks(2);
        assertTrue(world.m_8055_(FEET).m_60795_());

        // With smooth transitions off, the cell at x 1 is air within one update period after the
        // player moves on.
        DynamicLightingConfig.ENABLE_SMOOTH_TRANSITIONS.set(false);
        player.setPos(2.5, 64, 0.5);
        ticks(2);
        assertTrue(world.m_8055_(new BlockPos(1, 64, 0)).m_60795_());
    }

    @Test
    void offHandLightsPlayerAndFrontWhileDiggingOnlyWithEnhancedOffhandLighting() {
        player.offHand = new ItemStack(Items.f_42778_);
        mc.f_91072_.destroying = true;
        // With enhanced off-hand lighting off, the lantern still lights the head block at 15 but
        // not the block in front; the front is +z because the player's default look is (0, 0, 1).
        DynamicLightingConfig.ENHANCED_OFFHAND_LIGHTING.set(false);
        ticks(2);
        assertLight(15, FEET.m_7494_());
        assertTrue(world.m_8055_(FEET.m_7918_(0, 0, 1)).m_60795_());

        // Turning it back on while still digging lights that front block in the next period.
        DynamicLightingConfig.ENHANCED_OFFHAND_LIGHTING.set(true);
        ticks(2);
        assertLight(15, FEET.m_7918_(0, 0, 1));
    }

    @Test
    void brightestWornItemLightsFeet() {
        // Three worn light items; the 15 expected at the feet is glowstone's, the brightest of
        // them.
        player.armor[0] = new ItemStack(Items.f_42053_);
        player.armor[1] = new ItemStack(Items.f_42054_);
        player.armor[2] = new ItemStack(Items.f_151079_);
        ticks(2);
        assertLight(15, FEET);

        // The feet keep the worn light when the hand that also lit them is emptied.
        DynamicLightingConfig.ENABLE_SMOOTH_TRANSITIONS.set(false);
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        player.mainHand = ItemStack.EMPTY;
        ticks(2);
        assertLight(15, FEET);
    }

    @Test
    void diggingLightsBelowAndInFrontWithMainHandLevel() {
        player.mainHand = new ItemStack(Items.f_42000_);
        // A unit look vector between +x and +z; while digging, the block expected in front is (1,
        // 64, 1), one step along each axis.
        player.setLookAngle(new Vec3(0.8, 0, 0.6));
        ticks(2);
        // Not digging yet, so the block below the feet stays air.
        assertTrue(world.m_8055_(FEET.m_7495_()).m_60795_());

        mc.f_91072_.destroying = true;
        ticks(2);
        assertLight(14, FEET.m_7495_());
        assertLight(14, FEET.m_7918_(1, 0, 1));
    }

    @Test
    void plantsAreKeptAndRecheckedNotReplaced() {
        // Plants at the feet and one block east must stay in place; instead the light engine's
        // checked collection must hold both positions.
        BlockState tallGrass = Blocks.f_50359_.m_49966_();
        BlockState poppy = Blocks.f_50112_.m_49966_();
        world.m_7731_(FEET, tallGrass, 3);
        world.m_7731_(FEET.m_7918_(1, 0, 0), poppy, 3);
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        assertEquals(tallGrass, world.m_8055_(FEET));
        assertEquals(poppy, world.m_8055_(FEET.m_7918_(1, 0, 0)));
        assertTrue(world.m_5518_().checked.containsAll(List.of(FEET, FEET.m_7918_(1, 0, 0))));

        // Five blocks away for 12 ticks, longer than the default fade, and the plants are still
        // there, so nothing was put in their place.
        player.setPos(5.5, 64, 0.5);
        ticks(12);
        assertEquals(tallGrass, world.m_8055_(FEET));
        assertEquals(poppy, world.m_8055_(FEET.m_7918_(1, 0, 0)));
    }

    @Test
    void groundBlockLightsAboveFeetWithoutOffsets() {
        // With offsets off and no block under the player, even worn glowstone leaves the block
        // above the feet dark.
        DynamicLightingConfig.ENABLE_PLAYER_LIGHTING_OFFSETS.set(false);
        player.armor[0] = new ItemStack(Items.f_42054_);
        ticks(2);
        assertTrue(world.m_8055_(FEET.m_7494_()).m_60795_());

        // Solid dirt under the feet makes the block above the feet lit at 15.
        world.m_7731_(FEET.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
        ticks(2);
        assertLight(15, FEET.m_7494_());
    }

    @Test
    void droppedItemsAreLitFollowedScaledCappedAndForgotten() {
        // Dropped at (3.5, 64, 0.5), so its block is (3, 64, 0); the light moves to (4, 64, 0)
        // when the item does.
        ItemEntity glowstone = drop(3.5, Items.f_42054_);
        ticks(4);
        assertLight(15, new BlockPos(3, 64, 0));
        glowstone.setPos(4.5, 64, 0.5);
        ticks(4);
        assertLight(15, new BlockPos(4, 64, 0));

        // 0.5 × 15 = 7.5 is expected as 7; with the cap at 2 and three items present, the one at
        // -4.5, added last, is the one expected to stay dark.
        DynamicLightingConfig.DROPPED_ITEM_LIGHT_MULTIPLIER.set(0.5);
        DynamicLightingConfig.MAX_TRACKED_ENTITIES.set(2);
        drop(-2.5, Items.f_42054_);
        drop(-4.5, Items.f_42054_);
        ticks(4);
        assertLight(7, new BlockPos(-3, 64, 0));
        assertTrue(world.m_8055_(new BlockPos(-5, 64, 0)).m_60795_());

        // After discard, the item's light still holds 4 ticks later and is air 10 ticks after, the
        // default item light duration.
        glowstone.discard();
        ticks(4);
        assertLight(15, new BlockPos(4, 64, 0));
        ticks(6);
        assertTrue(world.m_8055_(new BlockPos(4, 64, 0)).m_60795_());
    }

    @Test
    void unclaimedLightPutsBackTheBlockAndFarOnesGoAtOnce() {
        // A level-5 light block already in the world is overwritten by the torch and put back, not
        // replaced by air, once no light claims the cell.
        BlockState dimLight = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 5);
        world.m_7731_(FEET, dimLight, 3);
        DynamicLightingConfig.ENABLE_SMOOTH_TRANSITIONS.set(false);
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        assertLight(14, FEET);
        player.setPos(3.5, 64, 0.5);
        ticks(2);
        assertEquals(dimLight, world.m_8055_(FEET));

        // With a check distance of 4, the item at block (10, 64, 0) is 7 blocks from the player's
        // block (3, 64, 0), so once it is discarded its light is expected gone within 2 ticks
        // rather than after the 10-tick item duration.
        DynamicLightingConfig.LIGHT_UPDATE_DISTANCE_CHECK.set(4);
        ItemEntity far = drop(10.5, Items.f_42054_);
        ticks(4);
        assertLight(15, new BlockPos(10, 64, 0));
        far.discard();
        ticks(2);
        assertTrue(world.m_8055_(new BlockPos(10, 64, 0)).m_60795_());
    }

    @Test
    void configFileHoldsDefaultsPutsBackOutOfRangeAndAddsLightItems() throws Exception {
        Path file = gameDir.resolve("config/lightaura-client.toml");
        String text = Files.readString(file);
        // Loading wrote the file with the defaults.
        assertTrue(text.contains("updateFrequency = 2") && text.contains("droppedItemLightMultiplier = 1.0"));
        // 0 is below the minimum of 1, so the reload corrects it to the default 2.
        Files.writeString(file, text.replace("updateFrequency = 2", "updateFrequency = 0"));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
        assertEquals(2, DynamicLightingConfig.UPDATE_FREQUENCY.get());

        // The first entry gives the redstone torch level 12; the second has no '=' and is skipped
        // with a warning, which leaves the first in effect.
        DynamicLightingConfig.LIGHT_ITEMS.set(List.of("minecraft:redstone_torch=12", "redstone_torch"));
        player.mainHand = new ItemStack(Items.f_41978_);
        ticks(2);
        assertLight(12, FEET);
    }

    @Test
    void logoutForgetsLightsAndLeavesTheirBlocks() {
        player.mainHand = new ItemStack(Items.f_42000_);
        ticks(2);
        // Logging out mid-game forgets the torch's lights, so emptying the hand and waiting 20
        // ticks leaves both blocks at 14.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player.mainHand = ItemStack.EMPTY;
        ticks(20);
        assertLight(14, FEET);
        assertLight(14, FEET.m_7494_());
    }
}
