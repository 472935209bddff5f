package net.minecraftforge.fluids;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.ItemStack;

/** Stand-in for Forge's FluidContainerRegistry: the fluid held by each filled container item. */
public final class FluidContainerRegistry {
    private static final Map<List<Object>, FluidStack> FILLED = new HashMap<>();

    private FluidContainerRegistry() {}

    private static List<Object> key(ItemStack container) {
        return Arrays.asList(container.func_77973_b(), container.func_77960_j());
    }

    /** Registers a filled container; false when that item and damage already hold a fluid. */
    public static boolean registerFluidContainer(FluidStack fluid, ItemStack filledContainer) {
        return FILLED.putIfAbsent(key(filledContainer), fluid) == null;
    }

    public static FluidStack getFluidForFilledItem(ItemStack container) {
        // Gives back the stored FluidStack itself, so changing its amount alters the registry;
        // Forge hands out a copy.
        return container == null ? null : FILLED.get(key(container));
    }
}
