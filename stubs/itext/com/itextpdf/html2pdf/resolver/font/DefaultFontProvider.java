/*
 * Stand-in for iText's DefaultFontProvider, part of the small HTML-to-PDF replacement in stubs/itext
 * (see HtmlConverter): the fonts the converter may use. Each added font is offered to the CSS under
 * its own family name, weight and style.
 */
package com.itextpdf.html2pdf.resolver.font;

import com.itextpdf.io.font.FontProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultFontProvider {
    private final List<FontProgram> fonts = new ArrayList<>();

    /**
     * The flags say which ready-made fonts to add: the standard PDF fonts, fonts shipped with the
     * library, the system's fonts. This replacement ships and scans none; the PDF renderer keeps the
     * standard PDF fonts as its own last fallback whatever the first flag says.
     */
    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts,
                               boolean registerSystemFonts) {
    }

    /** Always true: every font program is taken. */
    public boolean addFont(FontProgram fontProgram) {
        return fonts.add(fontProgram);
    }

    public List<FontProgram> getFonts() {
        return Collections.unmodifiableList(fonts);
    }
}
