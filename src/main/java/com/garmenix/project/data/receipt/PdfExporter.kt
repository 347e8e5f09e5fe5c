/*
 * Renders plain text into a PDF file, one text line per PDF line in 10-point Courier on A4 pages,
 * adding a page whenever the cursor falls below the bottom margin. Each page's content stream is
 * closed before the next is opened, and before the document is saved.
 */
package com.garmenix.project.data.receipt

import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

object PdfExporter {
    fun export(text: String, path: String) {
        val doc = PDDocument()
        try {
            var page = PDPage(PDRectangle.A4)
            doc.addPage(page)

            var cs = PDPageContentStream(doc, page)
            try {
                cs.setFont(PDType1Font(Standard14Fonts.FontName.COURIER), 10f)

                val x = 50f
                var y = page.mediaBox.height - 50f

                text.split("\n").forEach { line ->
                    if (y < 50f) {
                        cs.close()
                        page = PDPage(PDRectangle.A4)
                        doc.addPage(page)
                        cs = PDPageContentStream(doc, page)
                        cs.setFont(PDType1Font(Standard14Fonts.FontName.COURIER), 10f)
                        y = page.mediaBox.height - 50f
                    }
                    cs.beginText()
                    cs.newLineAtOffset(x, y)
                    cs.showText(line)
                    cs.endText()
                    y -= 15f
                }
            } finally {
                // Closes whichever stream is current, including a replacement opened in the loop.
                cs.close()
            }

            doc.save(File(path))
        } finally {
            // Runs even when saving fails, so the document is always released.
            doc.close()
        }
    }
}
