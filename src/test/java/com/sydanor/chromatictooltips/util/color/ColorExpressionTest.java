/*
 * Parses colour expressions and resolves them on one fixed palette. It checks an HSV expression, a
 * literal, hue wrapping and clamping, constant folding in ColorValue.map, and the error message
 * for each malformed input.
 */
package com.sydanor.chromatictooltips.util.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;

import org.junit.Test;

public class ColorExpressionTest {
    /**
     * Hues are given as fractions of a turn, so the primary hue is 180 degrees and the secondary
     * 36.
     */
    private static final TooltipPalette TEAL = TooltipPalette.fromTones(0.5f, 0.8f, 0.8f, 0.1f, 0.8f, 0.8f);

    @Test
    public void expressionResolvesOnThePalette() {
        // primaryH is in degrees, so it is divided by 360 for HSBtoRGB. The expression gives no
        // alpha, so opaque alpha is ORed in.
        int expected = 0xFF000000 | Color.HSBtoRGB(TEAL.primaryH / 360f, TEAL.primaryS, TEAL.primaryV * 0.5f);
        assertEquals(expected, ColorExpression.parse("hsv(from var(--primary) h s calc(v*0.5))").resolve(TEAL));
        // A hex literal keeps its own alpha. In the next check, & binds tighter than |, so the RGB
        // is masked before alpha is added. 0.5 of 255 is 127.5, and the expected 0x80 shows it
        // rounds rather than truncating to 0x7F.
        assertEquals(0x80FF0000, ColorExpression.parse("0x80FF0000").resolve(TEAL));
        // Hue wraps, saturation clamps, and alpha comes after the slash.
        assertEquals(0x80000000 | Color.HSBtoRGB(330f / 360f, 1f, 1f) & 0xFFFFFF,
                ColorExpression.parse("hsv(-30 max(2, var(--neutral)) 1 / 0.5)").resolve(TEAL));
    }

    @Test
    public void mapFoldsConstantsAndKeepsExpressionsDynamic() {
        ColorValue folded = ColorValue.map(ColorValue.constant(0xFF112233), argb -> argb ^ 0xFFFFFF);
        assertFalse(folded.isDynamic());
        // XOR with 0x00FFFFFF flips only the RGB: 0xFF112233 becomes 0xFFEEDDCC.
        assertEquals(0xFFEEDDCC, folded.resolve(TEAL));

        ColorValue dynamic = ColorValue.map(ColorExpression.parse("var(--secondary)"), argb -> argb & 0xFF000000);
        assertTrue(dynamic.isDynamic());
        assertEquals(0xFF000000, dynamic.resolve(TEAL));
        assertNull(ColorValue.map(null, argb -> argb));
    }

    @Test
    public void malformedExpressionsAreRejected() {
        String[][] cases = {
            {"0xFF0000 red", "Unexpected input"},
            {"var(--tertiary)", "Unknown color variable --tertiary"},
            {"hsv(var(--speed) 0 0)", "Unknown number variable --speed"},
            {"hsv(from var(--primary) half s v)", "Unexpected token"},
            {"0x123456789", "more than 8 digits"},
            {"hsv(min() 0 0)", "Unexpected token"},
        };
        // fail throws an AssertionError, which the IllegalArgumentException catch lets through, so
        // an accepted input fails the test.
        for (String[] c : cases) {
            try {
                ColorExpression.parse(c[0]);
                fail(c[0] + " was accepted");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
