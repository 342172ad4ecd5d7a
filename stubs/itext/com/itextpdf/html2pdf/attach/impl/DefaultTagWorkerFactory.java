/*
 * Stand-in for iText's DefaultTagWorkerFactory, part of the small HTML-to-PDF replacement in
 * stubs/itext (see HtmlConverter): picks the worker for an element, asking getCustomTagWorker
 * first, so that a subclass can take over single tags.
 */
package com.itextpdf.html2pdf.attach.impl;

import com.itextpdf.html2pdf.attach.ITagWorker;
import com.itextpdf.html2pdf.attach.ProcessorContext;
import com.itextpdf.html2pdf.attach.impl.tags.PageMarginBoxWorker;
import com.itextpdf.styledxmlparser.node.IElementNode;

public class DefaultTagWorkerFactory {
    /** The custom worker, else the default one for the tag, else null. */
    public final ITagWorker getTagWorker(IElementNode tag, ProcessorContext context) {
        ITagWorker worker = getCustomTagWorker(tag, context);
        if (worker == null && PageMarginBoxWorker.PAGE_MARGIN_BOX_TAG.equals(tag.name())) {
            worker = new PageMarginBoxWorker(tag, context);
        }
        return worker;
    }

    /** Null here: every tag gets its default worker. */
    public ITagWorker getCustomTagWorker(IElementNode tag, ProcessorContext context) {
        return null;
    }
}
