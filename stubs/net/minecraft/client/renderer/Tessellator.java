package net.minecraft.client.renderer;

/** Stand-in for the game's Tessellator; the renderer is not rebuilt, so it draws nothing. */
public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    public int func_78381_a() { return 0; }
}
