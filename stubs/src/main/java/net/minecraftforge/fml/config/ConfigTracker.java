package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/** Stand-in for Forge's ConfigTracker (the host): every registered config, loaded from the config folder. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    void trackConfig(ModConfig config) {
        configs.add(config);
    }

    /** Reads each config of the type from its file through night-config; a missing file is created. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.type != type) continue;
            try {
                Files.createDirectories(configDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(config.fileName)).preserveInsertionOrder().build();
            file.load();
            // Unlike Forge, no loading event is posted and the file isn't watched for changes.
            config.spec.setConfig(file);
        }
    }
}
