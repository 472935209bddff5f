package com.sydanor.chromatictooltips.util.color;

/**
 * One set of tooltip colour parameters: primary and secondary HSV tones (hue in degrees),
 * a neutral flag and an animation time.
 */
public final class TooltipPalette
{
    /**
     * Hues here are fractions. These tones pass isNeutral, so DEFAULT is the grey palette with
     * white 0.78 and grey about 0.61.
     */
    public static final TooltipPalette DEFAULT = fromTones(0.6f, 0.06f, 0.78f, 0.685f, 0.06f, 0.663f);

    public final float primaryH, primaryS, primaryV;
    public final float secondaryH, secondaryS, secondaryV;
    /** 0 = chromatic, 1 = matte grey, exposed to CSS colour functions. */
    public final float neutral;
    /** Animation time in seconds. */
    public final float time;

    private TooltipPalette(float primaryH, float primaryS, float primaryV,
                           float secondaryH, float secondaryS, float secondaryV,
                           float neutral, float time)
    {
        this.primaryH = primaryH; this.primaryS = primaryS; this.primaryV = primaryV;
        this.secondaryH = secondaryH; this.secondaryS = secondaryS; this.secondaryV = secondaryV;
        this.neutral = neutral; this.time = time;
    }

    /** Both tones are dark or greyish and the primary is weakly saturated. */
    static boolean isNeutral(float primaryS, float primaryV, float secondaryS, float secondaryV)
    { return primaryS * primaryV < 0.055f && secondaryS * secondaryV < 0.055f && primaryS < 0.12f; }

    /** Builds a palette from two HSV tones with hues in [0, 1). */
    static TooltipPalette fromTones(float h1, float s1, float v1, float h2, float s2, float v2)
    {
        if (isNeutral(s1, v1, s2, v2))
        {
            // The white level is clamped to [0.22, 0.95]. Below 0.35 the grey is fixed at 0.42,
            // brighter than the white.
            final float white = Math.max(0.22f, Math.min(0.95f, v1));
            final float gray = white < 0.35f ? 0.42f : Math.max(0.55f, white * 0.78f);
            // Fixed bluish hues in degrees; neutral is set to 1.
            return new TooltipPalette(216f, 0.12f, white, 234f, 0.15f, gray, 1f, 0f);
        }

        // Raising to 0.65 lifts weak saturation, e.g. 0.5 becomes about 0.64, then clamped to
        // [0.50, 0.90].
        final float primaryS = Math.min(0.90f, Math.max(0.50f, (float) Math.pow(s1, 0.65)));
        // Brightness is boosted by 18% with a floor of 0.84.
        final float primaryV = Math.max(0.84f, Math.min(1.00f, v1 * 1.18f));

        final float secondaryS, secondaryH;
        // A greyish secondary keeps low saturation and borrows the primary hue shifted by 0.04,
        // that is 14.4 degrees.
        if (s2 * v2 < 0.055f || s2 < 0.10f)
        {
            secondaryS = Math.min(0.22f, Math.max(0.10f, s2)); secondaryH = wrapHue(h1 + 0.04f);
        }
        else
        {
            secondaryS = Math.min(0.92f, Math.max(0.55f, (float) Math.pow(s2, 0.65)));
            // Circular hue distance in turns; within 0.04 the secondary is pushed 0.085 turns away
            // so both tones stay distinct.
            float diff = Math.abs(h1 - h2); if (diff > 0.5f) diff = 1f - diff;
            secondaryH = diff < 0.04f ? wrapHue(h1 + 0.085f) : h2;
        }
        // Hues become degrees here. Secondary brightness comes from the primary, not from v2.
        return new TooltipPalette(h1 * 360f, primaryS, primaryV,
                secondaryH * 360f, secondaryS, Math.max(0.76f, primaryV * 0.85f), 0f, 0f);
    }

    /** Linear interpolation, taking the short way around the hue wheel; time is taken from {@code b}. */
    public static TooltipPalette lerp(TooltipPalette a, TooltipPalette b, float t)
    {
        return new TooltipPalette(
            lerpHue(a.primaryH, b.primaryH, t), lerp(a.primaryS, b.primaryS, t), lerp(a.primaryV, b.primaryV, t),
            lerpHue(a.secondaryH, b.secondaryH, t), lerp(a.secondaryS, b.secondaryS, t), lerp(a.secondaryV, b.secondaryV, t),
            lerp(a.neutral, b.neutral, t), b.time);
    }

    /** Returns a copy with a different animation time. */
    public TooltipPalette withTime(float newTime)
    {
        return new TooltipPalette(primaryH, primaryS, primaryV, secondaryH, secondaryS, secondaryV, neutral, newTime);
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static float lerpHue(float a, float b, float t)
    {
        float diff = b - a;
        // Short way around: 350 to 10 gives diff +20, so the halfway hue is 0, not 180.
        if (diff > 180f) diff -= 360f; if (diff < -180f) diff += 360f;
        float value = (a + diff * t) % 360f;
        return value < 0f ? value + 360f : value;
    }

    /**
     * Keeps the fractional part, so 1.02 becomes 0.02.
     */
    private static float wrapHue(float hue) { return hue - (float) Math.floor(hue); }
}
