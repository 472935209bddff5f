package net.minecraft.client.renderer;

/** Stand-in for the game's RenderBlocks; the renderer is not rebuilt. */
public class RenderBlocks {
}
