package net.minecraftforge.fluids;

import net.minecraft.util.IIcon;

/** Stand-in for Forge's Fluid: a name, an id, a still icon and a colour. */
public class Fluid {
    private static int nextId = 1;

    private final String name;
    /**
     * Numbered by construction here, while Forge's Fluid gets its id from FluidRegistry
     * registration.
     */
    private final int id = nextId++;
    private IIcon stillIcon;
    private int color = 0xFFFFFF;

    public Fluid(String name) { this.name = name; }

    public Fluid setStillIcon(IIcon stillIcon) { this.stillIcon = stillIcon; return this; }

    public Fluid setColor(int color) { this.color = color; return this; }

    public int getID() { return id; }

    public IIcon getStillIcon() { return stillIcon; }

    public IIcon getIcon(FluidStack stack) { return getStillIcon(); }

    public int getColor(FluidStack stack) { return color; }
}
