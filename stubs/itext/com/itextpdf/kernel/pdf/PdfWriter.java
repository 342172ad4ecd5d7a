/*
 * Stand-in for iText's PdfWriter, part of the small HTML-to-PDF replacement in stubs/itext (see
 * HtmlConverter). It only names where the PDF goes; HtmlConverter writes the document into it and
 * closes it.
 */
package com.itextpdf.kernel.pdf;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter implements Closeable {
    private final OutputStream outputStream;

    /** Opens the file for writing at once, replacing what it held. */
    public PdfWriter(File file) throws FileNotFoundException {
        this.outputStream = new FileOutputStream(file);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }
}
