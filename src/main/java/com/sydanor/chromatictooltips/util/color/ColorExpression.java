/*
 * Turns a colour string into a tree of closures in one recursive-descent pass, then returns a
 * ColorValue that walks that tree for each palette it is given. All parse methods share the cursor
 * p over src. Each one consumes input starting at p and leaves p just after what it read.
 * ColorNode closures fill an HSVA array with hue in degrees and s, v and alpha in 0..1. Channel
 * closures compute one number from the from colour's HSVA values and the palette. Any syntax error
 * throws IllegalArgumentException with the cursor position and the source text.
 */
package com.sydanor.chromatictooltips.util.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the restricted CSS-like colour grammar used by tooltip colour overrides.
 *
 * <p>Supported colour forms:
 * <pre>
 * 0xAARRGGBB
 * var(--primary) | var(--secondary)
 * hsv([from &lt;color&gt;] h s v [/ a])
 * </pre>
 *
 * <p>Inside {@code hsv(...)} the channels {@code h}, {@code s} and {@code v} refer to the
 * {@code from} colour. Components may use numbers, {@code var(--neutral)}, {@code var(--time)},
 * parentheses, {@code calc}, {@code min}, {@code max}, {@code sin} and unary minus.
 */
public final class ColorExpression
{
    private final String src;
    private int p = 0;

    private ColorExpression(String src) { this.src = src; }

    /** Parses {@code text} into one reusable {@link ColorValue}. */
    public static ColorValue parse(String text)
    {
        ColorExpression parser = new ColorExpression(text);
        ColorNode root = parser.parseColor();
        parser.skipSpaces();
        // Trailing text is rejected, so "0xFF000000 x" fails after the hex colour has been read.
        if (parser.p != text.length()) throw parser.error("Unexpected input");
        return palette -> {
            float[] hsva = new float[4]; root.eval(palette, hsva);
            // Alpha is rounded onto 0..255, so 0.5 becomes 128. HSBtoRGB expects a hue fraction,
            // which is why the hue is divided by 360.
            int a = Math.round(hsva[3] * 255f);
            return (a << 24) | (Color.HSBtoRGB(hsva[0] / 360f, hsva[1], hsva[2]) & 0xFFFFFF);
        };
    }

    private ColorNode parseColor()
    {
        skipSpaces(); if (accept("0x")) return parseHex(); if (accept("var(")) return parseColorVariable(); if (accept("hsv(")) return parseHsv();
        throw error("Expected a color");
    }

    private ColorNode parseHex()
    {
        // Reading stops at the first non-hex character, and at most 8 digits are allowed.
        int start = p; while (p < src.length() && Character.digit(src.charAt(p), 16) >= 0) ++p;
        if (start == p) throw error("Expected hex digits"); if (p - start > 8) throw error("Hex color has more than 8 digits");
        // The digits are parsed as an unsigned long so that values such as FFFFFFFF fit. With six
        // digits the alpha byte is 0, which makes the colour fully transparent.
        long raw = Long.parseUnsignedLong(src.substring(start, p), 16); int rgb = (int)raw;
        // The RGB to HSB conversion runs once, at parse time, and the node copies out the stored
        // result.
        float[] base = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        float alpha = ((raw >>> 24) & 255) / 255f;
        return (palette, out) -> { out[0] = base[0] * 360f; out[1] = base[1]; out[2] = base[2]; out[3] = alpha; };
    }

    private ColorNode parseColorVariable()
    {
        String name = parseVariableName();
        // Palette tones always evaluate with alpha 1.
        if ("primary".equals(name)) return (palette, out) -> { out[0] = palette.primaryH; out[1] = palette.primaryS; out[2] = palette.primaryV; out[3] = 1f; };
        if ("secondary".equals(name)) return (palette, out) -> { out[0] = palette.secondaryH; out[1] = palette.secondaryS; out[2] = palette.secondaryV; out[3] = 1f; };
        throw error("Unknown color variable --" + name);
    }

    private String parseVariableName()
    {
        // A name runs from "--" over letters, digits and dashes and must be followed by ")", so
        // "var(--primary)" yields "primary".
        skipSpaces(); expect("--"); int start = p;
        while (p < src.length() && (Character.isLetterOrDigit(src.charAt(p)) || src.charAt(p) == '-')) ++p;
        String name = src.substring(start, p); expect(")"); return name;
    }

    private ColorNode parseHsv()
    {
        skipSpaces(); ColorNode base = acceptWord("from") ? parseColor() : null;
        // Each component is parsed as a single term, so a sum such as h + 10 must be wrapped in
        // calc() or parentheses.
        Channel h = parseTerm(), s = parseTerm(), v = parseTerm();
        // The slash is tested only after all three components, so here it introduces alpha and is
        // not read as division.
        skipSpaces(); Channel alpha = accept("/") ? parseTerm() : null; expect(")");
        return (palette, out) -> {
            // Without a from colour, the channels h, s and v read 0 and alpha defaults to 1.
            float[] values = new float[4]; if (base != null) base.eval(palette, values); else values[3] = 1f;
            out[0] = wrapHue(h.eval(values, palette)); out[1] = clamp01(s.eval(values, palette));
            out[2] = clamp01(v.eval(values, palette));
            // When no alpha is given, the alpha of the from colour is kept.
            out[3] = alpha == null ? values[3] : clamp01(alpha.eval(values, palette));
        };
    }

