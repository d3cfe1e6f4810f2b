/*
 * Declares the client config as a Forge spec with a single lighting section. The static block
 * defines every key with its file comment, default and range, then builds SPEC. Other code reads
 * the public static handles with get(), and the tests change them with set(). When a loaded file
 * puts a ranged value outside its bounds, Forge's spec correction puts the default back.
 * getLightItemsFromConfig reads the lightItems list each time it is called and turns the
 * well-formed entries into an item-to-level map, warning about each of the others.
 */
package com.example.lightaura;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client config, config/lightaura-client.toml. Defaults are the handler's own field values,
 * and each range keeps the handler sound.
 */
public class DynamicLightingConfig {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Assigned last, after pop(), so it covers every value defined above; get() on the handles
     * fails until this spec has been loaded from a file.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue UPDATE_FREQUENCY;
    public static final ForgeConfigSpec.IntValue CLEANUP_DELAY;
    public static final ForgeConfigSpec.IntValue DROPPED_ITEM_SCAN_RADIUS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMOOTH_TRANSITIONS;
    public static final ForgeConfigSpec.BooleanValue ENHANCED_OFFHAND_LIGHTING;
    public static final ForgeConfigSpec.BooleanValue OPTIMIZE_LIGHT_UPDATES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_LIGHTING_OFFSETS;
    public static final ForgeConfigSpec.IntValue MAX_TRACKED_ENTITIES;
    public static final ForgeConfigSpec.IntValue LIGHT_UPDATE_DISTANCE_CHECK;
    public static final ForgeConfigSpec.DoubleValue DROPPED_ITEM_LIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue PERSISTENT_LIGHT_DURATION_MULTIPLIER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> LIGHT_ITEMS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push opens the lighting section, so each key below sits under [lighting] in the TOML
        // file, as lighting.updateFrequency and so on; the pop before build must match it.
        builder.comment("Dynamic lighting around the player and dropped items").push("lighting");
        // Ranged keys keep their bounds on load: a file value of 0 here is outside 1 to 20 and
        // comes back as the default 2, as the config test checks.
        UPDATE_FREQUENCY = builder.comment("Ticks between light updates")
            .defineInRange("updateFrequency", 2, 1, 20);
        CLEANUP_DELAY = builder.comment("Ticks a player light lasts without renewal")
            .defineInRange("cleanupDelay", 5, 1, 100);
        DROPPED_ITEM_SCAN_RADIUS = builder.comment("Blocks around the player searched for dropped light items")
            .defineInRange("droppedItemScanRadius", 16, 1, 64);
        ENABLE_SMOOTH_TRANSITIONS = builder.comment("Fade lights in and out instead of switching them")
            .define("enableSmoothTransitions", true);
        ENHANCED_OFFHAND_LIGHTING = builder.comment("Light the area around an off-hand light item")
            .define("enhancedOffhandLighting", true);
        OPTIMIZE_LIGHT_UPDATES = builder.comment("Remove unclaimed lights beyond lightUpdateDistanceCheck at once")
            .define("optimizeLightUpdates", true);
        ENABLE_PLAYER_LIGHTING_OFFSETS = builder.comment("Also light the block at the player's eyes")
            .define("enablePlayerLightingOffsets", true);
        MAX_TRACKED_ENTITIES = builder.comment("Most dropped items lit in one scan")
            .defineInRange("maxTrackedEntities", 50, 0, 1000);
        LIGHT_UPDATE_DISTANCE_CHECK = builder.comment("Distance in blocks beyond which unclaimed lights go at once")
            .defineInRange("lightUpdateDistanceCheck", 32, 1, 256);
        // The range allows 0.0; the dropped-item test sets 0.5 and expects a level-15 glowstone to
        // light at 7, so 7.5 is cut to 7.
        DROPPED_ITEM_LIGHT_MULTIPLIER = builder.comment("Multiplier of a dropped item's light level")
            .defineInRange("droppedItemLightMultiplier", 1.0, 0.0, 2.0);
        // The default 2 means 2 × 5 = 10 ticks, and the range spans 5 to 100 ticks; the fade tests
        // expect a left light to be gone ten ticks after it is left.
        PERSISTENT_LIGHT_DURATION_MULTIPLIER = builder.comment("Fade and item light duration, in units of 5 ticks")
            .defineInRange("persistentLightDurationMultiplier", 2, 1, 20);
        // The validator only checks that each element is a String, so a malformed entry passes the
        // spec and is only warned about, once per entry each time getLightItemsFromConfig reads
        // the list.
        LIGHT_ITEMS = builder.comment("Extra light items, as \"modid:item=level\"")
            .defineList("lightItems", List.of(), entry -> entry instanceof String);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Turns the lightItems entries into items and levels. An entry that does not parse or names
     * no registered item is skipped with a warning.
     */
    public static Map<Item, Integer> getLightItemsFromConfig() {
        // A new map on every call; when two entries name the same item, the later one wins because
        // put replaces the earlier level.
        Map<Item, Integer> items = new HashMap<>();
        for (String entry : LIGHT_ITEMS.get()) {
            // With no limit on split, "minecraft:torch=14" gives two parts, "redstone_torch" gives
            // one and "a=1=2" gives three; trailing empty strings are dropped, so
            // "minecraft:torch=" also gives one part.
            String[] parts = entry.split("=");
            try {
                // Both parses run before the length check: a one-part entry fails at parts[1] with
                // an ArrayIndexOutOfBoundsException, and a bad id or number throws too; all are
                // RuntimeExceptions and are caught below.
                ResourceLocation id = new ResourceLocation(parts[0].trim());
                // The level is stored as parsed, with no range applied here.
                int level = Integer.parseInt(parts[1].trim());
                // The length test only matters for entries with more than one '=', which parse
                // cleanly but are skipped; an id missing from the item registry is skipped before
                // getValue is asked for it.
                if (parts.length == 2 && ForgeRegistries.ITEMS.containsKey(id)) {
                    items.put(ForgeRegistries.ITEMS.getValue(id), level);
                    continue;
                }
            } catch (RuntimeException e) {
                // Falls through to the warning below.
            }
            // Reached after a caught exception and after a failed check alike; only the continue
            // above avoids it.
            LOGGER.warn("Skipping light item entry '{}': expected modid:item=level naming a registered item", entry);
        }
        // An empty list, which is the default, gives an empty map.
        return items;
    }
}
