package net.minecraft.client.renderer;

/** Stand-in for the game's RenderHelper; the renderer is not rebuilt, so it sets no lighting. */
public class RenderHelper {
    public static void func_74520_c() {}

    public static void func_74518_a() {}
}