    /**
     * Operators associate to the left, so "10 - 2 - 3" is built as (10 - 2) - 3 = 5.
     */
    private Channel parseSum()
    {
        Channel left = parseProduct();
        while (true)
        {
            skipSpaces();
            if (accept("+")) { Channel a = left, b = parseProduct(); left = (base, palette) -> a.eval(base, palette) + b.eval(base, palette); }
            else if (accept("-")) { Channel a = left, b = parseProduct(); left = (base, palette) -> a.eval(base, palette) - b.eval(base, palette); }
            else return left;
        }
    }

    /**
     * Each operand of a sum is a product, so * and / bind tighter than + and -.
     */
    private Channel parseProduct()
    {
        Channel left = parseTerm();
        while (true)
        {
            skipSpaces();
            if (accept("*")) { Channel a = left, b = parseTerm(); left = (base, palette) -> a.eval(base, palette) * b.eval(base, palette); }
            else if (accept("/")) { Channel a = left, b = parseTerm(); left = (base, palette) -> a.eval(base, palette) / b.eval(base, palette); }
            else return left;
        }
    }

    private Channel parseTerm()
    {
        skipSpaces(); if (p >= src.length()) throw error("Unexpected end");
        char c = src.charAt(p);
        // Unary minus applies to a single term, so "-2 * 3" evaluates as (-2) * 3.
        if (c == '-') { ++p; Channel arg = parseTerm(); return (base, palette) -> -arg.eval(base, palette); }
        if (c == '(') { ++p; Channel arg = parseSum(); expect(")"); return arg; }
        if (Character.isDigit(c) || c == '.') return parseNumber();
        if (accept("var("))
        {
            String name = parseVariableName();
            if ("neutral".equals(name)) return (base, palette) -> palette.neutral;
            if ("time".equals(name)) return (base, palette) -> palette.time;
            throw error("Unknown number variable --" + name);
        }
        // calc( behaves exactly like plain parentheses.
        if (accept("calc(")) { Channel arg = parseSum(); expect(")"); return arg; }
        if (accept("min(")) return parseFunction(true); if (accept("max(")) return parseFunction(false);
        if (accept("sin("))
        {
            Channel arg = parseSum(); expect(")");
            // Math.sin takes its argument in radians.
            return (base, palette) -> (float)Math.sin(arg.eval(base, palette));
        }
        // isChannelName guarantees that c is h, s or v, which map to base indices 0, 1 and 2.
        if (isChannelName(c)) { ++p; int index = c == 'h' ? 0 : (c == 's' ? 1 : 2); return (base, palette) -> base[index]; }
        throw error("Unexpected token");
    }

    private Channel parseNumber()
    {
        // Digits and dots are gathered freely, so an input like "1.2.3" reaches parseFloat and is
        // reported as an invalid number.
        int start = p; while (p < src.length() && (Character.isDigit(src.charAt(p)) || src.charAt(p) == '.')) ++p;
        try { float value = Float.parseFloat(src.substring(start, p)); return (base, palette) -> value; }
        catch (NumberFormatException e) { throw error("Invalid number"); }
    }

    private Channel parseFunction(boolean minimum)
    {
        List<Channel> args = new ArrayList<>();
        // At least one argument is required. The arguments are then folded from left to right.
        do { args.add(parseSum()); skipSpaces(); } while (accept(","));
        expect(")");
        return (base, palette) -> {
            float value = args.get(0).eval(base, palette);
            for (int i = 1; i < args.size(); ++i)
            {
                float next = args.get(i).eval(base, palette);
                value = minimum ? Math.min(value, next) : Math.max(value, next);
            }
            return value;
        };
    }

    private boolean isChannelName(char c)
    {
        // A channel letter counts only when no letter follows it, so a word that begins with h, s
        // or v is not taken as a channel.
        return (c == 'h' || c == 's' || c == 'v') &&
               (p + 1 >= src.length() || !Character.isLetter(src.charAt(p + 1)));
    }

    private boolean acceptWord(String word)
    {
        if (!src.startsWith(word, p) || (p + word.length() < src.length() &&
                Character.isLetterOrDigit(src.charAt(p + word.length())))) return false;
        p += word.length(); return true;
    }

    /**
     * accept does not skip whitespace, so callers skip spaces before calling it.
     */
    private boolean accept(String token) { if (!src.startsWith(token, p)) return false; p += token.length(); return true; }

    private void expect(String token) { skipSpaces(); if (!accept(token)) throw error("Expected '" + token + "'"); }

    private void skipSpaces()
    { while (p < src.length() && Character.isWhitespace(src.charAt(p))) ++p; }

    private IllegalArgumentException error(String text)
    { return new IllegalArgumentException(text + " at position " + p + " in '" + src + "'"); }

    /**
     * NaN fails the v > 0 test and becomes 0. For example, 1.4 becomes 1 and -0.2 becomes 0.
     */
    private static float clamp01(float v) { return v > 0f ? Math.min(v, 1f) : 0f; }

    /** Wraps a hue into [0, 360); non-finite hues become 0. */
    private static float wrapHue(float hue)
    {
        if (Float.isNaN(hue) || Float.isInfinite(hue)) return 0f;
        final float wrapped = hue % 360f;
        return wrapped < 0f ? wrapped + 360f : wrapped;
    }

    /**
     * Implementations write all four HSVA entries into out.
     */
    private interface ColorNode { void eval(TooltipPalette palette, float[] out); }
    /**
     * base holds the HSVA of the from colour, and only indices 0 to 2 are read through channel
     * names.
     */
    private interface Channel { float eval(float[] base, TooltipPalette palette); }
}
