package gov.pelraro.brca.share

import com.itextpdf.html2pdf.attach.ProcessorContext
import com.itextpdf.html2pdf.attach.impl.tags.PageMarginBoxWorker
import com.itextpdf.styledxmlparser.node.IElementNode

/**
 * The tag worker ShareResultsTagWorkerFactory gives the page margin boxes. A box whose content is
 * an image, `url(...)` (the logo in the footer's @bottom-left box), shows that image scaled to fit
 * the box in proportion: the image becomes the box's background and the box's max-width becomes
 * its width. Boxes with other content keep their declarations.
 */
internal class PageMarginBoxImagesWorker(element: IElementNode, context: ProcessorContext) :
    PageMarginBoxWorker(element, context) {

    override fun processEnd(element: IElementNode, context: ProcessorContext) {
        super.processEnd(element, context)
        val styles = elementResult
        val url = styles["content"]?.trim()?.let { IMAGE_CONTENT.matchEntire(it) }?.groupValues?.get(1) ?: return
        // The base64 data comes wrapped in lines, and an unquoted url() may hold no white space.
        val source = url.trim().removeSurrounding("\"").removeSurrounding("'").filterNot { it.isWhitespace() }
        styles["content"] = "\"\""
        styles.remove("max-width")?.let { styles["width"] = it }
        styles["background-image"] = "url($source)"
        styles["background-size"] = "contain"
        styles["background-repeat"] = "no-repeat"
        styles["background-position"] = "left bottom"
    }

    companion object {
        private val IMAGE_CONTENT = Regex("""url\((.*)\)""", RegexOption.DOT_MATCHES_ALL)
    }
}
