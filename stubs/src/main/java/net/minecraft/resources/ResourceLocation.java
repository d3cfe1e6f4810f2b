package net.minecraft.resources;

import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft's ResourceLocation (the host): "namespace:path", the namespace being
 * "minecraft" when none is given. A name with other characters is refused.
 */
public class ResourceLocation {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String path;

    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        namespace = colon < 0 ? "minecraft" : location.substring(0, colon);
        path = location.substring(colon + 1);
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            // Throws IllegalArgumentException, where Minecraft's ResourceLocation throws its own
            // ResourceLocationException; both are RuntimeExceptions.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + location);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
