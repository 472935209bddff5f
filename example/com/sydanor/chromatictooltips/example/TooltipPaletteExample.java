/*
 * Reads a resource folder and a list of target arguments, builds each target the way the game
 * would, and prints the palette the mod extracts for it, followed by every --color expression
 * resolved on that palette. main makes the game object and then the mod, because the mod's init
 * looks up Minecraft's resource manager. It then splits the arguments into targets and colour
 * expressions, so every expression applies to every target wherever it stands on the line.
 * register turns one argument into a TooltipTarget, using loadSprite for its texture. Bad
 * expressions or targets are reported, the run goes on, and it ends with status 1; no arguments at
 * all gives status 2.
 */
package com.sydanor.chromatictooltips.example;

import com.sydanor.chromatictooltips.ChromaticTooltips;
import com.sydanor.chromatictooltips.api.TooltipTarget;
import com.sydanor.chromatictooltips.util.color.ColorExpression;
import com.sydanor.chromatictooltips.util.color.ColorValue;
import com.sydanor.chromatictooltips.util.color.ItemColorExtractor;
import com.sydanor.chromatictooltips.util.color.TooltipPalette;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidContainerRegistry;
import net.minecraftforge.fluids.FluidStack;

/**
 * Plays the game's part with the stand-ins in stubs/: boots Minecraft over a resource folder,
 * loads the mod as FML would, registers each target as the game and other mods would, and prints
 * the palette that its tooltip takes, with each colour expression resolved on it.
 */
