// Stand-in for Forge's ModLoadingContext: registers a mod's config and loads it from its file.
package net.minecraftforge.fml;

import java.io.File;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String modId;
    private File gameDir;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Called by the launcher before it constructs the mod. */
    public void begin(String modId, File gameDir) {
        this.modId = modId;
        this.gameDir = gameDir;
    }

    /** Reads {@code <gameDir>/config/<modid>-client.toml} into the spec's values. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.load(new File(gameDir, "config/" + modId + "-" + type.name().toLowerCase() + ".toml").toPath());
    }
}
