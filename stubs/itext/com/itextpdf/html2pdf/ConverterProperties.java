/*
 * Stand-in for iText's ConverterProperties, part of the small HTML-to-PDF replacement in stubs/itext
 * (see HtmlConverter): the fonts and the tag worker factory a conversion uses.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.attach.impl.DefaultTagWorkerFactory;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;

public class ConverterProperties {
    private DefaultFontProvider fontProvider;
    private DefaultTagWorkerFactory tagWorkerFactory;

    /** Null until set: the conversion then has only the renderer's standard PDF fonts. */
    public DefaultFontProvider getFontProvider() {
        return fontProvider;
    }

    public ConverterProperties setFontProvider(DefaultFontProvider fontProvider) {
        this.fontProvider = fontProvider;
        return this;
    }

    /** Null until set: the conversion then uses a plain DefaultTagWorkerFactory. */
    public DefaultTagWorkerFactory getTagWorkerFactory() {
        return tagWorkerFactory;
    }

    public ConverterProperties setTagWorkerFactory(DefaultTagWorkerFactory tagWorkerFactory) {
        this.tagWorkerFactory = tagWorkerFactory;
        return this;
    }
}
