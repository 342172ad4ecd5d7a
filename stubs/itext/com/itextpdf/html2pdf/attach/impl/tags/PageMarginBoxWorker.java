/*
 * Stand-in for iText's PageMarginBoxWorker, part of the small HTML-to-PDF replacement in stubs/itext
 * (see HtmlConverter): the default worker of a page margin box (@top-left, @bottom-right... inside
 * @page). It keeps the box's declarations as they are; the PDF renderer draws text, counter(page)
 * and counter(pages) content itself.
 */
package com.itextpdf.html2pdf.attach.impl.tags;

import com.itextpdf.html2pdf.attach.ITagWorker;
import com.itextpdf.html2pdf.attach.ProcessorContext;
import com.itextpdf.styledxmlparser.node.IElementNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageMarginBoxWorker implements ITagWorker {
    /** The tag name of a page margin box element. */
    public static final String PAGE_MARGIN_BOX_TAG = "_064ef03_page-margin-box";
    /** The attribute holding the margin box's name, e.g. "bottom-left". */
    public static final String MARGIN_BOX_NAME_ATTRIBUTE = "name";

    private final Map<String, String> result = new LinkedHashMap<>();

    public PageMarginBoxWorker(IElementNode element, ProcessorContext context) {
    }

    @Override
    public void processEnd(IElementNode element, ProcessorContext context) {
        result.clear();
        result.putAll(element.getStyles());
    }

    /** Mutable: a subclass may change the declarations after processEnd. */
    @Override
    public Map<String, String> getElementResult() {
        return result;
    }
}
