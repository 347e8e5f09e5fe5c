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
        val page = PDPage(PDRectangle.A4)
        doc.addPage(page)

        val cs = PDPageContentStream(doc, page)
        // Courier is monospaced, so receipt columns stay aligned.
        cs.setFont(PDType1Font(Standard14Fonts.FontName.COURIER), 10f)

        val x = 50f
        // A4 is 841.89 pt tall, so the first line sits at about 791.89.
        var y = page.mediaBox.height - 50f

        text.split("\n").forEach { line ->
            cs.beginText()
            cs.newLineAtOffset(x, y)
            cs.showText(line)
            cs.endText()
            y -= 15f
        }
        // The content stream must be closed before the document is saved.
        cs.close()

        doc.save(File(path))
        doc.close()
    }
}
