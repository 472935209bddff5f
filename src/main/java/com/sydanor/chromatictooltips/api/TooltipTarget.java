/*
 * Holds either an item stack or a fluid stack, chosen by the constructor that made it. For an
 * item, it records once whether the fluid container registry knows the item as filled. Colour code
 * asks it which kind it is and, for a filled container, which fluid to take colours from.
 */
package com.sydanor.chromatictooltips.api;

import net.minecraft.item.ItemStack;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidContainerRegistry;
import net.minecraftforge.fluids.FluidStack;

/**
 * What a tooltip is about: an item stack or a fluid stack. An item stack that the
 * FluidContainerRegistry knows as filled is also a fluid container, and still an item.
 */
public final class TooltipTarget {
    private final ItemStack item;
    private final FluidStack fluid;
    private final Fluid containedFluid;

    public TooltipTarget(ItemStack item) {
        this.item = item;
        this.fluid = null;
        // This is the only registry lookup. A container registered after the target is built is
        // never seen, so the example and tests register first.
        FluidStack contained = FluidContainerRegistry.getFluidForFilledItem(item);
        this.containedFluid = contained != null ? contained.getFluid() : null;
    }

    /**
     * A fluid target never counts as a container, and its containedFluid is always null.
     */
    public TooltipTarget(FluidStack fluid) {
        this.item = null;
        this.fluid = fluid;
        this.containedFluid = null;
    }

    public boolean isItem() { return item != null; }

    public ItemStack getItem() { return item; }

    public boolean isFluid() { return fluid != null; }

    public FluidStack getFluid() { return fluid; }

    public boolean isFluidContainer() { return containedFluid != null; }

    public Fluid getContainedFluid() { return containedFluid; }
}
