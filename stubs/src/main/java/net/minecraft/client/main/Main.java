package net.minecraft.client.main;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Stand-in for the Minecraft client's main class, with Forge's loader (the host's part only): loads
 * the mod, then plays a few ticks of a small scene and prints the light blocks. No rendering.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // The only argument read is a @Mod class name; the game's main parses launcher options
        // instead.
        loadMod(Class.forName(args.length > 0 ? args[0] : "com.example.lightaura.DynamicLightingMod"), Dist.CLIENT, Path.of("run"));

        // A grass floor at y 63 with a few plants, a player holding a torch and a glowstone on the ground.
        Level level = new Level(true);
        for (int x = -2; x <= 8; x++) {
            for (int z = -3; z <= 3; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
            }
        }
        level.m_7731_(new BlockPos(3, 64, 0), Blocks.f_50359_.m_49966_(), 3);
        level.m_7731_(new BlockPos(4, 64, 1), Blocks.f_50112_.m_49966_(), 3);
        Player player = new Player(level);
        player.setPos(0.5, 64, 0.5);
        player.mainHand = new ItemStack(Items.f_42000_);
        level.addFreshEntity(new ItemEntity(level, 6.5, 64, -2.5, new ItemStack(Items.f_42054_)));
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.f_91072_ = new MultiPlayerGameMode();

        // The player walks one block east every 4 ticks, then stands still while the old lights fade.
        for (int t = 1; t <= 40; t++) {
            if (t % 4 == 0 && t <= 20) {
                player.setPos(0.5 + t / 4, 64, 0.5);
                System.out.println("tick " + t + ": player walks to " + player.m_20183_());
            }
            tick(mc);
            if (t % 8 == 0) {
                System.out.println("tick " + t + ": light blocks");
                level.getBlocks().forEach((pos, state) -> {
                    if (state.m_60713_(Blocks.f_152480_)) System.out.println("  " + pos + " " + state);
                });
            }
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    /**
     * Loads a mod as Forge does: its id must be declared in a META-INF/mods.toml on the classpath;
     * sets the dist, constructs the @Mod class, loads its client configs under gameDir/config and
     * posts FMLClientSetupEvent on its bus.
     */
    public static void loadMod(Class<?> modClass, Dist dist, Path gameDir) throws Exception {
        // The game registers its items before any mod loads.
        MethodHandles.lookup().ensureInitialized(Items.class);
        Set<String> declared = new HashSet<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            List<Config> mods = new TomlParser().parse(url).get("mods");
            mods.forEach(mod -> declared.add(mod.get("modId")));
        }
        String modId = modClass.getAnnotation(Mod.class).value();
        if (!declared.contains(modId)) {
            throw new IllegalStateException("@Mod(\"" + modId + "\") is not declared in META-INF/mods.toml");
        }
        FMLEnvironment.dist = dist;
        new ModLoadingContext(modId);
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        modClass.getConstructor().newInstance();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
        // This host is a client: it posts the client setup whatever the dist, so the mod's own check decides.
        context.getModEventBus().post(new FMLClientSetupEvent());
    }

    /** One client tick: the game time advances, then ClientTickEvent START and END are posted. */
    public static void tick(Minecraft mc) {
        // Game time moves before START here, whereas in the game the level ticks between START and
        // END, so START handlers here see the new time and in the game the old one.
        mc.f_91073_.setGameTime(mc.f_91073_.m_46467_() + 1);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
