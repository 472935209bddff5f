package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IIcon;

/**
 * Stand-in for the game's TextureAtlasSprite: an icon holding the frames that the game loaded
 * for it, each frame its mip levels of ARGB pixels.
 */
public class TextureAtlasSprite implements IIcon {
    private final String name;
    private final List<int[][]> frames = new ArrayList<>();
    private int size;

    public TextureAtlasSprite(String name) { this.name = name; }

    /** Loads the square frames stacked top to bottom in the image, one mip level each. */
    public void loadSprite(BufferedImage image) {
        // Unlike the game's, this reads no animation metadata and makes only mip level 0. Rows
        // past the last full square are skipped.
        size = image.getWidth();
        frames.clear();
        for (int y = 0; size > 0 && y + size <= image.getHeight(); y += size) {
            frames.add(new int[][] {image.getRGB(0, y, size, size, null, 0, size)});
        }
    }

    @Override
    public String func_94215_i() { return name; }

    public int func_110970_k() { return frames.size(); }

    public int func_94211_a() { return size; }

    public int func_94216_b() { return size; }

    public int[][] func_147965_a(int frame) { return frames.get(frame); }

    @Override
    public String toString() { return "TextureAtlasSprite{" + name + ", frames=" + frames.size() + "}"; }
}
