/*
 * Declares the client config for the repository. The static block builds three values under a
 * "general" section and freezes them into SPEC. The public fields are the handles that other code
 * reads, for example PackInstaller reading INSTALL_FOLDER.
 */
package com.teltera.bodgeneticsrepo.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> SERVER_URL;
    public static final ForgeConfigSpec.ConfigValue<String> INSTALL_FOLDER;
    public static final ForgeConfigSpec.IntValue REQUEST_TIMEOUT_SECONDS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("BoD Genetics Repository - client config").push("general");

        SERVER_URL = b.comment("Base URL of the repository server (no trailing slash).")
                .define("server_url", "https://repo.example");

        INSTALL_FOLDER = b.comment("Folder (relative to the Minecraft instance directory) where",
                        "downloaded genetics packs are installed.")
                .define("install_folder", "BoDGeneticsPacks");

        // Accepts only values from 5 to 600 seconds and defaults to 30.
        REQUEST_TIMEOUT_SECONDS = b.comment("HTTP request timeout in seconds.")
                .defineInRange("request_timeout_seconds", 30, 5, 600);

        b.pop();
        SPEC = b.build();
    }

    private Config() {}
}
