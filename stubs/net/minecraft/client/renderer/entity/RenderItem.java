package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;

/** Stand-in for the game's RenderItem; the renderer is not rebuilt, so it draws nothing. */
public class RenderItem {
    private static final RenderItem INSTANCE = new RenderItem();

    public boolean field_77024_a = true;
    public float field_77023_b;

    public static RenderItem getInstance() { return INSTANCE; }

    /**
     * The game's draws the stack's icon; this one ignores all its arguments.
     */
    public void renderItemIntoGUI(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y,
            boolean renderEffect) {}
}
