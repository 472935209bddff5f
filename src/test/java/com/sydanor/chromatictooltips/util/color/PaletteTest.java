/*
 * Builds palettes straight from tones and checks how they read back, blend and ease. Hues are
 * given as fractions of a turn and read back in degrees; RED and ORANGE sit 20 degrees apart
 * across 0, so they test wrapping.
 */
package com.sydanor.chromatictooltips.util.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TooltipPalette's tones and blending, with PaletteSmoother and PerimeterGradient that ease and spread them. */
public class PaletteTest {
    private static final TooltipPalette RED = TooltipPalette.fromTones(350f / 360f, 0.8f, 0.8f, 0.5f, 0.8f, 0.8f);
    private static final TooltipPalette ORANGE = TooltipPalette.fromTones(10f / 360f, 0.8f, 0.8f, 0.5f, 0.8f, 0.8f);

    @Test
    public void greyTonesGiveTheNeutralPaletteAndChromaticOnesKeepTheirHue() {
        // Saturations of 0.05 give neutral 1, and both input hues, 108 and 252 degrees, give way
        // to a primary hue of 216.
        TooltipPalette grey = TooltipPalette.fromTones(0.3f, 0.05f, 0.5f, 0.7f, 0.05f, 0.4f);
        assertEquals(1f, grey.neutral, 0f);
        assertEquals(216f, grey.primaryH, 0f);
        assertEquals(0f, RED.neutral, 0f);
        assertEquals(350f, RED.primaryH, 0.01f);
        assertEquals(180f, RED.secondaryH, 0.01f);
    }

    @Test
    public void lerpTakesTheShortWayRoundAndTheTimeOfItsTarget() {
        // 350 and 10 meet at 0, not at 180. The result takes the 2.5 time of its target, ORANGE,
        // while RED keeps time 0, so withTime returns a new palette.
        TooltipPalette half = TooltipPalette.lerp(RED, ORANGE.withTime(2.5f), 0.5f);
        assertEquals(0f, Math.min(half.primaryH, 360f - half.primaryH), 0.01f);
        assertEquals(2.5f, half.time, 0f);
        assertEquals(0f, RED.time, 0f);
        half = TooltipPalette.lerp(ORANGE, RED, 0.5f);
        assertEquals(0f, Math.min(half.primaryH, 360f - half.primaryH), 0.01f);
    }

    @Test
    public void smootherJumpsOnANewKeyAndEasesOnTheSameOne() throws InterruptedException {
        PaletteSmoother smoother = new PaletteSmoother();
        // A key it has not seen makes it return the palette it was given, the same instance.
        assertSame(RED, smoother.smooth(1L, RED));
        assertSame(ORANGE, smoother.smooth(2L, ORANGE));
        // Within 150 ms the same key only moves part of the way; a stalled machine may jump, so retry.
        for (long key = 3L; key < 100L; key++) {
            smoother.smooth(key, RED);
            TooltipPalette eased;
            // Repeats while the smoother still hands back the RED instance itself. Each try uses a
            // fresh key so that it starts again from RED.
            do {
                eased = smoother.smooth(key, ORANGE);
            } while (eased == RED);
            if (eased != ORANGE) {
                // Part of the way from 350 to 10 the short way round, the hue lies on either side
                // of 0.
                assertTrue(eased.primaryH > 350f || eased.primaryH < 10f);
                return;
            }
            Thread.sleep(1L);
        }
        throw new AssertionError("the smoother never eased");
    }

    @Test
    public void perimeterGradientClosesTheRing() {
        PerimeterGradient gradient = new PerimeterGradient(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF});
        assertEquals(0xFFFF0000, gradient.colorAt(0.0));
        // The four stops sit at 0, 0.25, 0.5 and 0.75. 0.125 is halfway between red and green, so
        // 255 / 2 = 127.5 rounds to 0x80 in both channels. 0.875 is halfway from white back to
        // red, giving 0xFF, 0x80, 0x80.
        assertEquals(0xFF808000, gradient.colorAt(0.125));
        assertEquals(0xFFFF8080, gradient.colorAt(0.875));
        assertEquals(0xFFFF0000, gradient.colorAt(1.0));
    }
}
