/*
 * Places and removes light blocks (Blocks.f_152480_ with the LightBlock.f_153657_ level) around
 * the local player and around dropped item entities, in a Forge mod that registers its client
 * config when it is constructed. DynamicLightingMod only wires things up: on the client dist it
 * registers one ClientEventHandler on the Forge event bus. On each handled client tick the handler
 * reloads config, looks up held and worn items in LIGHT_ITEMS, builds the positions to light, and
 * sends every placement through placeLight, which records a LightSource in activeLights and
 * remembers the block state it replaced. cleanupLights and processTransitioningLights then age or
 * fade sources that nothing renewed, removeLight restores the blocks, and applyLightUpdates
 * re-checks every queued position last. Logging out clears all tracking state.
 */
package com.example.lightaura;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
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
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The constructor registers the config spec on every dist, but it adds clientSetup to the mod
 * event bus only when FMLEnvironment.dist is CLIENT. ClientEventHandler is created only from
 * clientSetup, so no tick handling exists on other dists.
 */
@Mod("lightaura")
public class DynamicLightingMod {
    public static final String MOD_ID = "lightaura";
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Upper bound used by clampLightLevel and by the LightSource constructor. Every level written
     * to a light block passes through that clamp first, so values range from 0 to 15.
     */
    private static final int MAX_LIGHT_LEVEL = 15;

