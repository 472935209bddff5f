/*
 * Drives ItemColorExtractor end to end. It covers palettes from item, block, animated and tinted
 * fluid icons, a filled container sharing its fluid's source, the smooth key's rules, dropping
 * cached palettes on reload, the tint fallback and the null answer off the game thread. All tests
 * share one temporary resource folder and one game object made in bootGame. The thread that runs
 * bootGame becomes the game thread, so the tests rely on running on it. Each test builds its own
 * Item objects, each with a fresh id.
 */
package com.sydanor.chromatictooltips.util.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sydanor.chromatictooltips.ChromaticTooltips;
import com.sydanor.chromatictooltips.api.TooltipTarget;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.SimpleReloadableResourceManager;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidContainerRegistry;
import net.minecraftforge.fluids.FluidStack;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game boots over a resource folder and loads the mod; each test registers its own items and fluids. */
public class ItemColorExtractorTest {
    /**
     * RED has hue 0, GREEN 120 and BLUE 240; WHITE is a light grey with equal channels.
     */
    private static final int RED = 0xFFCC2020, GREEN = 0xFF20CC20, BLUE = 0xFF2020CC, WHITE = 0xFFE0E0E0;

    private static File folder;
    private static SimpleReloadableResourceManager resources;

    @BeforeClass
    public static void bootGame() throws IOException {
        // writeTexture fills this under assets/test/textures, so icon names use the test domain.
        folder = Files.createTempDirectory("resources").toFile();
        resources = new SimpleReloadableResourceManager(folder);
        // The thread running this method becomes the game thread. sourceOffTheGameThreadIsNull
        // depends on the tests running on that thread.
        new Minecraft(resources);
        // Registers the reload listener that resourceReloadDropsCachedPalettes triggers.
        new ChromaticTooltips().init(new FMLInitializationEvent(Side.CLIENT));
    }

