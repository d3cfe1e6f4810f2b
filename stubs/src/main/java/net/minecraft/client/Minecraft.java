package net.minecraft.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's client (the host): the one instance, with the player, level and game
 * mode that the host sets when a world is entered (null until then).
 */
public class Minecraft {
    /**
     * Built eagerly without arguments; in Minecraft the game's startup constructs it.
     */
    private static final Minecraft INSTANCE = new Minecraft();

    public Player f_91074_;
    public Level f_91073_;
    public MultiPlayerGameMode f_91072_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }
}
