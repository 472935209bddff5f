package com.sydanor.chromatictooltips.util.color;

/**
 * Samples a seamlessly-closed gradient around a border's perimeter.
 * <p>
 * The stops form a closed ring: the last stop is interpolated back to the first.
 * Adjacent stops are linearly interpolated per channel in ARGB.
 */
public final class PerimeterGradient
{
    private final int[] stops;

    public PerimeterGradient(int[] stops) { this.stops = stops; }

    /** Colour at a fraction of the way around the perimeter, wrapping the last stop to stops[0]. */
    public int colorAt(double frac)
    {
        final int n = stops.length;
        // Four stops and frac 0.3 give pos 1.2, blending stops[1] to stops[2] at t 0.2. With frac
        // 1.0, i equals n and wraps to stops[0].
        final double pos = frac * n;
        final int i = (int) Math.floor(pos);
        final double t = pos - i;
        return lerp(stops[i % n], stops[(i + 1) % n], t);
    }

    /** Linear interpolation between two ARGB colours, per channel. */
    public static int lerp(int a, int b, double t)
    {
        int out = 0;
        for (int shift = 24; shift >= 0; shift -= 8)
        {
            final int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            // Each channel is rounded on its own; for t in [0, 1] it stays within 0..255 and
            // cannot spill into its neighbour.
            out |= (int) Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
