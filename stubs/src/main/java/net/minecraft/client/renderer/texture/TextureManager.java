// Stand-in for the game's TextureManager: the registered textures by name.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    /** Registers a texture. */
    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }
}
