/*
 * Stand-in for iText's ProcessorContext, part of the small HTML-to-PDF replacement in stubs/itext
 * (see HtmlConverter): what the tag workers of one conversion share.
 */
package com.itextpdf.html2pdf.attach;

import com.itextpdf.html2pdf.ConverterProperties;

public class ProcessorContext {
    private final ConverterProperties converterProperties;

    public ProcessorContext(ConverterProperties converterProperties) {
        this.converterProperties = converterProperties;
    }

    public ConverterProperties getConverterProperties() {
        return converterProperties;
    }
}
