/*
 * Turns an item or fluid into a tooltip color palette by reducing its pixels to one or two HSV
 * tones. Items try several sources in turn: in-memory frames of a multi-frame sprite, then a
 * render of the stack into a small offscreen framebuffer read back as pixels, then the icon's
 * texture file, and finally the item's tint alone. Fluids go straight to icon analysis, tinted
 * with the fluid color. analyzePixelBuffer does the pixel work, and PaletteEntry either returns a
 * fixed palette or swings over time between two tones. Entries are cached per item key and per
 * fluid ID, and the static GL buffers and isSamplingFbo flag are shared by every sample.
 */
package com.sydanor.chromatictooltips.util.color;

import com.sydanor.chromatictooltips.ChromaticTooltips;
import com.sydanor.chromatictooltips.api.TooltipTarget;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.IResource;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidStack;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public final class ItemColorExtractor {
    /**
     * Most item entries kept before the least recently used one is evicted.
     */
    private static final int ITEM_CACHE_SIZE = 2048;

    /**
     * Two HSV tones with every component in 0..1; neutral is worked out once at construction so
     * PaletteEntry can compare frames by it cheaply.
     */
    private static final class Tones {
        final float h1;
        final float s1;
        final float v1;
        final float h2;
        final float s2;
        final float v2;
        final boolean neutral;

        private Tones(float h1, float s1, float v1, float h2, float s2, float v2) {
            this.h1 = h1;
            this.s1 = s1;
            this.v1 = v1;
            this.h2 = h2;
            this.s2 = s2;
            this.v2 = v2;
            this.neutral = TooltipPalette.isNeutral(s1, v1, s2, v2);
        }

        /**
         * Derives the second tone from one color: hue moved by 0.085 and wrapped, the same
         * saturation, and value times 0.85 but at least 0.25. Example: h=0.95, v=0.2 gives
         * h2=0.035 and v2=0.25.
         */
        static Tones single(float h, float s, float v) {
            return new Tones(
                    h, s, v,
                    wrapHue(h + 0.085f),
                    s,
                    Math.max(0.25f, v * 0.85f));
        }

        static Tones twoTone(float h1, float s1, float v1, float h2, float s2, float v2) {
            return new Tones(h1, s1, v1, h2, s2, v2);
        }

        /**
         * Near either end the input object itself is returned, so no new Tones is built; hues take
         * the shorter way around the circle through lerpHue.
         */
        static Tones lerp(Tones a, Tones b, float t) {
            if (t <= 0.002f) return a;
            if (t >= 0.998f) return b;
            return new Tones(
                    lerpHue(a.h1, b.h1, t), a.s1 + (b.s1 - a.s1) * t, a.v1 + (b.v1 - a.v1) * t,
                    lerpHue(a.h2, b.h2, t), a.s2 + (b.s2 - a.s2) * t, a.v2 + (b.v2 - a.v2) * t);
        }

        TooltipPalette toPalette() {
            return TooltipPalette.fromTones(h1, s1, v1, h2, s2, v2);
        }
    }

    private static final class PaletteEntry implements Supplier<TooltipPalette> {
        /**
         * One full cycle, primary to secondary and back, takes this many milliseconds.
         */
        private static final long PERIOD_MS = 5500L;

        final Tones primary;
        final Tones secondary;

        PaletteEntry(Tones single) {
            this.primary = single;
            this.secondary = null;
        }

        /**
         * The list must hold at least one element, since frames.get(0) is read first. The loop
         * finds the frame farthest from the first one, ignoring frames whose neutral flag differs;
         * hue distance wraps (0.9 apart counts as 0.1) and is weighted 2, saturation 0.4 and value
         * 0.3.
         */
        PaletteEntry(List<Tones> frames) {
            Tones first = frames.get(0);
            Tones mostDifferent = first;
            float maxDist = 0f;

            for (int i = 1; i < frames.size(); i++) {
                Tones candidate = frames.get(i);
                if (candidate.neutral != first.neutral) continue;

                float dh = Math.abs(candidate.h1 - first.h1);
                if (dh > 0.5f) dh = 1f - dh;
                float dist = dh * 2f + Math.abs(candidate.s1 - first.s1) * 0.4f + Math.abs(candidate.v1 - first.v1) * 0.3f;
                if (dist > maxDist) {
                    maxDist = dist;
                    mostDifferent = candidate;
                }
            }

            // All frames lie within 0.1 of the first, so the entry stays static and uses the frame
            // with the largest s1*v1; on ties the earlier frame wins.
            if (maxDist < 0.1f) {
                Tones best = first;
                float bestScore = best.s1 * best.v1;
                for (Tones frame : frames) {
                    float score = frame.s1 * frame.v1;
                    if (score > bestScore) {
                        bestScore = score;
                        best = frame;
                    }
                }
                this.primary = best;
                this.secondary = null;
            } else {
                // The secondary moves only part of the way toward the most different frame: t =
                // min(1, 0.38/maxDist). With maxDist 0.76 t is 0.5; with maxDist 0.2 t is 1 and
                // lerp returns that frame itself.
                this.primary = first;
                this.secondary = Tones.lerp(first, mostDifferent, Math.min(1f, 0.38f / maxDist));
            }
        }

        @Override
        public TooltipPalette get() {
            if (secondary == null) {
                return primary.toPalette();
            }
            // cosine ease for smooth start and end of cycle portion
            double phase = (System.currentTimeMillis() % PERIOD_MS) / (double) PERIOD_MS;
            // Wave is 0 at phase 0, 1 at phase 0.5 (2750 ms) and back to 0 at the end; phase 0.25
            // gives 0.5.
            float wave = (float) (0.5 - 0.5 * Math.cos(phase * 2.0 * Math.PI));
            return Tones.lerp(primary, secondary, wave).toPalette();
        }
    }

    /**
     * The third constructor argument makes the map access-ordered, so get moves an entry to the
     * end and removeEldestEntry drops the least recently used one once size passes
     * ITEM_CACHE_SIZE.
     */
    private static final Map<Long, PaletteEntry> ITEM_CACHE = new LinkedHashMap<Long, PaletteEntry>(256, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, PaletteEntry> eldest) { return size() > ITEM_CACHE_SIZE; }
    };

    /**
     * Unbounded and keyed only by fluid ID; it is emptied only by clearCache.
     */
    private static final Map<Integer, PaletteEntry> FLUID_CACHE = new HashMap<>();

    // FBO used to render item models for color sampling
    private static final int FBO_SIZE = 32;
    /**
     * 1024 ints hold one packed ARGB value per pixel of the 32 by 32 framebuffer; PIXEL_ARRAY
     * receives the same values for analysis. Both are reused by every sample.
     */
    private static final IntBuffer PIXEL_READ_BUFFER = BufferUtils.createIntBuffer(1024);
    private static final IntBuffer VIEWPORT_BUFFER = BufferUtils.createIntBuffer(16);
    private static final int[] PIXEL_ARRAY = new int[1024];

    // Reused for every sample, no need to allocate a new one per item
    private static final RenderBlocks SAMPLE_RENDER_BLOCKS = new RenderBlocks();

    /**
     * Created on the first sample and kept for all later ones.
     */
    private static Framebuffer offscreenFbo = null;
    /**
     * True while an item is being rendered for sampling; getSource and sampleRenderedItemStack
     * check it so lookups made during that render do not start a nested sample.
     */
    private static boolean isSamplingFbo = false;

    /**
     * Later lookups recompute their entries; the offscreen framebuffer is kept.
     */
    public static void clearCache() {
        ITEM_CACHE.clear();
        FLUID_CACHE.clear();
    }

    /**
     * Gives a key for what a target is, not its full state. Fluids set the top bit and put the
     * fluid ID in the low 32 bits; items put the value of Item.func_150891_b in bits 48 to 63 and
     * the normalized meta in bits 32 to 47, leaving the low 32 bits zero, so NBT and tint variants
     * share a key. Example: id 5, meta 3 gives 0x0005000300000000. Null or non-item targets give
     * 0.
     */
    public static long getSmoothKey(TooltipTarget target) {
        Fluid fluid = getFluid(target);
        if (fluid != null) {
            return 0x8000_0000_0000_0000L | (fluid.getID() & 0xFFFFFFFFL);
        }
        if (target == null || !target.isItem()) {
            return 0L;
        }
        ItemStack stack = target.getItem();
        return ((Item.func_150891_b(stack.func_77973_b()) & 0xFFFFL) << 48)
                | ((getNormalizedMeta(stack.func_77973_b(), stack) & 0xFFFFL) << 32);
    }

    /**
     * Returns the cached entry itself as the supplier. Null comes back for a null target, when
     * there is no Minecraft instance, when mc.func_152345_ab() is false, for items while a sample
     * is rendering, or when no entry can be built. Fluid containers are looked up as 1000 units of
     * their contained fluid.
     */
    public static Supplier<TooltipPalette> getSource(TooltipTarget target) {
        Minecraft mc = Minecraft.func_71410_x();
        if (target == null || mc == null || !mc.func_152345_ab()) {
            return null;
        }

        PaletteEntry entry = null;
        if (target.isFluid()) {
            entry = getFluidEntry(target.getFluid());
        } else if (target.isFluidContainer()) {
            entry = getFluidEntry(new FluidStack(target.getContainedFluid(), 1000));
        } else if (target.isItem() && !isSamplingFbo) {
            entry = getItemEntry(target.getItem());
        }
        return entry;
    }

    /**
     * Follows the same fluid branches as getSource so fluid keys match the entries it looks up.
     */
    private static Fluid getFluid(TooltipTarget target) {
        if (target == null) return null;
        if (target.isFluid()) return target.getFluid() != null ? target.getFluid().getFluid() : null;
        if (target.isFluidContainer()) return target.getContainedFluid();
        return null;
    }

    /**
     * The first stack seen for a fluid decides its cached color and icon. Each fluid hook runs in
     * its own try, so a failure leaves white or falls back to the still icon; sprite type 0
     * selects the blocks texture folder.
     */
    private static PaletteEntry getFluidEntry(FluidStack stack) {
        if (stack == null || stack.getFluid() == null) return null;
        Fluid fluid = stack.getFluid();
        PaletteEntry entry = FLUID_CACHE.get(fluid.getID());
        if (entry == null) {
            int fluidColor = 0xFFFFFF;
            IIcon icon = null;
            try { fluidColor = fluid.getColor(stack); } catch (Throwable ignored) {}
            try { icon = fluid.getIcon(stack); } catch (Throwable ignored) {}
            if (icon == null) icon = fluid.getStillIcon();
            entry = computeIconEntry(icon, 0, fluidColor);
            FLUID_CACHE.put(fluid.getID(), entry);
        }
        return entry;
    }

    /**
     * The stack must be non-null. Its key includes NBT and tint, so variants of one item get
     * separate entries.
     */
    private static PaletteEntry getItemEntry(ItemStack stack) {
        if (stack.func_77973_b() == null) return null;
        long key = computeItemKey(stack);
        PaletteEntry entry = ITEM_CACHE.get(key);
        if (entry == null) {
            entry = computeItemEntry(stack);
            ITEM_CACHE.put(key, entry);
        }
        return entry;
    }

    /**
     * Returns 0 when item.func_77645_m() is true and item.func_77614_k() is false, or when either
     * call throws; otherwise the stack's own value.
     */
    private static int getNormalizedMeta(Item item, ItemStack stack) {
        try {
            if (item.func_77645_m() && !item.func_77614_k()) return 0;
            return stack.func_77960_j();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * The high 32 bits match getSmoothKey. The low 32 are a state hash: NBT hashCode (0 without a
     * tag), then times 31 plus item.func_82790_a(stack, 0), then for non-block items times 31 plus
     * the icon name's hash. Each part is skipped if it throws. Example: no tag and a result of
     * 0xFFFFFF gives 16777215 before the icon step.
     */
    private static long computeItemKey(ItemStack stack) {
        Item item = stack.func_77973_b();
        NBTTagCompound tag = stack.func_77978_p();
        int stateHash = tag != null ? tag.hashCode() : 0;
        try { stateHash = stateHash * 31 + item.func_82790_a(stack, 0); } catch (Throwable ignored) {}

        try {
            if (!(item instanceof ItemBlock)) {
                IIcon icon = item.func_77623_v() ? item.getIcon(stack, 0) : item.func_77650_f(stack);
                if (icon != null && icon.func_94215_i() != null) {
                    stateHash = stateHash * 31 + icon.func_94215_i().hashCode();
                }
            }
        } catch (Throwable ignored) {}

        return ((Item.func_150891_b(item) & 0xFFFFL) << 48)
                | ((getNormalizedMeta(item, stack) & 0xFFFFL) << 32)
                | (stateHash & 0xFFFFFFFFL);
    }

    /**
     * Sources are tried in order: animated sprite frames (non-multi-pass items only), the rendered
     * sample, the icon texture, then the tint alone.
     */
    private static PaletteEntry computeItemEntry(ItemStack stack) {
        Item item = stack.func_77973_b();
        int meta = 0;
        try { meta = stack.func_77960_j(); } catch (Throwable ignored) {}

        // Some multi-pass items have a base icon that is not the color the player sees
        boolean isMultiPass = false;
        // Multi-pass items skip the icon lookup below and always go to the rendered sample or the
        // tint.
        try { isMultiPass = item.func_77623_v() && item.getRenderPasses(meta) > 1; } catch (Throwable ignored) {}

        // Animated textures have to be handled by frame index and not the current visible frame
        IIcon animCheckIcon = null;
        // Block items switch to sprite type 0 so any texture file is looked up in the blocks
        // folder, and they use the block's icon for side 2.
        int animSpriteType = item.func_94901_k();
        if (!isMultiPass) {
            try {
                if (item instanceof ItemBlock) {
                    Block block = Block.func_149634_a(item);
                    if (block != null) {
                        animCheckIcon = block.func_149691_a(2, meta);
                        animSpriteType = 0;
                    }
                } else {
                    animCheckIcon = item.func_77623_v() ? item.getIcon(stack, 0) : item.func_77650_f(stack);
                }
            } catch (Throwable ignored) {}

            // A sprite with more than one frame is analyzed frame by frame, since a render only
            // captures the frame currently shown.
            if (animCheckIcon instanceof TextureAtlasSprite
                    && animCheckIcon.func_94215_i() != null
                    && ((TextureAtlasSprite) animCheckIcon).func_110970_k() > 1) {
                return computeIconEntry(animCheckIcon, animSpriteType, extractItemTint(stack, item));
            }
        }

        Tones rendered = sampleRenderedItemStack(stack);
        // Runs on every cache miss and logs the sampled tones and the tint at warn level.
        ChromaticTooltips.LOG.warn("[color-debug] {} multiPass={} fboEnabled={} sampled={} animIcon={} tint={}",
                stack, isMultiPass, OpenGlHelper.func_148822_b(),
                rendered == null ? "null"
                        : String.format("h1=%.3f s1=%.3f v1=%.3f h2=%.3f s2=%.3f v2=%.3f neutral=%s",
                        rendered.h1, rendered.s1, rendered.v1, rendered.h2, rendered.s2, rendered.v2, rendered.neutral),
                animCheckIcon, Integer.toHexString(extractItemTint(stack, item)));
        if (rendered != null) {
            return new PaletteEntry(rendered);
        }

        // The render gave nothing usable, so the icon texture is analyzed instead.
        if (animCheckIcon != null) {
            return computeIconEntry(animCheckIcon, animSpriteType, extractItemTint(stack, item));
        }

        // With no icon either, the item's tint alone gives a single tone.
        float[] hsv = rgbToHsv(extractItemTint(stack, item));
        return new PaletteEntry(Tones.single(hsv[0], hsv[1], hsv[2]));
    }

    /**
     * Only the lower 24 bits are used. Mapping 0 to white keeps analyzePixelBuffer from
     * multiplying every pixel to black; any exception also yields white.
     */
    private static int extractItemTint(ItemStack stack, Item item) {
        try {
            int tint = item.func_82790_a(stack, 0) & 0xFFFFFF;
            // A tint of 0 is treated like untinted white
            return tint == 0xFFFFFF || tint == 0 ? 0xFFFFFF : tint;
        } catch (Throwable ignored) { return 0xFFFFFF; }
    }

    /**
     * Returns null without rendering while already sampling, when OpenGlHelper.func_148822_b() is
     * false, or when the needed Minecraft parts are missing. Otherwise it saves GL state, renders
     * the stack offscreen, reads it back and restores everything in finally.
     */
    private static Tones sampleRenderedItemStack(ItemStack stack) {
        if (isSamplingFbo || !OpenGlHelper.func_148822_b()) return null;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null || mc.field_71466_p == null) {
            return null;
        }

        // Set before any GL call and cleared in finally, so a throw never leaves it stuck.
        isSamplingFbo = true;
        int prevFbo = 0;
        // The flags record which pushes really happened so finally pops only those, keeping the GL
        // stacks balanced if an early call throws.
        boolean pushedAttrib = false, pushedProjection = false, pushedModelView = false;
        try {
            // Saved so finally can rebind whatever framebuffer was active before.
            prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);

            // Clearing resets the position so the viewport x, y, width and height land in the
            // first four entries that finally reads back.
            VIEWPORT_BUFFER.clear();
            GL11.glGetInteger(GL11.GL_VIEWPORT, VIEWPORT_BUFFER);

            // glPushAttrib captures texture, color, enable, transform, viewport, depth and lighting state
            GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                    | GL11.GL_TRANSFORM_BIT | GL11.GL_VIEWPORT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
            pushedAttrib = true;

            if (offscreenFbo == null) {
                // Cleared to transparent black, so pixels the item does not cover read with alpha
                // 0 and fail the alpha test in analyzePixelBuffer.
                offscreenFbo = new Framebuffer(FBO_SIZE, FBO_SIZE, true);
                offscreenFbo.func_147604_a(0.0F, 0.0F, 0.0F, 0.0F);
            }

            offscreenFbo.func_147614_f();
            offscreenFbo.func_147610_a(true);

            // ortho(0,16, 16,0) puts the origin top-left with Y down, matching item pixel units
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glPushMatrix();
            pushedProjection = true;
            GL11.glLoadIdentity();
            // 16 units span 32 pixels, so each item pixel covers a 2 by 2 block of the
            // framebuffer.
            GL11.glOrtho(0, 16, 16, 0, -1000, 3000);

            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glPushMatrix();
            pushedModelView = true;
            GL11.glLoadIdentity();
            // -2000 keeps the model well inside the near and far range
            GL11.glTranslatef(0f, 0f, -2000f);

            // Reset to white so a color left over from earlier drawing does not tint the sample.
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            RenderHelper.func_74520_c();

            RenderItem renderItem = RenderItem.getInstance();
            float prevZ = renderItem.field_77023_b;
            // The shared RenderItem's value is saved, set for this render and restored in finally
            // so normal rendering is unaffected.
            renderItem.field_77023_b = -50f;

            try {
                // The Forge hook is tried first; only when it returns false is the plain GUI
                // render used at 0,0.
                if (!ForgeHooksClient.renderInventoryItem(SAMPLE_RENDER_BLOCKS, mc.func_110434_K(), stack,
                        renderItem.field_77024_a, renderItem.field_77023_b, 0f, 0f)) {
                    renderItem.renderItemIntoGUI(mc.field_71466_p, mc.func_110434_K(), stack, 0, 0, false);
                }
            } catch (Throwable ignored) {
                // Finish any half-built tessellator batch
                try { Tessellator.field_78398_a.func_78381_a(); } catch (Throwable ignored2) {}
            } finally {
                renderItem.field_77023_b = prevZ;
            }

            // Pairs with the RenderHelper call made before rendering.
            RenderHelper.func_74518_a();

            PIXEL_READ_BUFFER.clear();
            // BGRA with the reversed packed type stores each pixel as one int laid out 0xAARRGGBB,
            // the layout analyzePixelBuffer unpacks. Rows come bottom-up, which does not matter
            // because position is never used.
            GL11.glReadPixels(0, 0, FBO_SIZE, FBO_SIZE, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, PIXEL_READ_BUFFER);
            PIXEL_READ_BUFFER.get(PIXEL_ARRAY);

            // White tint, because the render has already applied the item's own coloring.
            return analyzePixelBuffer(PIXEL_ARRAY, 0xFFFFFF);
        } catch (Throwable e) {
            // Any GL or render failure is logged and yields null, so computeItemEntry falls back
            // to the icon.
            ChromaticTooltips.LOG.warn("Failed to sample colors of {}", stack, e);
            return null;
        } finally {
            // Restore the state
            try {
                // Matrices are popped before the attributes, so the matrix mode saved with the
                // attribute bit is restored last.
                if (pushedModelView) { GL11.glMatrixMode(GL11.GL_MODELVIEW); GL11.glPopMatrix(); }
                if (pushedProjection) { GL11.glMatrixMode(GL11.GL_PROJECTION); GL11.glPopMatrix(); }
            } catch (Throwable ignored) {}
            if (pushedAttrib) { try { GL11.glPopAttrib(); } catch (Throwable ignored) {} }
            try {
                GL11.glColor4f(1f, 1f, 1f, 1f);
                // Rebind the previous framebuffer and viewport
                OpenGlHelper.func_153171_g(OpenGlHelper.field_153198_e, prevFbo);
                GL11.glViewport(VIEWPORT_BUFFER.get(0), VIEWPORT_BUFFER.get(1), VIEWPORT_BUFFER.get(2), VIEWPORT_BUFFER.get(3));
            } catch (Throwable ignored) {}
            isSamplingFbo = false;
        }
    }

    /**
     * A null icon or icon name gives the tint alone. Otherwise in-memory sprite frames are tried
     * first, then the texture file, then the tint.
     */
    private static PaletteEntry computeIconEntry(IIcon icon, int spriteType, int tint) {
        if (icon == null || icon.func_94215_i() == null) {
            float[] hsv = rgbToHsv(tint);
            return new PaletteEntry(Tones.single(hsv[0], hsv[1], hsv[2]));
        }

        if (icon instanceof TextureAtlasSprite) {
            TextureAtlasSprite sprite = (TextureAtlasSprite) icon;
            try {
                int frameCount = sprite.func_110970_k();
                if (frameCount > 0 && sprite.func_94211_a() > 0 && sprite.func_94216_b() > 0) {
                    // step through the frames so only about a dozen get analyzed
                    int step = Math.max(1, frameCount / 12);
                    List<Tones> frames = new ArrayList<>();
                    for (int f = 0; f < frameCount; f += step) {
                        int[][] frameData = sprite.func_147965_a(f);
                        // Only the first array returned by func_147965_a is analyzed; empty or
                        // missing frame data is skipped.
                        if (frameData == null || frameData.length == 0 || frameData[0] == null) continue;
                        Tones tones = analyzePixelBuffer(frameData[0], tint);
                        if (tones != null) frames.add(tones);
                    }
                    if (!frames.isEmpty()) return new PaletteEntry(frames);
                }
            } catch (Throwable ignored) {}
        }

        try {
            IResource resource = Minecraft.func_71410_x().func_110442_L()
                    .func_110536_a(getIconResourceLocation(icon.func_94215_i(), spriteType));
            try (InputStream is = resource.func_110527_b()) {
                BufferedImage img = ImageIO.read(is);
                if (img != null) {
                    int width = img.getWidth();
                    // Animated textures stack square frames vertically, so height/width gives the frame count
                    int totalHeight = img.getHeight();
                    int frameHeight = Math.min(width, totalHeight);
                    // Example: a 16 by 64 image gives 4 frames of height 16. A 32 by 16 image
                    // gives one frame 16 high covering the whole image. Rows past the last full
                    // frame, as in 16 by 40, are ignored.
                    int frameCount = width > 0 && totalHeight >= width ? totalHeight / width : 1;
                    int step = Math.max(1, frameCount / 12);
                    List<Tones> frames = new ArrayList<>();
                    for (int f = 0; f < frameCount; f += step) {
                        int[] pixels = img.getRGB(0, f * frameHeight, width, frameHeight, null, 0, width);
                        Tones tones = analyzePixelBuffer(pixels, tint);
                        if (tones != null) frames.add(tones);
                    }
                    if (!frames.isEmpty()) return new PaletteEntry(frames);
                }
            }
        } catch (Throwable ignored) {}

        float[] hsv = rgbToHsv(tint);
        return new PaletteEntry(Tones.single(hsv[0], hsv[1], hsv[2]));
    }

    // Hue histogram with neighbor boosting to extract up to two distinct colors
    private static Tones analyzePixelBuffer(int[] pixels, int tint) {
        float tintR = ((tint >> 16) & 0xFF) / 255f;
        float tintG = ((tint >> 8) & 0xFF) / 255f;
        float tintB = (tint & 0xFF) / 255f;

        // Twelve hue bins, each 1/12 of the hue circle.
        final int BINS = 12;
        double[] binScore = new double[BINS];
        double[] binWeight = new double[BINS];
        double[] binR = new double[BINS];
        double[] binG = new double[BINS];
        double[] binB = new double[BINS];

        double totalR = 0d, totalG = 0d, totalB = 0d, totalWeight = 0d;
        double chromaticWeight = 0d;
        int opaqueCount = 0, chromaticCount = 0;
        float[] hsv = new float[3];

        // 36/255 ignores near invisible edge pixels while getting partial antialiased edges
        for (int argb : pixels) {
            int alpha = (argb >>> 24) & 0xFF;
            // Pixels below alpha 36 count for nothing, not even as opaque.
            if (alpha < 36) continue;

            // Example: channel 200 with tint channel 0x80 gives 200/255 * 128/255 * 255, about
            // 100.4, rounded to 100.
            int ri = Math.min(255, Math.round(((argb >> 16) & 0xFF) / 255f * tintR * 255f));
            int gi = Math.min(255, Math.round(((argb >> 8) & 0xFF) / 255f * tintG * 255f));
            int bi = Math.min(255, Math.round((argb & 0xFF) / 255f * tintB * 255f));
            Color.RGBtoHSB(ri, gi, bi, hsv);
            float h = hsv[0], s = hsv[1], v = hsv[2];
            float chroma = s * v;

            // Near-black pixels are dropped before they are counted as opaque.
            if (v < 0.08f) continue;

            opaqueCount++;
            // more saturated pixels should have more weight, and brighter pixels too
            float weight = (alpha / 255f) * (0.35f + chroma * 1.15f) * (0.4f + v * 0.6f);
            // near white but unsaturated pixels are often highlights so treat them as less weighted
            if (v > 0.94f && s < 0.08f) weight *= 0.2f;

            totalR += ri * weight; totalG += gi * weight; totalB += bi * weight; totalWeight += weight;

            // Weakly colored pixels add to the overall average but to no hue bin.
            if (chroma < 0.06f || s < 0.09f) continue;

            chromaticCount++;
            chromaticWeight += weight;
            // The min keeps the index at 11 or below; binScore and binWeight receive the same
            // amounts.
            int bin = Math.min(BINS - 1, (int) (h * BINS));
            binScore[bin] += weight; binWeight[bin] += weight;
            binR[bin] += ri * weight; binG[bin] += gi * weight; binB[bin] += bi * weight;
        }

        if (totalWeight <= 0.001 || opaqueCount == 0) return null;

        int bestBin = -1;
        double bestClusterScore = 0d;
        for (int i = 0; i < BINS; i++) {
            if (binWeight[i] <= 0d) continue;
            // A bin's cluster is itself plus half of each neighbor, wrapping between bins 0 and
            // 11; on ties the lower index stays.
            double cluster = binScore[(i + BINS - 1) % BINS] * 0.5d + binScore[i] + binScore[(i + 1) % BINS] * 0.5d;
            if (bestBin == -1 || cluster > bestClusterScore) { bestBin = i; bestClusterScore = cluster; }
        }

        float areaCoverage = (float) chromaticCount / opaqueCount;
        // icon is considered colorless if the coverage or weight is too low, so average out all colors
        if (bestBin == -1 || areaCoverage < 0.08f || chromaticWeight < totalWeight * 0.1d) {
            Color.RGBtoHSB(clamp255(totalR / totalWeight), clamp255(totalG / totalWeight), clamp255(totalB / totalWeight), hsv);
            return Tones.single(0.6f, 0f, hsv[2]);
        }

        // Sum neighboring bins for a weighted average hue
        double w1 = 0d, r1 = 0d, g1 = 0d, b1 = 0d;
        // The primary color is the weighted average over the best bin and its two neighbors.
        for (int d = -1; d <= 1; d++) {
            int idx = (bestBin + d + BINS) % BINS;
            w1 += binWeight[idx]; r1 += binR[idx]; g1 += binG[idx]; b1 += binB[idx];
        }
        // Guards the division below; the same neutral result is returned.
        if (w1 <= 0.001) {
            Color.RGBtoHSB(clamp255(totalR / totalWeight), clamp255(totalG / totalWeight), clamp255(totalB / totalWeight), hsv);
            return Tones.single(0.6f, 0f, hsv[2]);
        }

        float[] hsv1 = Color.RGBtoHSB(clamp255(r1 / w1), clamp255(g1 / w1), clamp255(b1 / w1), null);
        // saturation is scaled down until chromatic pixels cover 22% of the icon
        float coverageScale = Math.min(1f, areaCoverage / 0.22f);
        // Coverage 0.11 gives scale 0.5 and factor 0.725; coverage of 0.22 or more keeps full
        // saturation.
        float finalS1 = hsv1[1] * (0.45f + 0.55f * coverageScale);

        // search for a secondary cluster that is at least 2 bins away from the primary
        int secondBin = -1;
        // Distance is measured around the circle, so bins 0 and 11 are 1 apart and that neighbor
        // is skipped.
        for (int i = 0; i < BINS; i++) {
            int dist = Math.abs(i - bestBin);
            if (dist > BINS / 2) dist = BINS - dist;
            if (dist < 2 || binScore[i] <= 0d) continue;
            if (secondBin == -1 || binScore[i] > binScore[secondBin]) secondBin = i;
        }
        // only use the secondary if it is at least 22% as strong as the best bin
        if (secondBin == -1 || binScore[secondBin] < binScore[bestBin] * 0.22d) {
            return Tones.single(hsv1[0], finalS1, hsv1[2]);
        }

        // The secondary color is averaged over its own bin only, with its saturation scaled by the
        // same coverage factor.
        double w2 = binWeight[secondBin];
        float[] hsv2 = Color.RGBtoHSB(clamp255(binR[secondBin] / w2), clamp255(binG[secondBin] / w2), clamp255(binB[secondBin] / w2), null);
        return Tones.twoTone(hsv1[0], finalS1, hsv1[2], hsv2[0], hsv2[1] * (0.45f + 0.55f * coverageScale), hsv2[2]);
    }

    private static int clamp255(double value) {
        return Math.min(255, Math.max(0, (int) Math.round(value)));
    }

    /**
     * "mod:foo" with sprite type 0 gives domain mod and path textures/blocks/foo.png; without a
     * colon the domain is minecraft, and any other type uses textures/items/.
     */
    private static ResourceLocation getIconResourceLocation(String iconName, int spriteType) {
        String domain = "minecraft";
        String path = iconName;
        int colonIdx = iconName.indexOf(':');
        if (colonIdx >= 0) {
            domain = iconName.substring(0, colonIdx);
            path = iconName.substring(colonIdx + 1);
        }
        return new ResourceLocation(domain,
                (spriteType == 0 ? "textures/blocks/" : "textures/items/") + path + ".png");
    }

    private static float[] rgbToHsv(int rgb) {
        return Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, null);
    }

    // math.floor instead of (float)(int) truncation to handle negatives correctly
    private static float wrapHue(float h) {
        return h - (float) Math.floor(h);
    }

    /**
     * Takes the shorter arc: from 0.9 to 0.1 the diff -0.8 becomes 0.2, so t=0.5 gives 1.0,
     * wrapped to 0.0.
     */
    private static float lerpHue(float h1, float h2, float t) {
        float diff = h2 - h1;
        if (diff > 0.5f) diff -= 1f;
        if (diff < -0.5f) diff += 1f;
        return wrapHue(h1 + diff * t);
    }
}
