package com.sydanor.chromatictooltips.util.color;

import java.util.function.IntUnaryOperator;

/**
 * A colour source, either a constant or an expression that depends on the palette.
 */
@FunctionalInterface
public interface ColorValue
{
    /**
     * Returns a packed ARGB colour.
     */
    int resolve(TooltipPalette palette);

    /** Whether the colour may depend on the palette. */
    default boolean isDynamic() { return true; }

    /** Stores a pre-baked ARGB colour. */
    static ColorValue constant(int argb)
    {
        return new ColorValue()
        {
            @Override public int resolve(TooltipPalette palette) { return argb; }
            @Override public boolean isDynamic() { return false; }
        };
    }

    /** Wraps each ARGB value as a constant. */
    static ColorValue[] constants(int[] argb)
    {
        ColorValue[] out = new ColorValue[argb.length];
        for (int i = 0; i < argb.length; ++i) out[i] = constant(argb[i]);
        return out;
    }

    /**
     * Composes a transform with the source. Constant sources are folded into a constant;
     * dynamic sources stay dynamic.
     */
    static ColorValue map(ColorValue source, IntUnaryOperator op)
    {
        // A null source maps to null.
        if (source == null) return null;
        if (!source.isDynamic())
            return constant(op.applyAsInt(source.resolve(TooltipPalette.DEFAULT)));
        // Dynamic sources apply op on every resolve.
        return palette -> op.applyAsInt(source.resolve(palette));
    }
}
