/*
 * Stand-in for iText's ITagWorker, part of the small HTML-to-PDF replacement in stubs/itext (see
 * HtmlConverter). In this replacement the converter hands tag workers the page margin boxes of the
 * CSS @page rule (tag PageMarginBoxWorker.PAGE_MARGIN_BOX_TAG); the rest of the page is laid out
 * by the PDF renderer straight from the HTML.
 */
package com.itextpdf.html2pdf.attach;

import com.itextpdf.styledxmlparser.node.IElementNode;

import java.util.Map;

public interface ITagWorker {
    /** Called once, when the element and its CSS declarations are complete. */
    void processEnd(IElementNode element, ProcessorContext context);

    /** The CSS declarations the element is laid out with after this worker, in their order. */
    Map<String, String> getElementResult();
}
