/*
 * A mod entry point whose only work is, on the client, to hook ItemColorExtractor.clearCache into
 * the game's resource reloads. init reads Minecraft's single instance, so the game object must
 * already exist when FML calls it, as both the example and the tests arrange.
 */
package com.sydanor.chromatictooltips;

import com.sydanor.chromatictooltips.util.color.ItemColorExtractor;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IReloadableResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(modid = "chromatictooltips", name = "Chromatic Tooltips", version = "1.0.0")
public class ChromaticTooltips {
    public static final Logger LOG = LogManager.getLogger("chromatictooltips");

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // On the server side nothing is registered.
        if (event.getSide().isClient()) {
            // The palette caches are keyed by item and icon name, so a resource-pack change drops them.
            ((IReloadableResourceManager) Minecraft.func_71410_x().func_110442_L())
                    .func_110542_a(resourceManager -> ItemColorExtractor.clearCache());
        }
    }
}
