/*
 * Stand-in for iText's pdfHTML HtmlConverter (iText's licence rules it out for this app). It is a
 * small replacement in stubs/itext, with only the classes and members the app calls, that hands the
 * work to served libraries: jsoup parses the HTML (which need not be XHTML) into a W3C DOM, and
 * openhtmltopdf lays the DOM and its CSS (paged media included) out into a PDF with Apache PDFBox.
 * What it adds itself: the fonts of the ConverterProperties, and the tag workers of its tag worker
 * factory for the page margin boxes of the CSS @page rules (see PageMarginBoxes).
 */
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.attach.ProcessorContext;
import com.itextpdf.html2pdf.attach.impl.DefaultTagWorkerFactory;
import com.itextpdf.io.font.FontProgram;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class HtmlConverter {
    private HtmlConverter() {
    }

    /** Writes the PDF of the HTML into the writer and closes the writer, also on failure. */
    public static void convertToPdf(String html, PdfWriter pdfWriter, ConverterProperties converterProperties)
            throws IOException {
        try (PdfWriter writer = pdfWriter) {
            ConverterProperties properties = converterProperties != null ? converterProperties : new ConverterProperties();
            Document document = Jsoup.parse(html);
            ProcessorContext context = new ProcessorContext(properties);
            DefaultTagWorkerFactory factory = properties.getTagWorkerFactory() != null
                    ? properties.getTagWorkerFactory() : new DefaultTagWorkerFactory();
            for (Element style : document.select("style")) {
                String css = PageMarginBoxes.rewrite(style.data(), factory, context);
                style.empty().appendChild(new DataNode(css));
            }

            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.useFastMode();
            builder.withW3cDocument(new W3CDom().fromJsoup(document), null);
            if (properties.getFontProvider() != null) {
                for (FontProgram font : properties.getFontProvider().getFonts()) {
                    byte[] data = font.getFontData();
                    builder.useFont(() -> new ByteArrayInputStream(data), font.getFamilyName(), font.getWeight(),
                            font.isItalic() ? BaseRendererBuilder.FontStyle.ITALIC : BaseRendererBuilder.FontStyle.NORMAL,
                            true);
                }
            }
            builder.toStream(writer.getOutputStream());
            builder.run();
        }
    }
}
