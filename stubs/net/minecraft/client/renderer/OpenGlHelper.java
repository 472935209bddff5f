package net.minecraft.client.renderer;

/**
 * Stand-in for the game's OpenGlHelper. The renderer is not rebuilt: with no GL context there
 * are no framebuffers, so func_148822_b() answers false.
 */
public class OpenGlHelper {
    public static int field_153198_e;

    public static boolean func_148822_b() { return false; }

    /**
     * Binds nothing here, unlike the game's.
     */
    public static void func_153171_g(int target, int framebuffer) {}
}