public final class TooltipPaletteExample {
    private static final String USAGE = "usage: FOLDER (item=ICON[#RRGGBB] | block=ICON | fluid=ICON[#RRGGBB]"
            + " | bucket=ICON[#RRGGBB])... [--color EXPR]...";
    /**
     * Group 1 is the kind, group 2 the icon name, which cannot contain '#', and group 3 the
     * optional six-digit hex tint: 'fluid=test:water#3F76E4' gives fluid, test:water and 3F76E4.
     * register uses matches(), so the whole argument must fit.
     */
    private static final Pattern TARGET = Pattern.compile("(item|block|fluid|bucket)=([^#]+)(?:#([0-9a-fA-F]{6}))?");

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println(USAGE);
            System.exit(2);
        }
        // Textures are read from assets/<domain>/<path> under this folder.
        SimpleReloadableResourceManager resources = new SimpleReloadableResourceManager(new File(args[0]));
        // The constructor makes this the single instance and this thread its game thread. It must
        // come before init, which looks the instance up, and before getSource, which answers null
        // off the game thread.
        new Minecraft(resources);
        // Registers the listener that clears the palette caches on a resource reload.
        new ChromaticTooltips().init(new FMLInitializationEvent(Side.CLIENT));

        boolean failed = false;
        List<String> targets = new ArrayList<>();
        Map<String, ColorValue> colors = new LinkedHashMap<>();
        // Starts at 1 to skip the folder. A '--color' followed by another argument takes that
        // argument as an expression. A '--color' at the very end is kept as a target, so it fails
        // to match and is reported with the usage line.
        for (int i = 1; i < args.length; i++) {
            if (!args[i].equals("--color") || i + 1 == args.length) {
                targets.add(args[i]);
                continue;
            }
            // The pre-increment consumes the expression, so the loop does not also treat it as a
            // target.
            String expression = args[++i];
            try {
                // The LinkedHashMap prints expressions in the order given. Repeating an expression
                // overwrites its entry but keeps its first place.
                colors.put(expression, ColorExpression.parse(expression));
            } catch (IllegalArgumentException e) {
                // A bad expression does not stop the run: the other expressions and all targets
                // are still handled, and failed only changes the exit status.
                System.err.println(e.getMessage());
                failed = true;
            }
        }

        for (String arg : targets) {
            TooltipTarget target = register(resources, arg);
            if (target == null) {
                System.err.println(arg + ": " + USAGE);
                failed = true;
                continue;
            }
            // get() takes the palette at this moment; an animated sprite gives a different one
            // later, as the tests show. Because this thread made Minecraft, getSource does not
            // answer null here.
            TooltipPalette palette = ItemColorExtractor.getSource(target).get();
            // The key is printed as 16 hex digits in two's complement, so a negative fluid key
            // such as -1 shows as ffffffffffffffff.
            System.out.printf("%s key=%016x primary h=%.1f s=%.2f v=%.2f secondary h=%.1f s=%.2f v=%.2f neutral=%.0f%n",
                    arg, ItemColorExtractor.getSmoothKey(target), palette.primaryH, palette.primaryS,
                    palette.primaryV, palette.secondaryH, palette.secondaryS, palette.secondaryV, palette.neutral);
            for (Map.Entry<String, ColorValue> color : colors.entrySet()) {
                // %08X keeps leading zeros, so a fully transparent colour still shows its 00 alpha
                // byte.
                System.out.printf("  %s = 0x%08X%n", color.getKey(), color.getValue().resolve(palette));
            }
        }
        // Status 1 is set only after every target has been printed.
        if (failed) System.exit(1);
    }

    /** Registers what the argument names, as the game and other mods would; null for another form. */
    private static TooltipTarget register(IResourceManager resources, String arg) throws IOException {
        Matcher m = TARGET.matcher(arg);
        // A block with a tint is turned away because the block path never uses the colour; the
        // null makes main print the usage line.
        if (!m.matches() || (m.group(1).equals("block") && m.group(3) != null)) return null;
        String icon = m.group(2);
        // Without a tint, white is used, which leaves an icon's colours unchanged.
        int color = m.group(3) == null ? 0xFFFFFF : Integer.parseInt(m.group(3), 16);
        if (m.group(1).equals("item")) {
            return new TooltipTarget(new ItemStack(new Item().setIcon(loadSprite(resources, icon, "items")).setColor(color), 1, 0));
        }
        if (m.group(1).equals("block")) {
            return new TooltipTarget(new ItemStack(new ItemBlock(new Block(loadSprite(resources, icon, "blocks"))), 1, 0));
        }
        // fluid and bucket share this step. The fluid is named by the whole icon string, takes its
        // still icon from textures/blocks, and holds 1000 units.
        FluidStack fluid = new FluidStack(new Fluid(icon).setStillIcon(loadSprite(resources, icon, "blocks")).setColor(color), 1000);
        if (m.group(1).equals("fluid")) return new TooltipTarget(fluid);
        // The bucket has no icon of its own, so its palette can only come from the fluid it holds.
        ItemStack bucket = new ItemStack(new Item(), 1, 0);
        // This must come before the TooltipTarget is built. Its constructor reads the registry
        // only once, so a bucket built earlier would not count as a container.
        FluidContainerRegistry.registerFluidContainer(fluid, bucket);
        return new TooltipTarget(bucket);
    }

    /** Loads a sprite as the game does; a missing texture leaves it with no frames. */
    private static TextureAtlasSprite loadSprite(IResourceManager resources, String icon, String folder) throws IOException {
        // 'test:gem' in folder items gives domain test and path textures/items/gem.png. 'water'
        // has no colon, so colon is -1, substring(0) is the whole name, and the domain is
        // minecraft.
        int colon = icon.indexOf(':');
        ResourceLocation location = new ResourceLocation(colon < 0 ? "minecraft" : icon.substring(0, colon),
                "textures/" + folder + "/" + icon.substring(colon + 1) + ".png");
        TextureAtlasSprite sprite = new TextureAtlasSprite(icon);
        // Only FileNotFoundException is caught, so any other read error propagates out of main.
        // The stream is closed either way.
        try (InputStream in = resources.func_110536_a(location).func_110527_b()) {
            sprite.loadSprite(ImageIO.read(in));
        } catch (FileNotFoundException missing) {
            // The mod falls back to the tint.
        }
        return sprite;
    }
}
