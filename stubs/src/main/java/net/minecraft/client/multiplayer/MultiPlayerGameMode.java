package net.minecraft.client.multiplayer;

/**
 * Stand-in for Minecraft's client game mode (the host): whether the player is breaking a block,
 * as the host sets it.
 */
public class MultiPlayerGameMode {
    /**
     * Set only by callers; nothing here starts or stops breaking.
     */
    public boolean destroying;

    public boolean m_105296_() {
        return destroying;
    }
}
