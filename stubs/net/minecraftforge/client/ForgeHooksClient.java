package net.minecraftforge.client;

import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;

/** Stand-in for Forge's ForgeHooksClient; the renderer is not rebuilt, so no item renderer takes over. */
public class ForgeHooksClient {
    public static boolean renderInventoryItem(RenderBlocks renderBlocks, TextureManager engine, ItemStack stack,
            boolean inColor, float zLevel, float x, float y) {
        // Always false here, whereas Forge renders the stack and returns true when a custom item
        // renderer is registered.
        return false;
    }
}