    public DynamicLightingMod() {
        // The CLIENT spec supplies every tunable value that loadConfigValues copies into the
        // handler on each tick.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, DynamicLightingConfig.SPEC);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(this::clientSetup);
        }
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // One instance holds all tracking state. Registering it on MinecraftForge.EVENT_BUS
        // delivers the logout and client tick events to its @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
        LOGGER.info("Dynamic Lighting (client) initialized for 1.20.1");
    }

    /**
     * Holds every map and set that the tick steps share. A position can sit in several category
     * sets at once, but activeLights holds at most one LightSource for it, so which category owns
     * the light is settled inside placeLight.
     */
    @OnlyIn(Dist.CLIENT) 
    private static class ClientEventHandler {
        /**
         * The record of what this handler believes lights each position. placeLight replaces
         * entries, removeLight deletes them or puts them back as inactive fading sources, and
         * cleanupLights scans them every update.
         */
        private final Map<BlockPos, LightSource> activeLights = new HashMap<>();
        /**
         * Maps each dropped item entity to the position where its light was last placed, so
         * handleDroppedItemLighting can move the light when the entity's m_20183_() changes.
         */
        private final Map<Entity, BlockPos> entityLights = new HashMap<>();
        /**
         * Positions whose light must be re-checked. Any step may add to it, and applyLightUpdates
         * drains it at the end of the update.
         */
        private final Set<BlockPos> pendingUpdates = new HashSet<>();
        /**
         * Each of the four category sets (player, offhand, mainhand, tall grass) holds the
         * positions that handlePlayerLighting placed last time. They are compared with the new
         * sets to find positions that are no longer wanted, and cleanupLights never ages out a
         * position listed in any of them.
         */
        private final Set<BlockPos> playerLightPositions = new HashSet<>();
        /**
         * Target level for each fading position. A value of 0 means fade out and then remove; a
         * positive value is the level the block is set to once transitionLightDuration has
         * elapsed.
         */
        private final Map<BlockPos, Integer> transitioningLights = new HashMap<>();
        /**
         * Block state that stood at a position before its first light. The first record wins
         * because both writers check containsKey, and removeLight or setLightBlock restores it and
         * then drops it.
         */
        private final Map<BlockPos, BlockState> originalBlockStates = new HashMap<>();
        /**
         * Positions holding a block that isPlantBlock accepts. No light block is written there:
         * setLightBlock returns early, and removeLight puts back the original state instead.
         */
        private final Set<BlockPos> preservedPlantPositions = new HashSet<>();
        private final Set<BlockPos> tallGrassLightPositions = new HashSet<>();
        /**
         * Set at the end of each update that passes the interval gate. handlePlayerLighting reads
         * lastPlayerPos to keep the previous position lit for one more update when m_123342_()
         * changes.
         */
        private BlockPos lastPlayerPos;
        private BlockPos lastPlayerHeadPos;
        /**
         * Recomputed on each update by updatePlayerLightLevels and clamped to 0..15. A value of 0
         * disables that category's placements in handlePlayerLighting.
         */
        private int playerLightLevel = 0;
        private int mainHandLightLevel = 0;
        private int offHandLightLevel = 0;
        private boolean isPlayerDigging = false;
        /**
         * The m_46467_() value at which the current digging started. It stays 0 until the first
         * false-to-true change seen by detectPlayerDigging.
         */
        private long lastDiggingTime = 0;
        private final Set<BlockPos> offhandLightPositions = new HashSet<>();
        private final Set<BlockPos> mainhandLightPositions = new HashSet<>();
        
        /**
         * These defaults are overwritten by loadConfigValues at the start of every handled tick,
         * before any of them is read.
         */
        private int updateInterval = 2;
        private int cleanupDelay = 5;
        private int scanRadius = 16;
        /**
         * Measured in m_46467_() steps. It bounds both the fade of a transitioning light and the
         * idle age of sources that are not player lights.
         */
        private int transitionLightDuration = 10;
        private int maxTrackedEntities = 50;
        private int lightUpdateDistance = 32;
        private boolean enableSmoothTransitions = true;
        private boolean enhancedOffhandLighting = true;
        private boolean enhancedMainhandLighting = true;
        private boolean optimizeLightUpdates = true;
        private boolean enablePlayerLightingOffsets = true;
        private double droppedItemLightMultiplier = 1.0;
        /**
         * Static, so the table is shared by every handler instance. It maps an item to its light
         * level, and lookups clamp the level, so an entry above 15 still yields 15.
         */
        private static Map<Item, Integer> LIGHT_ITEMS = new HashMap<>();
        
        static {
            // Eighteen built-in entries. loadConfigValues merges config entries over them,
            // replacing the level of any item listed in both.
            LIGHT_ITEMS.put(Items.f_42000_, 14);
            LIGHT_ITEMS.put(Items.f_42053_, 10);
            LIGHT_ITEMS.put(Items.f_42778_, 15); 
            LIGHT_ITEMS.put(Items.f_42779_, 10);
            LIGHT_ITEMS.put(Items.f_42054_, 15);
            LIGHT_ITEMS.put(Items.f_42251_, 15);
            LIGHT_ITEMS.put(Items.f_42055_, 15);
            LIGHT_ITEMS.put(Items.f_42448_, 15);
            LIGHT_ITEMS.put(Items.f_151079_, 8);
            LIGHT_ITEMS.put(Items.f_151056_, 10); 
            LIGHT_ITEMS.put(Items.f_42585_, 10);
            LIGHT_ITEMS.put(Items.f_42258_, 13); 
            LIGHT_ITEMS.put(Items.f_42783_, 15); 
            LIGHT_ITEMS.put(Items.f_42001_, 14); 
            LIGHT_ITEMS.put(Items.f_41978_, 7); 
            LIGHT_ITEMS.put(Items.f_220220_, 15); 
            LIGHT_ITEMS.put(Items.f_220221_, 15);
            LIGHT_ITEMS.put(Items.f_220222_, 15);
        }

        /**
         * Clears only in-memory tracking so the next world starts with nothing tracked. Config
         * fields and the three player light levels are kept, and the next update recomputes them.
         */
        @SubscribeEvent
        public void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            cleanupAllLights();
        }
        
        private void cleanupAllLights() {
            activeLights.clear();
            entityLights.clear();
            pendingUpdates.clear();
            playerLightPositions.clear();
            offhandLightPositions.clear();
            mainhandLightPositions.clear();
            transitioningLights.clear();
            originalBlockStates.clear();
            preservedPlantPositions.clear();
            tallGrassLightPositions.clear();
            lastPlayerPos = null;
            lastPlayerHeadPos = null;
            isPlayerDigging = false;
            lastDiggingTime = 0;
        }

        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Ignores the START phase, so each client tick is handled at most once.
            if (event.phase != TickEvent.Phase.END) return;
            
            Minecraft mc = Minecraft.m_91087_();
            var player = mc.f_91074_;
            var level = mc.f_91073_;
            
            if (player == null || level == null) return;
            
            // Config is reloaded before the interval check, so a changed UPDATE_FREQUENCY takes
            // effect on the same tick.
            loadConfigValues();
            // With updateInterval 2 the body runs when m_46467_() is 0, 2, 4 and so on. The
            // dropped item step below needs a multiple of 4, so it runs on every second handled
            // update.
            if (level.m_46467_() % updateInterval != 0) return;
            
            BlockPos currentPos = player.m_20183_();
            
            detectPlayerDigging(mc, player);
            updatePlayerLightLevels(player);
            handlePlayerLighting(level, player, currentPos);

            if (level.m_46467_() % (updateInterval * 2) == 0) {
                handleDroppedItemLighting(level, player);
            }
            
            if (enableSmoothTransitions) {
                processTransitioningLights(level);
            }
            
            cleanupLights(level, currentPos);
            applyLightUpdates(level);
            
            // Stored after every step, so on the next update lastPlayerPos refers to the position
            // lit during this one.
            lastPlayerPos = currentPos;
            lastPlayerHeadPos = BlockPos.m_274446_(player.m_146892_());
        }
        
        /**
         * Copies the config into fields on every call. transitionLightDuration is the multiplier
         * times 5; for example, a multiplier of 2 gives 10 m_46467_() steps.
         */
        private void loadConfigValues() {
            updateInterval = DynamicLightingConfig.UPDATE_FREQUENCY.get();
            cleanupDelay = DynamicLightingConfig.CLEANUP_DELAY.get();
            scanRadius = DynamicLightingConfig.DROPPED_ITEM_SCAN_RADIUS.get();
            enableSmoothTransitions = DynamicLightingConfig.ENABLE_SMOOTH_TRANSITIONS.get();
            enhancedOffhandLighting = DynamicLightingConfig.ENHANCED_OFFHAND_LIGHTING.get();
            // Set to true on every call, so the mainhand branch of handlePlayerLighting depends
            // only on mainHandLightLevel.
            enhancedMainhandLighting = true;
            optimizeLightUpdates = DynamicLightingConfig.OPTIMIZE_LIGHT_UPDATES.get();
            enablePlayerLightingOffsets = DynamicLightingConfig.ENABLE_PLAYER_LIGHTING_OFFSETS.get();
            maxTrackedEntities = DynamicLightingConfig.MAX_TRACKED_ENTITIES.get();
            lightUpdateDistance = DynamicLightingConfig.LIGHT_UPDATE_DISTANCE_CHECK.get();
            droppedItemLightMultiplier = DynamicLightingConfig.DROPPED_ITEM_LIGHT_MULTIPLIER.get();
            transitionLightDuration = DynamicLightingConfig.PERSISTENT_LIGHT_DURATION_MULTIPLIER.get() * 5;
            
            // The merge repeats on each call while the table holds at most 20 entries. Starting
            // from 18 built-ins, a config that adds 2 new items leaves the size at 20 and the
            // merge keeps running; with 3 new items the size reaches 21 and later calls skip it.
            if (LIGHT_ITEMS.size() <= 20) {
                Map<Item, Integer> configItems = DynamicLightingConfig.getLightItemsFromConfig();
                LIGHT_ITEMS.putAll(configItems);
            }
        }
        
        /**
         * Reads m_105296_() from mc.f_91072_ when that is present, and treats it as false
         * otherwise. lastDiggingTime is written only on a false-to-true change, so holding the
         * state keeps the start value and the window in handlePlayerLighting counts from it.
         * mc.f_91073_ is the level that onClientTick already checked for null.
         */
        private void detectPlayerDigging(Minecraft mc, Player player) {
            boolean digging = false;
            
            if (mc.f_91072_ != null) {
                digging = mc.f_91072_.m_105296_();
            }
            
            if (digging && !isPlayerDigging) {
                lastDiggingTime = mc.f_91073_.m_46467_();
            }
            
            isPlayerDigging = digging;
        }
        
        /**
         * playerLightLevel is the highest level among the main hand, the off hand and each stack
         * from m_6168_(). For example, a main hand of 14, an off hand of 10 and no lit armor give
         * a player level of 14, a main-hand level of 14 and an off-hand level of 10.
         */
        private void updatePlayerLightLevels(Player player) {
            playerLightLevel = 0;
            
            mainHandLightLevel = getLightLevel(player.m_21205_());
            playerLightLevel = Math.max(playerLightLevel, mainHandLightLevel);
            
            offHandLightLevel = getLightLevel(player.m_21206_());
            playerLightLevel = Math.max(playerLightLevel, offHandLightLevel);
            
            for (ItemStack armor : player.m_6168_()) {
                int armorLight = getLightLevel(armor);
                playerLightLevel = Math.max(playerLightLevel, armorLight);
            }

            playerLightLevel = clampLightLevel(playerLightLevel);
            mainHandLightLevel = clampLightLevel(mainHandLightLevel);
            offHandLightLevel = clampLightLevel(offHandLightLevel);
        }
        
        /**
         * An m_41619_() stack and any item missing from LIGHT_ITEMS both give 0.
         */
        private int getLightLevel(ItemStack stack) {
            if (stack.m_41619_()) return 0;
            int level = LIGHT_ITEMS.getOrDefault(stack.m_41720_(), 0);
            return clampLightLevel(level);
        }
        
        private int clampLightLevel(int level) {
            return Math.max(0, Math.min(MAX_LIGHT_LEVEL, level));
        }

        /**
         * True when pos or its m_7494_() neighbour is accepted by isPlantBlock, or when the
         * m_7495_() neighbour is accepted by it or is one of the two extra block types.
         */
        private boolean isPlayerInTallGrass(Level level, Player player, BlockPos pos) {
            var state = level.m_8055_(pos);
            var aboveState = level.m_8055_(pos.m_7494_());
            var belowState = level.m_8055_(pos.m_7495_());
            
            boolean inPlant = isPlantBlock(state) || isPlantBlock(aboveState);
            boolean onPlant = isPlantBlock(belowState) || 
                             belowState.m_60713_(Blocks.f_50440_) ||
                             belowState.m_60713_(Blocks.f_152481_);
            
            return inPlant || onPlant;
        }
        
        /**
         * Looks only at pos.m_7495_(). It is false when that state reports m_60795_() or is the
         * light block type that setLightBlock writes, and otherwise true for the listed block
         * types or anything isPlantBlock accepts.
         */
        private boolean isSpecialBlock(Level level, BlockPos pos) {
            var belowState = level.m_8055_(pos.m_7495_());
            return !belowState.m_60795_() && 
                   !belowState.m_60713_(Blocks.f_152480_) &&
                   (belowState.m_60713_(Blocks.f_50440_) ||
                    belowState.m_60713_(Blocks.f_50493_) ||
                    belowState.m_60713_(Blocks.f_50599_) ||
                    belowState.m_60713_(Blocks.f_50195_) ||
                    belowState.m_60713_(Blocks.f_50093_) ||
                    belowState.m_60713_(Blocks.f_152481_) ||
                    belowState.m_60713_(Blocks.f_50156_) ||
                    belowState.m_60713_(Blocks.f_50030_) ||
                    belowState.m_60713_(Blocks.f_50031_) ||
                    belowState.m_60713_(Blocks.f_50285_) ||
                    belowState.m_60713_(Blocks.f_50125_) ||
                    belowState.m_60713_(Blocks.f_50127_) ||
                    isPlantBlock(belowState));
        }
        
        /**
         * Adds currentPos, its m_7494_() and m_7495_() neighbours, and the 3x3 ring of m_7918_(x,
         * 0, z) cells; the set drops the duplicate centre. A ring cell also gets its m_7494_() and
         * m_7495_() neighbours added when isPlantBlock accepts the cell or either of those
         * neighbours. At most 27 positions result.
         */
        private void addTallGrassLightPositions(Level level, Player player, BlockPos currentPos, Set<BlockPos> targetSet) {
            targetSet.add(currentPos);
            targetSet.add(currentPos.m_7494_());
            targetSet.add(currentPos.m_7495_());
            
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos offsetPos = currentPos.m_7918_(x, 0, z);
                    targetSet.add(offsetPos);
                    
                    if (isPlantBlock(level.m_8055_(offsetPos)) || 
                        isPlantBlock(level.m_8055_(offsetPos.m_7494_())) || 
                        isPlantBlock(level.m_8055_(offsetPos.m_7495_()))) {
                        targetSet.add(offsetPos.m_7494_());
                        targetSet.add(offsetPos.m_7495_());
                    }
                }
            }
        }
        
        /**
         * Builds four fresh position sets, one per category, places lights for each with its own
         * placeLight flags, and then retires positions that a category listed last time but not
         * now. The placement order is player, mainhand, offhand, tall grass, and it matters
         * because placeLight lets brighter sources keep a position but lets hand lights replace
         * non-hand ones.
         */
        private void handlePlayerLighting(Level level, Player player, BlockPos currentPos) {
            Set<BlockPos> currentLightPositions = new HashSet<>();
            Set<BlockPos> currentMainhandPositions = new HashSet<>();
            Set<BlockPos> currentOffhandPositions = new HashSet<>();
            Set<BlockPos> currentTallGrassPositions = new HashSet<>();

            // Both checks run even when every level is 0; their results are used only inside the
            // branches below.
            boolean inTallGrass = isPlayerInTallGrass(level, player, currentPos);
            boolean onSpecialBlock = isSpecialBlock(level, currentPos);

            // Armor alone can make this positive, so the player category can light a position
            // while both hand categories are empty.
            if (playerLightLevel > 0) {
                currentLightPositions.add(currentPos);
                
                if (enablePlayerLightingOffsets) {
                    // Adds BlockPos.m_274446_(player.m_146892_()), the same value onClientTick
                    // stores in lastPlayerHeadPos.
                    currentLightPositions.add(BlockPos.m_274446_(player.m_146892_()));
                }

                // When m_123342_() differs from the last update, the previous position stays lit
                // for one more update. The next update drops it from the set again.
                if (lastPlayerPos != null && lastPlayerPos.m_123342_() != currentPos.m_123342_()) {
                    currentLightPositions.add(lastPlayerPos);
                }
                
                if (onSpecialBlock) {
                    currentLightPositions.add(currentPos.m_7494_());
                }

                if (inTallGrass) {
                    addTallGrassLightPositions(level, player, currentPos, currentTallGrassPositions);
                }
            }

            if (mainHandLightLevel > 0 && enhancedMainhandLighting) {
                currentMainhandPositions.add(currentPos);
                
                // The digging window stays open while digging and for cleanupDelay * 3 steps after
                // digging started. With cleanupDelay 5 that is 15 m_46467_() steps.
                if (isPlayerDigging || (level.m_46467_() - lastDiggingTime < cleanupDelay * 3)) {
                    currentMainhandPositions.add(currentPos.m_7495_());
                    
                    Vec3 lookVec = player.m_20154_();
                    // Each component of m_20154_() is rounded to a whole offset. For example,
                    // (0.6, -0.8, 0.2) rounds to (1, -1, 0), so the lit cell is next to currentPos
                    // in that direction.
                    BlockPos frontPos = currentPos.m_7918_(
                        (int)Math.round(lookVec.f_82479_), 
                        (int)Math.round(lookVec.f_82480_), 
                        (int)Math.round(lookVec.f_82481_)
                    );
                    currentMainhandPositions.add(frontPos);
                }

                // The mainhand adds two m_7494_() steps above currentPos; the offhand branch below
                // adds only one.
                if (onSpecialBlock) {
                    currentMainhandPositions.add(currentPos.m_7494_());
                    currentMainhandPositions.add(currentPos.m_7494_().m_7494_());
                }
                
                // Also fills the shared tall grass set, which is placed later at playerLightLevel.
                // The mainhand set additionally gets every one of the 26 surrounding cells that
                // isPlantBlock accepts.
                if (inTallGrass) {
                    addTallGrassLightPositions(level, player, currentPos, currentTallGrassPositions);
                    
                    currentMainhandPositions.add(currentPos);
                    currentMainhandPositions.add(currentPos.m_7494_());
                    currentMainhandPositions.add(currentPos.m_7495_());
                    
                    for (int x = -1; x <= 1; x++) {
                        for (int y = -1; y <= 1; y++) {
                            for (int z = -1; z <= 1; z++) {
                                if (x == 0 && y == 0 && z == 0) continue;
                                
                                BlockPos offsetPos = currentPos.m_7918_(x, y, z);
                                if (isPlantBlock(level.m_8055_(offsetPos))) {
                                    currentMainhandPositions.add(offsetPos);
                                }
                            }
                        }
                    }
                }
            }

            // Mirrors the mainhand branch, but its flags mark the sources as offhand, and on a
            // special block it adds one raised cell instead of two.
            if (offHandLightLevel > 0 && enhancedOffhandLighting) {
                currentOffhandPositions.add(currentPos);
                
                if (isPlayerDigging || (level.m_46467_() - lastDiggingTime < cleanupDelay * 3)) {
                    currentOffhandPositions.add(currentPos.m_7495_());
                    
                    Vec3 lookVec = player.m_20154_();
                    BlockPos frontPos = currentPos.m_7918_(
                        (int)Math.round(lookVec.f_82479_), 
                        (int)Math.round(lookVec.f_82480_), 
                        (int)Math.round(lookVec.f_82481_)
                    );
                    currentOffhandPositions.add(frontPos);
                }

                if (onSpecialBlock) {
                    currentOffhandPositions.add(currentPos.m_7494_());
                }
                
                if (inTallGrass) {
                    addTallGrassLightPositions(level, player, currentPos, currentTallGrassPositions);
                    
                    currentOffhandPositions.add(currentPos);
                    currentOffhandPositions.add(currentPos.m_7494_());
                    currentOffhandPositions.add(currentPos.m_7495_());
                    
                    for (int x = -1; x <= 1; x++) {
                        for (int y = -1; y <= 1; y++) {
                            for (int z = -1; z <= 1; z++) {
                                if (x == 0 && y == 0 && z == 0) continue;
                                
                                BlockPos offsetPos = currentPos.m_7918_(x, y, z);
                                if (isPlantBlock(level.m_8055_(offsetPos))) {
                                    currentOffhandPositions.add(offsetPos);
                                }
                            }
                        }
                    }
                }
            }
            
            for (BlockPos pos : currentLightPositions) {
                // Player lights carry no hand flags, so a hand placement that follows at the same
                // position replaces their record even when the hand light is dimmer.
                placeLight(level, pos, playerLightLevel, true);
            }
            
            for (BlockPos pos : currentMainhandPositions) {
                placeLight(level, pos, mainHandLightLevel, true, null, false, true);
            }
            
            for (BlockPos pos : currentOffhandPositions) {
                placeLight(level, pos, offHandLightLevel, true, null, true, false);
            }

            for (BlockPos pos : currentTallGrassPositions) {
                placeLightForTallGrass(level, pos, playerLightLevel);
            }
            
            // Old positions are removed only after every new light has been placed, only when
            // the same category no longer lists them, and only when no other category placed or
            // renewed their light in this update. They are collected first because the set is
            // being iterated.
            Set<BlockPos> toRemove = new HashSet<>();
            for (BlockPos oldPos : playerLightPositions) {
                if (!currentLightPositions.contains(oldPos)) {
                    if (!isRenewed(level, oldPos)) removeLight(level, oldPos);
                    toRemove.add(oldPos);
                }
            }
            // After removeAll and addAll the stored set equals this update's set, so next time the
            // comparison runs against exactly what was placed now. The three blocks below keep the
            // same rule for their categories.
            playerLightPositions.removeAll(toRemove);
            playerLightPositions.addAll(currentLightPositions);
            
            toRemove.clear();
            for (BlockPos oldPos : mainhandLightPositions) {
                if (!currentMainhandPositions.contains(oldPos)) {
                    if (!isRenewed(level, oldPos)) removeLight(level, oldPos);
                    toRemove.add(oldPos);
                }
            }
            mainhandLightPositions.removeAll(toRemove);
            mainhandLightPositions.addAll(currentMainhandPositions);
            
            toRemove.clear();
            for (BlockPos oldPos : offhandLightPositions) {
                if (!currentOffhandPositions.contains(oldPos)) {
                    if (!isRenewed(level, oldPos)) removeLight(level, oldPos);
                    toRemove.add(oldPos);
                }
            }
            offhandLightPositions.removeAll(toRemove);
            offhandLightPositions.addAll(currentOffhandPositions);
            
            toRemove.clear();
            for (BlockPos oldPos : tallGrassLightPositions) {
                if (!currentTallGrassPositions.contains(oldPos)) {
                    if (!isRenewed(level, oldPos)) removeLight(level, oldPos);
                    toRemove.add(oldPos);
                }
            }
            tallGrassLightPositions.removeAll(toRemove);
            tallGrassLightPositions.addAll(currentTallGrassPositions);
        }
        
        /**
         * True when the light at pos was placed or renewed in this update.
         */
        private boolean isRenewed(Level level, BlockPos pos) {
            // Depends on placeLight storing the current m_46467_() as lastUpdate. A record that
            // kept an older value counts as not renewed.
            LightSource source = activeLights.get(pos);
            return source != null && source.lastUpdate == level.m_46467_();
        }

        /**
         * Tall grass lights are marked as player lights without hand flags, so cleanupLights ages
         * them with cleanupDelay once they leave every category set.
         */
        private void placeLightForTallGrass(Level level, BlockPos pos, int lightLevel) {
            placeLight(level, pos, lightLevel, true, null, false, false);
        }
        
        /**
         * Gathers live item entities inside the player's m_20191_() box grown by scanRadius, keeps
         * at most maxTrackedEntities of them in the returned order, lights each new entity whose
         * stack has a level, and moves the light of a tracked entity whose m_20183_() changed.
         * Levels are scaled by droppedItemLightMultiplier, floored at 1 and clamped: 7 × 0.5 = 3.5
         * becomes 3, 1 × 0.3 becomes 1, and 10 × 2 = 20 becomes 15.
         */
        private void handleDroppedItemLighting(Level level, Player player) {
            List<ItemEntity> items = level.m_6443_(
                ItemEntity.class,
                player.m_20191_().m_82400_(scanRadius),
                entity -> entity != null && entity.m_6084_()
            );

            if (items.size() > maxTrackedEntities) {
                items = items.subList(0, maxTrackedEntities);
            }
            
            // Only the map entry is dropped here. The light stays in activeLights, where
            // cleanupLights no longer protects it once its trackedEntity fails m_6084_(), and ages
            // it out by transitionLightDuration.
            entityLights.keySet().removeIf(entity -> !entity.m_6084_());
            
            for (ItemEntity item : items) {
                if (!entityLights.containsKey(item)) {
                    int light = getLightLevel(item.m_32055_());
                    if (light > 0) {
                        light = clampLightLevel((int)Math.max(1, light * droppedItemLightMultiplier));
                        BlockPos pos = item.m_20183_();
                        placeLight(level, pos, light, false, item);
                        entityLights.put(item, pos);
                    }
                }
            }

            // put only replaces the value of a key already being iterated, so the map is not
            // structurally changed during forEach. removeLight runs before the new placement so
            // that the old position is released first.
            entityLights.forEach((entity, pos) -> {
                BlockPos newPos = entity.m_20183_();
                if (!newPos.equals(pos)) {
                    removeLight(level, pos);
                    int light = getLightLevel(((ItemEntity)entity).m_32055_());
                    if (light > 0) {
                        light = clampLightLevel((int)Math.max(1, light * droppedItemLightMultiplier));
                        placeLight(level, newPos, light, false, entity);
                        entityLights.put(entity, newPos);
                    }
                }
            });
        }
        
        /**
         * Walks the fade queue through the iterator so that finished entries can be removed in
         * place. Intermediate levels are computed from the record's level, which stays fixed
         * during a fade. For example, with a duration of 10, a record level of 12 and a target of
         * 0, elapsed 4 gives 12 - (int)(0.4 × 12) = 8. When elapsed reaches 10, removeLight finds
         * the inactive source with its time over and removes it.
         */
        private void processTransitioningLights(Level level) {
            long now = level.m_46467_();
            Iterator<Map.Entry<BlockPos, Integer>> it = transitioningLights.entrySet().iterator();
            
            while (it.hasNext()) {
                Map.Entry<BlockPos, Integer> entry = it.next();
                BlockPos pos = entry.getKey();
                int targetLevel = clampLightLevel(entry.getValue());
                LightSource source = activeLights.get(pos);
                
                // A queued position without a record has nothing to fade, so the entry is
                // discarded.
                if (source == null) {
                    it.remove();
                    continue;
                }
                
                // elapsed counts from the source's lastUpdate, so a placement that changes the
                // light at this position starts the count again.
                long elapsed = now - source.lastUpdate;
                if (elapsed >= transitionLightDuration) {
                    if (targetLevel > 0) {
                        setLightBlock(level, pos, targetLevel);
                    } else {
                        removeLight(level, pos);
                    }
                    it.remove();
                } else if (elapsed % 2 == 0) {
                    float progress = (float) elapsed / transitionLightDuration;
                    int currentLevel = source.lightLevel;
                    int newLevel;
                    
                    if (targetLevel > currentLevel) {
                        newLevel = currentLevel + (int)(progress * (targetLevel - currentLevel));
                    } else {
                        newLevel = currentLevel - (int)(progress * (currentLevel - targetLevel));
                    }
                    
                    newLevel = clampLightLevel(newLevel);
                    
                    if (newLevel != currentLevel && newLevel > 0) {
                        setLightBlock(level, pos, newLevel);
                        pendingUpdates.add(pos);
                    }
                }
            }
        }

        /**
         * Ages every source that no category set, live tracked entity or fade entry still claims.
         * Positions are collected first and removed after the loop because removeLight changes
         * activeLights, which forEach is walking.
         */
        private void cleanupLights(Level level, BlockPos playerPos) {
            long now = level.m_46467_();
            Set<BlockPos> toRemove = new HashSet<>();
            
            activeLights.forEach((pos, src) -> {
                if (playerLightPositions.contains(pos)) return;
                if (offhandLightPositions.contains(pos)) return;
                if (mainhandLightPositions.contains(pos)) return;
                if (tallGrassLightPositions.contains(pos)) return;
                if (src.trackedEntity != null && src.trackedEntity.m_6084_()) return;
                if (transitioningLights.containsKey(pos)) return;

                // With lightUpdateDistance 32 the m_123331_ value is compared with 1024. A source
                // beyond that bound is passed to removeLight regardless of its age.
                if (optimizeLightUpdates && playerPos.m_123331_(pos) > lightUpdateDistance * lightUpdateDistance) {
                    toRemove.add(pos);
                    return;
                }
                // A player light placed when m_46467_() was 100 is stale at 106 with cleanupDelay
                // 5, because 6 > 5. Other sources wait for transitionLightDuration instead.
                boolean shouldRemove = !src.isActive || 
                    (now - src.lastUpdate) > (src.isPlayerLight ? cleanupDelay : transitionLightDuration);

                if (shouldRemove) {
                    // Marking the source inactive and queuing a target of 0 hands it to
                    // processTransitioningLights. The fade entry then keeps later cleanup passes
                    // from touching it.
                    if (enableSmoothTransitions && src.lightLevel > 0) {
                        transitioningLights.put(pos, 0);
                        src.isActive = false;
                    } else {
                        toRemove.add(pos);
                    }
                }
            });
            toRemove.forEach(pos -> removeLight(level, pos));
        }
        
        /**
         * The shorter overloads fill the missing arguments with a null entity and false hand
         * flags.
         */
        private void placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight) {
            placeLight(level, pos, lightLevel, isPlayerLight, null);
        }
        
        private void placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight, Entity entity) {
            placeLight(level, pos, lightLevel, isPlayerLight, entity, false, false);
        }
        
        private void placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight, Entity entity, boolean isOffhandLight) {
            placeLight(level, pos, lightLevel, isPlayerLight, entity, isOffhandLight, false);
        }
        
        private void placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight, Entity entity, boolean isOffhandLight, boolean isMainhandLight) {
            lightLevel = clampLightLevel(lightLevel);
            // Levels clamp to 0..15 first, so a non-positive level places nothing and leaves every
            // map unchanged.
            if (lightLevel <= 0 || pos == null) return;

            var state = level.m_8055_(pos);
            boolean isPlantBlock = isPlantBlock(state);
            // Lights go only into m_60795_() states, existing light blocks of this type, or blocks
            // that isPlantBlock accepts. A plant position is recorded in preservedPlantPositions,
            // so it keeps its block and only gets a light check.
            boolean canPlaceLight = state.m_60795_() || state.m_60713_(Blocks.f_152480_);
            
            if (isPlantBlock) {
                preservedPlantPositions.add(pos);
                canPlaceLight = true;
            }
            
            if (!canPlaceLight) return;

            LightSource existing = activeLights.get(pos);

            // A hand light discards a non-hand record before the brightness test. For example,
            // armor light 15 at currentPos followed by a mainhand 10 there leaves a level-10
            // record, and with no existing record the block is written at 10 at once.
            if ((isOffhandLight || isMainhandLight) && existing != null && !existing.isOffhandLight && !existing.isMainhandLight) {
                existing = null;
            }

            // Otherwise the brighter source keeps the position. An equal level refreshes the
            // record below but leaves the block of a light that is not fading untouched.
            if (existing != null && existing.lightLevel > lightLevel) {
                return;
            }

            // A fading light that is placed again rises back to its level.
            boolean shouldUpdateBlock = existing == null || existing.lightLevel < lightLevel || !existing.isActive;

            // A new record is stored even when the level is unchanged, so every repeated placement
            // renews lastUpdate. cleanupLights and processTransitioningLights both measure time
            // from that value. A renewal at the level of a queued rise keeps the rise's lastUpdate,
            // so the rise still ends.
            boolean risePending = existing != null && existing.lightLevel == lightLevel && transitioningLights.getOrDefault(pos, 0) == lightLevel;
            activeLights.put(pos, new LightSource(lightLevel, risePending ? existing.lastUpdate : level.m_46467_(), isPlayerLight, entity, isOffhandLight, isMainhandLight));

            if (shouldUpdateBlock) {
                // With smooth transitions, a change at a position that already had a record is
                // queued for processTransitioningLights. A position with no record gets its block
                // written immediately.
                if (enableSmoothTransitions && existing != null) {
                    transitioningLights.put(pos, lightLevel);
                } else {
                    // The state is remembered before the first write, so a later removal can
                    // restore it. setLightBlock makes the same check, and whichever runs first
                    // keeps the original.
                    if (!originalBlockStates.containsKey(pos)) {
                        originalBlockStates.put(pos, state);
                    }
                    
                    if (!preservedPlantPositions.contains(pos)) {
                        setLightBlock(level, pos, lightLevel);
                    } else {
                        updateLightLevelWithoutReplacing(level, pos, lightLevel);
                    }
                }
            }

            // Queued even for a plain renewal, so applyLightUpdates re-checks the position on
            // every update that touches it.
            pendingUpdates.add(pos);
        }
        
        /**
         * A membership test against a fixed list of Blocks fields. isPlayerInTallGrass,
         * isSpecialBlock and placeLight all rely on it to decide where a block must not be
         * replaced.
         */
        private boolean isPlantBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50034_) ||
                   state.m_60713_(Blocks.f_50359_) ||
                   state.m_60713_(Blocks.f_50035_) ||
                   state.m_60713_(Blocks.f_50360_) ||
                   state.m_60713_(Blocks.f_50037_) ||
                   state.m_60713_(Blocks.f_50038_) ||
                   state.m_60713_(Blocks.f_50111_) ||
                   state.m_60713_(Blocks.f_50112_) ||
                   state.m_60713_(Blocks.f_50113_) ||
                   state.m_60713_(Blocks.f_50114_) ||
                   state.m_60713_(Blocks.f_50115_) ||
                   state.m_60713_(Blocks.f_50116_) ||
                   state.m_60713_(Blocks.f_50117_) ||
                   state.m_60713_(Blocks.f_50118_) ||
                   state.m_60713_(Blocks.f_50119_) ||
                   state.m_60713_(Blocks.f_50120_) ||
                   state.m_60713_(Blocks.f_50121_) ||
                   state.m_60713_(Blocks.f_50071_) ||
                   state.m_60713_(Blocks.f_50092_) ||
                   state.m_60713_(Blocks.f_50249_) ||
                   state.m_60713_(Blocks.f_50250_) ||
                   state.m_60713_(Blocks.f_50444_) ||
                   state.m_60713_(Blocks.f_50130_) ||
                   state.m_60713_(Blocks.f_50575_) ||
                   state.m_60713_(Blocks.f_50576_) ||
                   state.m_60713_(Blocks.f_50571_) ||
                   state.m_60713_(Blocks.f_50570_) ||
                   state.m_60713_(Blocks.f_50685_) ||
                   state.m_60713_(Blocks.f_152538_) ||
                   state.m_60713_(Blocks.f_152539_) ||
                   state.m_60713_(Blocks.f_152475_) ||
                   state.m_60713_(Blocks.f_152543_) ||
                   state.m_60713_(Blocks.f_50156_) ||
                   state.m_60713_(Blocks.f_50030_) ||
                   state.m_60713_(Blocks.f_50031_) ||
                   state.m_60713_(Blocks.f_50285_) ||
                   state.m_60713_(Blocks.f_50125_) ||
                   state.m_60713_(Blocks.f_50127_);
        }

        /**
         * Leaves the block state as it is. On a level whose f_46443_ is set, it asks m_5518_() for
         * an m_7174_ check at pos and also queues pos for applyLightUpdates.
         */
        private void updateLightLevelWithoutReplacing(Level level, BlockPos pos, int lightLevel) {
            if (level.f_46443_) {
                level.m_5518_().m_7174_(pos);
                pendingUpdates.add(pos);
            }
        }
        
        /**
         * A position without a record is ignored and not even queued. The m_7731_ restore for
         * plant positions uses flag 3, the same value setLightBlock passes.
         */
        private void removeLight(Level level, BlockPos pos) {
            LightSource source = activeLights.remove(pos);
            if (source != null) {
                // With smooth transitions a source is put back, marked inactive, and queued to
                // fade to 0, unless it is inactive and its fade time is over: then it is removed
                // for real, as when processTransitioningLights finishes the fade.
                boolean fadeOver = !source.isActive && level.m_46467_() - source.lastUpdate >= transitionLightDuration;
                if (enableSmoothTransitions && source.lightLevel > 0 && !fadeOver) {
                    transitioningLights.put(pos, 0);
                    source.isActive = false;
                    activeLights.put(pos, source);
                } else {
                    // The non-plant path goes through setLightBlock(0), which changes the block
                    // only if it is still the light block type.
                    if (!preservedPlantPositions.contains(pos)) {
                        setLightBlock(level, pos, 0);
                    } else {
                        preservedPlantPositions.remove(pos);
                        if (originalBlockStates.containsKey(pos)) {
                            level.m_7731_(pos, originalBlockStates.get(pos), 3);
                            originalBlockStates.remove(pos);
                        }
                    }
                }
                pendingUpdates.add(pos);
            }
        }
        
        /**
         * Acts only on a level whose f_46443_ is set, and never at preserved plant positions. A
         * positive level writes the light block type with LightBlock.f_153657_ set to that level.
         * Level 0 restores the stored original state, or the default state of Blocks.f_50016_ when
         * none was stored, and only if the current block is the light block type. For example,
         * placing 12 over state S stores S, a later 8 overwrites the block without touching the
         * stored entry, and 0 puts S back.
         */
        private void setLightBlock(Level level, BlockPos pos, int lightLevel) {
            lightLevel = clampLightLevel(lightLevel);
            
            if (level.f_46443_) {
                if (preservedPlantPositions.contains(pos)) {
                    return;
                }
                
                var current = level.m_8055_(pos);
                
                if (lightLevel > 0) {
                    if (!originalBlockStates.containsKey(pos)) {
                        originalBlockStates.put(pos, current);
                    }
                    level.m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, lightLevel), 3);
                } else if (lightLevel == 0 && current.m_60713_(Blocks.f_152480_)) {
                    if (originalBlockStates.containsKey(pos)) {
                        level.m_7731_(pos, originalBlockStates.get(pos), 3);
                        originalBlockStates.remove(pos);
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        
        /**
         * Runs once per update after all other steps, so each queued position gets one m_7174_
         * call even if several steps queued it. When f_46443_ is not set, it returns before
         * clearing the set.
         */
        private void applyLightUpdates(Level level) {
            if (pendingUpdates.isEmpty() || !level.f_46443_) return;
            for (BlockPos pos : pendingUpdates) {
                level.m_5518_().m_7174_(pos);
            }
            pendingUpdates.clear();
        }

        /**
         * The light level, lastUpdate and flags are final, so placeLight stores a new record to
         * renew a position instead of changing the old one. isActive is the only mutable field;
         * cleanupLights and removeLight set it to false for a source that is fading out.
         */
        private static class LightSource {
            final int lightLevel;
            final long lastUpdate;
            final boolean isPlayerLight;
            final Entity trackedEntity;
            final boolean isOffhandLight;
            final boolean isMainhandLight;
            boolean isActive = true;
            
            LightSource(int lightLevel, long lastUpdate, boolean isPlayerLight, Entity trackedEntity) {
                this(lightLevel, lastUpdate, isPlayerLight, trackedEntity, false, false);
            }
            
            LightSource(int lightLevel, long lastUpdate, boolean isPlayerLight, Entity trackedEntity, boolean isOffhandLight) {
                this(lightLevel, lastUpdate, isPlayerLight, trackedEntity, isOffhandLight, false);
            }
            
            LightSource(int lightLevel, long lastUpdate, boolean isPlayerLight, Entity trackedEntity, boolean isOffhandLight, boolean isMainhandLight) {
                // Clamps again, so a record's level stays within 0..15 whichever constructor is
                // used.
                this.lightLevel = Math.max(0, Math.min(MAX_LIGHT_LEVEL, lightLevel));
                this.lastUpdate = lastUpdate;
                this.isPlayerLight = isPlayerLight;
                this.trackedEntity = trackedEntity;
                this.isOffhandLight = isOffhandLight;
                this.isMainhandLight = isMainhandLight;
            }
        }
    }
}
