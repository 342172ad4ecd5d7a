/*
 * Gives the HTML-to-PDF converter a custom tag worker for one element name and leaves every other
 * tag to the default factory.
 */
package gov.pelraro.brca.share

import com.itextpdf.html2pdf.attach.ITagWorker
import com.itextpdf.html2pdf.attach.ProcessorContext
import com.itextpdf.html2pdf.attach.impl.DefaultTagWorkerFactory
import com.itextpdf.styledxmlparser.node.IElementNode

internal class ShareResultsTagWorkerFactory: DefaultTagWorkerFactory() {
    override fun getCustomTagWorker(tag: IElementNode, context: ProcessorContext): ITagWorker? {
        return if (tag.name() == "_064ef03_page-margin-box") {
            PageMarginBoxImagesWorker(tag, context)
        } else {
            // Returning null hands the tag back to the default workers.
            null
        }
    }

}
