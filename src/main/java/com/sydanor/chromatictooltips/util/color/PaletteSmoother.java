package com.sydanor.chromatictooltips.util.color;

/** Eases the palette towards a target palette over time. */
public final class PaletteSmoother
{
    private static final long RESET_AFTER_NS = 150_000_000L;
    private static final long SAME_FRAME_NS = 1_500_000L;
    private static final float TIME_CONSTANT = 0.22f;

    private long lastKey = 0L;
    private long lastTimeNs = 0L;
    private TooltipPalette last = null;

    /**
     * Resolves the smoothed palette for this frame.
     *
     * @param key identity of the target palette; a different key or a long pause jumps straight to the target
     */
    public TooltipPalette smooth(long key, TooltipPalette target)
    {
        final long now = System.nanoTime();
        final long dt = now - lastTimeNs;
        // Jumps to the target on the first call, on a new key, or after a pause longer than 150
        // ms.
        if (last == null || key != lastKey || dt > RESET_AFTER_NS)
        {
            lastKey = key; lastTimeNs = now; return last = target;
        }
        // Calls within 1.5 ms reuse the last palette without moving the timestamp, so elapsed time
        // keeps piling up.
        if (dt < SAME_FRAME_NS) return last;

        lastTimeNs = now;
        final float seconds = dt / 1_000_000_000f;
        // Frame-rate independent easing. Example: a 16 ms frame gives 1 - exp(-0.0727), about
        // 0.07.
        final float blend = 1f - (float)Math.exp(-seconds / TIME_CONSTANT);
        // The 0.01 floor keeps the palette moving towards the target.
        last = TooltipPalette.lerp(last, target, Math.min(1f, Math.max(0.01f, blend)));
        return last;
    }
}
