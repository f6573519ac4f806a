// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A real pixel array; pixels are stored as the game stores them, ABGR (RGBA bytes, little endian). */
public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useStb) {
        this(Format.RGBA, width, height, useStb);
    }

    public NativeImage(Format format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        // Every format gets one int per pixel here, whereas the game sizes the buffer by the
        // format's byte count per pixel.
        this.pixels = new int[width * height];
    }

    // read: decodes a PNG
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a supported image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), true);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = swapRB(img.getRGB(x, y));
        }
        return out;
    }

    private static int swapRB(int c) {
        return (c & 0xFF00FF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
    }

    // getWidth
    public int m_84982_() {
        return width;
    }

    // getHeight
    public int m_85084_() {
        return height;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
    }

    // getPixelRGBA
    public int m_84985_(int x, int y) {
        // Unlike the game's getPixelRGBA, which throws IllegalArgumentException for an image whose
        // format is not RGBA, this stub reads a pixel of any format.
        check(x, y);
        return pixels[y * width + x];
    }

    // setPixelRGBA
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    // fillRect
    public void m_84997_(int x, int y, int w, int h, int abgr) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) m_84988_(i, j, abgr);
        }
    }

    // writeToFile: encodes a PNG
    public void m_85056_(File file) throws IOException {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.setRGB(x, y, swapRB(pixels[y * width + x]));
        }
        // Like the game, an absent folder is an IOException (NoSuchFileException), not a printed trace.
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(file.toPath())) {
            if (!ImageIO.write(img, "png", out)) throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format {
        RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE
    }
}
