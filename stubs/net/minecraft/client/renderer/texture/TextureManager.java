package net.minecraft.client.renderer.texture;

/** Stand-in for the game's TextureManager; the renderer is not rebuilt. */
public class TextureManager {
}