    /** Square 16-pixel frames stacked top to bottom, each of one colour. */
    private static BufferedImage frames(int... argb) {
        // frames(RED, BLUE) is 16 by 32: y / 16 makes rows 0 to 15 red and rows 16 to 31 blue.
        BufferedImage image = new BufferedImage(16, 16 * argb.length, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < 16; x++) image.setRGB(x, y, argb[y / 16]);
        }
        return image;
    }

    private static TextureAtlasSprite sprite(String name, int... argb) {
        TextureAtlasSprite sprite = new TextureAtlasSprite(name);
        // loadSprite cuts the image into 16-pixel squares, so each argument becomes one frame.
        sprite.loadSprite(frames(argb));
        return sprite;
    }

    private static void writeTexture(String path, int argb) throws IOException {
        // 'blocks/slab' becomes assets/test/textures/blocks/slab.png, where the resource manager
        // finds 'test:slab' as a block texture.
        File file = new File(folder, "assets/test/textures/" + path + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(frames(argb), "png", file);
    }

    private static TooltipTarget target(Item item) { return new TooltipTarget(new ItemStack(item, 1, 0)); }

    private static TooltipPalette palette(TooltipTarget target) { return ItemColorExtractor.getSource(target).get(); }

    /**
     * The shortest way round the hue circle: for 350 and 10, d is 340 and the answer is 20.
     */
    private static float hueDistance(float a, float b) {
        float d = Math.abs(a - b) % 360f;
        return Math.min(d, 360f - d);
    }

    @Test
    public void itemPaletteComesFromItsTexture() {
        // Nothing but red in the frame gives a hue near 0, strong saturation and no neutral
        // weight.
        TooltipPalette palette = palette(target(new Item().setIcon(sprite("test:ruby", RED))));
        assertEquals(0f, hueDistance(palette.primaryH, 0f), 1f);
        assertTrue(palette.primaryS >= 0.5f);
        assertEquals(0f, palette.neutral, 0f);
    }

    @Test
    public void blockItemReadsItsIconFromTexturesBlocks() throws IOException {
        // Both files exist, red under items and green under blocks, so a hue of 120 proves the
        // blocks folder was read.
        writeTexture("blocks/slab", GREEN);
        writeTexture("items/slab", RED);
        // A sprite that the game loaded no frames for is read through the resource manager.
        TooltipPalette palette = palette(target(new ItemBlock(new Block(new TextureAtlasSprite("test:slab")))));
        assertEquals(120f, palette.primaryH, 1f);
    }

    @Test
    public void animatedSpriteMovesBetweenItsFrames() throws InterruptedException {
        // The same Supplier is called again and again; for an animated sprite the palette it gives
        // changes over time.
        Supplier<TooltipPalette> source = ItemColorExtractor.getSource(
                target(new Item().setIcon(sprite("test:shifting", RED, BLUE))));
        float first = source.get().primaryH, moved = first;
        // Polls every 50 ms for up to 6 seconds. The loop ends once the hue has moved 5 degrees,
        // and the last assertion fails if the deadline came first.
        long deadline = System.currentTimeMillis() + 6000L;
        while (hueDistance(moved, first) < 5f && System.currentTimeMillis() < deadline) {
            Thread.sleep(50L);
            moved = source.get().primaryH;
            // The hue swings from red towards blue and never past it.
            assertTrue(hueDistance(moved, 0f) < 120f);
        }
        assertTrue(hueDistance(moved, first) >= 5f);
    }

    @Test
    public void fluidColorTintsItsIconAndFilledContainerTakesItsFluid() {
        // 0x3F76E4 has r 63, g 118 and b 228. Blue is the largest, so the hue is 240 + 60 * (63 -
        // 118) / (228 - 63) = 220, the tint's hue over the near-white icon.
        Fluid water = new Fluid("water").setStillIcon(sprite("test:water", WHITE)).setColor(0x3F76E4);
        TooltipTarget fluid = new TooltipTarget(new FluidStack(water, 1000));
        assertEquals(220f, palette(fluid).primaryH, 2f);

        ItemStack bucket = new ItemStack(new Item().setIcon(sprite("test:bucket", RED)), 1, 0);
        // Registered before the TooltipTarget is built, because its constructor reads the registry
        // only once.
        FluidContainerRegistry.registerFluidContainer(new FluidStack(water, 1000), bucket);
        TooltipTarget container = new TooltipTarget(bucket);
        // The bucket's own red icon plays no part: the container gets the very same Supplier as
        // its fluid, and the same key.
        assertSame(ItemColorExtractor.getSource(fluid), ItemColorExtractor.getSource(container));
        assertEquals(ItemColorExtractor.getSmoothKey(fluid), ItemColorExtractor.getSmoothKey(container));
    }

    @Test
    public void smoothKeyIgnoresTagsAndToolDamageButNotMeta() {
        // func_77656_e sets a maximum damage of 100, making the tool damageable. Its damage 40 is
        // then left out of the key, while the plain item's meta 3 counts.
        Item plain = new Item(), tool = new Item().func_77656_e(100);
        ItemStack tagged = new ItemStack(plain, 1, 0);
        // This stack differs from the plain one only by its tag.
        tagged.func_77982_d(new NBTTagCompound());
        long plainKey = ItemColorExtractor.getSmoothKey(target(plain));
        assertEquals(plainKey, ItemColorExtractor.getSmoothKey(new TooltipTarget(tagged)));
        assertNotEquals(plainKey, ItemColorExtractor.getSmoothKey(new TooltipTarget(new ItemStack(plain, 1, 3))));
        assertEquals(ItemColorExtractor.getSmoothKey(target(tool)),
                ItemColorExtractor.getSmoothKey(new TooltipTarget(new ItemStack(tool, 1, 40))));

        long fluidKey = ItemColorExtractor.getSmoothKey(new TooltipTarget(new FluidStack(new Fluid("lava"), 1000)));
        // Fluid keys are negative, and a null target gives 0.
        assertTrue(fluidKey < 0L);
        assertEquals(0L, ItemColorExtractor.getSmoothKey(null));
    }

    @Test
    public void resourceReloadDropsCachedPalettes() throws IOException {
        writeTexture("items/gem", RED);
        // An icon that is not a sprite is read through the resource manager.
        TooltipTarget gem = target(new Item().setIcon(() -> "test:gem"));
        Supplier<TooltipPalette> before = ItemColorExtractor.getSource(gem);
        assertEquals(0f, hueDistance(before.get().primaryH, 0f), 1f);

        writeTexture("items/gem", BLUE);
        // The file is now blue, but the cached Supplier is still returned because nothing has
        // reloaded.
        assertSame(before, ItemColorExtractor.getSource(gem));
        // Calls the listener registered in bootGame, which clears the caches.
        resources.reloadResources();
        assertNotSame(before, ItemColorExtractor.getSource(gem));
        assertEquals(240f, palette(gem).primaryH, 1f);
    }

    @Test
    public void missingTextureFallsBackToTheTint() {
        // There are no frames and no textures/items/nothing.png, so the green tint alone gives hue
        // 120.
        TooltipPalette palette = palette(target(new Item().setIcon(new TextureAtlasSprite("test:nothing")).setColor(0x00FF00)));
        assertEquals(120f, palette.primaryH, 1f);
        assertEquals(0f, palette.neutral, 0f);
    }

    @Test
    public void sourceOffTheGameThreadIsNull() throws InterruptedException {
        TooltipTarget target = target(new Item().setIcon(sprite("test:ruby", RED)));
        // The array lets the lambda store its result; 'unset' tells a stored null apart from a
        // thread that stored nothing.
        Object[] result = {"unset"};
        Thread other = new Thread(() -> result[0] = ItemColorExtractor.getSource(target));
        other.start();
        // join also makes the other thread's write visible to this one.
        other.join();
        assertNull(result[0]);
    }
}
