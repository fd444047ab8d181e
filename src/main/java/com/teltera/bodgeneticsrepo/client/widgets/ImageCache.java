/*
 * Loads images from URLs into registered textures, at most once per URL, and hands callers a
 * shared Entry whose fields are filled in later. get reserves an Entry in the map and starts the
 * download through RepoClient. On success it schedules decoding and texture registration on the
 * Minecraft executor. Every outcome ends by clearing loading, with failed also set on error.
 * Callers poll the Entry, whose fields are volatile because the download callback or the executor
 * task writes them while other threads read them.
 */
package com.teltera.bodgeneticsrepo.client.widgets;

import com.mojang.blaze3d.platform.NativeImage;
import com.teltera.bodgeneticsrepo.BoDGeneticsRepo;
import com.teltera.bodgeneticsrepo.api.RepoClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Tiny async image loader keyed by URL. Downloads via {@link RepoClient} and decodes via
 * {@link NativeImage} on the render thread.
 */
public final class ImageCache {

    /**
     * Load state for one URL; location, width and height are set only on success, and before
     * loading turns false.
     */
    public static final class Entry {
        public volatile ResourceLocation location;
        public volatile int width;
        public volatile int height;
        public volatile boolean loading = true;
        public volatile boolean failed = false;
    }

    private static final ConcurrentHashMap<String, Entry> CACHE = new ConcurrentHashMap<>();
    // Appended to each texture name, so URLs with the same slug get distinct textures.
    private static final AtomicInteger TEXTURE_ID = new AtomicInteger();

    private ImageCache() {}

    /**
     * Kick off a background download for {@code url} if not already in flight, and return the
     * existing (possibly still-loading) entry. Safe to call every frame.
     */
    public static Entry get(String url) {
        if (url == null) return null;
        Entry existing = CACHE.get(url);
        if (existing != null) return existing;
        Entry entry = new Entry();
        // When two threads miss the map at once, only the first putIfAbsent stores its Entry and
        // goes on to start a download; the other returns the winner's Entry.
        Entry prev = CACHE.putIfAbsent(url, entry);
        if (prev != null) return prev;

        RepoClient.downloadBytes(url).whenComplete((bytes, err) -> {
            // A failed entry stays in the map, so later calls for the same URL return it without
            // fetching again.
            if (err != null || bytes == null) {
                entry.loading = false;
                entry.failed = true;
                BoDGeneticsRepo.LOGGER.warn("Failed to fetch image {}: {}", url, err == null ? "null body" : err.toString());
                return;
            }
            Minecraft.m_91087_().execute(() -> {
                try (InputStream in = new ByteArrayInputStream(bytes);
                     NativeImage img = NativeImage.m_85058_(in)) {
                    // The decoded image is closed when the try block ends, so its pixels are
                    // copied into a separately allocated image of the same size, which the texture
                    // keeps.
                    NativeImage owned = new NativeImage(img.m_84982_(), img.m_85084_(), false);
                    img.m_260930_(owned, 0, 0, 0, 0, img.m_84982_(), img.m_85084_(), false, false);
                    DynamicTexture tex = new DynamicTexture(owned);
                    String slug = slug(url);
                    ResourceLocation loc = new ResourceLocation(BoDGeneticsRepo.MODID, "cached/" + slug + "_" + TEXTURE_ID.incrementAndGet());
                    Minecraft.m_91087_().m_91097_().m_118495_(loc, tex);
                    entry.location = loc;
                    entry.width = owned.m_84982_();
                    entry.height = owned.m_85084_();
                    entry.loading = false;
                } catch (Exception e) {
                    entry.loading = false;
                    entry.failed = true;
                    BoDGeneticsRepo.LOGGER.warn("Failed to decode image {}", url, e);
                }
            });
        });
        return entry;
    }

    private static String slug(String url) {
        return url.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }
}
