package net.minecraft.client.gui;

/** Stand-in for the game's FontRenderer; the renderer is not rebuilt. */
public class FontRenderer {
}
