package net.minecraftforge.fluids;

/** Stand-in for Forge's FluidStack: an amount of one fluid. */
public class FluidStack {
    /**
     * Carries no NBT tag, unlike Forge's FluidStack.
     */
    private final Fluid fluid;
    public int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return fluid; }
}
