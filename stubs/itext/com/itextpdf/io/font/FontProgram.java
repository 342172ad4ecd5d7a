/*
 * Stand-in for iText's FontProgram, part of the small HTML-to-PDF replacement in stubs/itext (see
 * HtmlConverter): one TrueType font, with the family, weight and style read from its own
 * tables, so that CSS font-family / font-weight / font-style can pick it.
 */
package com.itextpdf.io.font;

public class FontProgram {
    private final byte[] fontData;
    private final String familyName;
    private final int weight;
    private final boolean italic;

    FontProgram(byte[] fontData, String familyName, int weight, boolean italic) {
        this.fontData = fontData;
        this.familyName = familyName;
        this.weight = weight;
        this.italic = italic;
    }

    /** The TrueType font file; WOFF input has been unpacked already. */
    public byte[] getFontData() {
        return fontData.clone();
    }

    /** The typographic family name (name ID 16), else the family name (name ID 1). */
    public String getFamilyName() {
        return familyName;
    }

    /** The OS/2 weight class: 300 light, 400 regular, 700 bold... */
    public int getWeight() {
        return weight;
    }

    public boolean isItalic() {
        return italic;
    }
}
