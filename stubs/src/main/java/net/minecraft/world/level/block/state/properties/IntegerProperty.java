package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's IntegerProperty (the host): a named block state value in min..max. */
public class IntegerProperty {
    private final String name;
    private final int min;
    private final int max;

    /**
     * Equal only to itself, where Minecraft's compares name and values.
     */
    public IntegerProperty(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public boolean allows(int value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return name;
    }
}
