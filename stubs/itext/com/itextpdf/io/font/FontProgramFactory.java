/*
 * Stand-in for iText's FontProgramFactory, part of the small HTML-to-PDF replacement in stubs/itext
 * (see HtmlConverter). Reads a TrueType font, or a WOFF 1.0 file (which it unpacks to the TrueType
 * font it wraps), and its family, weight and style with Apache FontBox.
 */
package com.itextpdf.io.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

public final class FontProgramFactory {
    private static final int WOFF_SIGNATURE = 0x774F4646; // "wOFF"
    private static final int TYPOGRAPHIC_FAMILY_NAME_ID = 16;

    private FontProgramFactory() {
    }

    public static FontProgram createFont(byte[] fontData) throws IOException {
        byte[] sfnt = ByteBuffer.wrap(fontData).getInt(0) == WOFF_SIGNATURE ? unpackWoff(fontData) : fontData;
        TrueTypeFont font = new TTFParser().parse(new RandomAccessReadBuffer(sfnt));
        try {
            NamingTable naming = font.getNaming();
            String family = naming.getName(TYPOGRAPHIC_FAMILY_NAME_ID, 3, 1, 0x409);
            if (family == null) {
                family = naming.getFontFamily();
            }
            OS2WindowsMetricsTable os2 = font.getOS2Windows();
            int weight = os2 != null ? os2.getWeightClass() : 400;
            boolean italic = os2 != null ? (os2.getFsSelection() & 1) != 0 : (font.getHeader().getMacStyle() & 2) != 0;
            return new FontProgram(sfnt, family, weight, italic);
        } finally {
            font.close();
        }
    }

    /**
     * WOFF 1.0: a 44-byte header, then per table (tag, offset, compressed length, original length,
     * checksum), each table zlib-compressed unless its two lengths are equal. Rebuilds the sfnt:
     * offset table, table records, then the tables on 4-byte boundaries.
     */
    private static byte[] unpackWoff(byte[] woff) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(woff);
        int flavor = in.getInt(4);
        int numTables = in.getShort(12) & 0xFFFF;
        int entrySelector = 31 - Integer.numberOfLeadingZeros(Math.max(numTables, 1));
        int searchRange = (1 << entrySelector) * 16;

        byte[][] tables = new byte[numTables][];
        int[] tags = new int[numTables];
        int[] checksums = new int[numTables];
        for (int i = 0; i < numTables; i++) {
            int entry = 44 + i * 20;
            tags[i] = in.getInt(entry);
            int offset = in.getInt(entry + 4);
            int compLength = in.getInt(entry + 8);
            int origLength = in.getInt(entry + 12);
            checksums[i] = in.getInt(entry + 16);
            if (compLength == origLength) {
                tables[i] = new byte[origLength];
                System.arraycopy(woff, offset, tables[i], 0, origLength);
            } else {
                Inflater inflater = new Inflater();
                inflater.setInput(woff, offset, compLength);
                tables[i] = new byte[origLength];
                try {
                    int n = 0;
                    while (n < origLength && !inflater.finished()) {
                        n += inflater.inflate(tables[i], n, origLength - n);
                    }
                } catch (DataFormatException e) {
                    throw new IOException("Bad WOFF table data", e);
                } finally {
                    inflater.end();
                }
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(12 + numTables * 16);
        header.putInt(flavor).putShort((short) numTables).putShort((short) searchRange)
                .putShort((short) entrySelector).putShort((short) (numTables * 16 - searchRange));
        int dataOffset = 12 + numTables * 16;
        for (int i = 0; i < numTables; i++) {
            header.putInt(tags[i]).putInt(checksums[i]).putInt(dataOffset).putInt(tables[i].length);
            dataOffset += (tables[i].length + 3) & ~3;
        }
        out.write(header.array());
        for (byte[] table : tables) {
            out.write(table);
            out.write(new byte[((table.length + 3) & ~3) - table.length]);
        }
        return out.toByteArray();
    }
}
