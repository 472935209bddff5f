package net.minecraft.client.shader;

/** Stand-in for the game's Framebuffer; the renderer is not rebuilt, so it draws nothing. */
public class Framebuffer {
    /**
     * Creates no GL objects here, unlike the game's.
     */
    public Framebuffer(int width, int height, boolean useDepth) {}

    public void func_147604_a(float red, float green, float blue, float alpha) {}

    public void func_147614_f() {}

    public void func_147610_a(boolean setViewport) {}
}
