/*
 * Converts text into the line segments that StoreHouseHeader draws. A static table maps each
 * supported character to four-digit segments on a grid of 24-unit steps. buildPaths upper-cases
 * the text and gives every character its own cell. It then scales the grid points of each
 * character into pixel coordinates, one float[4] per stroke.
 */
package evvirel.commons.ui.refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns text into the line segments drawn by {@link StoreHouseHeader}: a small stroke font of
 * capital letters, digits, '-' and '.', each glyph on a 2 x 4 grid of 24 units. Lower case is
 * drawn as upper case; other characters leave an empty cell.
 */
final class TextPathBuilder {

    /**
     * Length of one grid step; the digits of a segment are multiplied by it, so a digit d becomes
     * d * 24 units before scaling.
     */
    private static final int UNIT = 24;
    /**
     * Width of one character cell, two grid steps; the gap is added to it for each cell.
     */
    private static final int GLYPH_WIDTH = 2 * UNIT;

    /** Each segment is four grid digits: x1 y1 x2 y2 (y grows downwards). */
    private static final Map<Character, String> GLYPHS = new HashMap<Character, String>();

    static {
        String[] table = {
                "A0401 0110 1021 2124 0222", "B0004 0010 1021 2112 0212 1223 2314 1404",
                "C2000 0004 0424", "D0004 0010 1021 2123 2314 1404", "E0004 0020 0212 0424",
                "F0004 0020 0212", "G2000 0004 0424 2422 2212", "H0004 2024 0222",
                "I0020 1014 0424", "J2023 2314 1403", "K0004 2002 0224", "L0004 0424",
                "M0400 0012 1220 2024", "N0400 0024 2420", "O0020 2024 2404 0400",
                "P0004 0020 2022 2202", "Q0020 2024 2404 0400 1324", "R0004 0020 2022 2202 0224",
                "S2000 0002 0222 2224 2404", "T0020 1014", "U0004 0424 2420", "V0014 1420",
                "W0004 0412 1224 2420", "X0024 2004", "Y0012 2012 1214", "Z0020 2004 0424",
                "00020 2024 2404 0400 2004", "10110 1014 0424", "20020 2022 2202 0204 0424",
                "30020 2024 0424 0222", "40002 0222 2024", "52000 0002 0222 2224 2404",
                "62000 0004 0424 2422 2202", "70020 2014", "80020 2024 2404 0400 0222",
                "90222 0200 0020 2024 2404", "-0222", ".1314"
        };
        // Each table entry is a single key character followed directly by its space-separated
        // segments. The map is filled once here and only read afterwards.
        for (String glyph : table) {
            GLYPHS.put(glyph.charAt(0), glyph.substring(1));
        }
    }

    private TextPathBuilder() {
    }

    /**
     * @param text text to draw
     * @param scale factor applied to the glyph units
     * @param gap space between two glyphs, in glyph units
     * @return segments as {x1, y1, x2, y2}
     */
    static ArrayList<float[]> buildPaths(String text, float scale, int gap) {
        ArrayList<float[]> paths = new ArrayList<float[]>();
        // Locale.US keeps the mapping free of locale-specific rules. A character whose upper case
        // is longer, such as ß becoming SS, takes more than one cell. A null text throws here.
        String upper = text.toUpperCase(Locale.US);
        for (int i = 0; i < upper.length(); i++) {
            String glyph = GLYPHS.get(upper.charAt(i));
            // A character with no entry adds no segments but still uses its cell, because the
            // offset below is based on i.
            if (glyph == null) {
                continue;
            }
            // Only x is shifted per character. For example, i = 2 and gap = 6 give 2 * (48 + 6) =
            // 108.
            float offsetX = i * (GLYPH_WIDTH + gap);
            for (String seg : glyph.split(" ")) {
                // Each coordinate is (offset + digit * 24) * scale for x and digit * 24 * scale
                // for y. For example, with offset 108, an x digit of 1 and scale 0.5, x = (108 +
                // 24) * 0.5 = 66.
                paths.add(new float[] {
                        (offsetX + (seg.charAt(0) - '0') * UNIT) * scale,
                        (seg.charAt(1) - '0') * UNIT * scale,
                        (offsetX + (seg.charAt(2) - '0') * UNIT) * scale,
                        (seg.charAt(3) - '0') * UNIT * scale
                });
            }
        }
        return paths;
    }
}
