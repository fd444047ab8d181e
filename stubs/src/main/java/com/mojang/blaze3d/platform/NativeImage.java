// Stand-in for the game's NativeImage: pixels held in a BufferedImage, decoded with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage pixels;

    public NativeImage(int width, int height, boolean clear) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage pixels) {
        this.pixels = pixels;
    }

    /** Decodes an image. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Not an image");
        return new NativeImage(read);
    }

    public int m_84982_() {
        return pixels.getWidth();
    }

    public int m_85084_() {
        return pixels.getHeight();
    }

    /** Copies a w x h block from this image into dst, optionally mirrored. */
    public void m_260930_(NativeImage dst, int srcX, int srcY, int dstX, int dstY, int w, int h,
                          boolean flipX, boolean flipY) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = pixels.getRGB(srcX + (flipX ? w - 1 - x : x), srcY + (flipY ? h - 1 - y : y));
                dst.pixels.setRGB(dstX + x, dstY + y, rgb);
            }
        }
    }

    @Override
    public void close() {
    }
}
