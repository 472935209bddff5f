package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;

/**
 * Stand-in for the game's Minecraft: the one instance, made by whoever plays the game's part,
 * with its resource manager. Its game thread is the thread that made it.
 */
public class Minecraft {
    private static Minecraft instance;

    private final Thread gameThread = Thread.currentThread();
    private final IReloadableResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();
    public FontRenderer field_71466_p = new FontRenderer();

    /**
     * The game's constructor takes its launch settings and makes its own resource manager; here
     * the caller hands one in.
     */
    public Minecraft(IReloadableResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        instance = this;
    }

    public static Minecraft func_71410_x() { return instance; }

    public boolean func_152345_ab() { return Thread.currentThread() == gameThread; }

    public IResourceManager func_110442_L() { return resourceManager; }

    public TextureManager func_110434_K() { return textureManager; }
}
