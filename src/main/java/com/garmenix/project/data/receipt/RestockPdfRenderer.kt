/*
 * Lays out a restock request as an A4 PDF with PDFBox by moving one y cursor, in PDF points, down
 * the page. render starts at the top edge, and each band helper takes the current y, paints its
 * band and returns the y below it for the next band. The bands run in order: header bar, parties
 * block, item table, then optional notes. Table rows and note lines open a fresh page whenever the
 * next line would enter the footer reserve. drawFooter runs on every new page before its content.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.getOrderedItems
import com.garmenix.project.domain.models.itemsSummary
import com.garmenix.project.domain.models.needByLabel
import com.garmenix.project.domain.models.reference
import com.garmenix.project.domain.models.supplierPhoneLabel
import java.awt.Color
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary
import kotlin.math.min

/**
 * Renders a [RestockRequestDomain] into an A4 PDF using the business's branding and returns the path of the
 * generated temporary file.
 */
object RestockPdfRenderer {

    /**
     * Builds the document in one pass and returns the absolute path of the saved file. The finally
     * block closes the document on every path. A failure while drawing closes the current content
     * stream before rethrowing, and a blank footerUrl leaves pages without footer text or link.
     */
    suspend fun render(
        request: RestockRequestDomain,
        branding: RestockDocumentBranding,
        footerUrl: String = "",
    ): String {
        val doc = PDDocument()
        try {
        val pageWidth = PDRectangle.A4.width
        val pageHeight = PDRectangle.A4.height
        // A4 is about 595 by 842 points, so with the 40pt margin on both sides contentWidth is
        // about 515.
        val contentWidth = pageWidth - MARGIN * 2
        // The shared right edge, 8pt inside the table, that the QUANTITY label, each row quantity
        // and the items summary all right-align to.
        val colQtyRightX = MARGIN + contentWidth - 8f

        // A hex string that Color.decode rejects falls back to the default accent instead of
        // failing the render.
        val accent = parseColor(branding.accentColorHex, PRIMARY_BLUE)
        // The row-header fill keeps a tenth of each channel's distance from white; a channel of 0
        // becomes 255 - 255 * 0.1 = 229.5, truncated to 229.
        val accentSoft = tint(accent, 0.10f)

        val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
        val regular = PDType1Font(Standard14Fonts.FontName.HELVETICA)

        // Logo bytes that PDFBox cannot decode become null, so the header text then starts at the
        // left margin.
        val logoImage: PDImageXObject? =
            branding.logoBytes()?.let { bytes -> runCatching { PDImageXObject.createFromByteArray(doc, bytes, "logo") }.getOrNull() }

        var page = PDPage(PDRectangle.A4)
        doc.addPage(page)
        // cs is reassigned on each page break, so the catch below always closes the stream that is
        // currently open.
        var cs = PDPageContentStream(doc, page)
        try {
        drawFooter(cs, page, pageWidth, footerUrl, regular)

        // The header bar is drawn flush with the top edge, not inside the margin.
        var y = pageHeight

        y = drawHeaderBar(cs, request, branding, pageWidth, y, bold, regular, accent, logoImage)

        y = drawPartiesBlock(cs, request, branding, pageWidth, y, bold, regular)

        y = drawTableHeader(cs, y, contentWidth, colQtyRightX, bold, accentSoft)

        val ordered = request.getOrderedItems()
        for ((idx, line) in ordered.withIndex()) {
            // Start a new page once the next row would run into the footer area.
            if (y - ROW_HEIGHT < MARGIN + FOOTER_RESERVE) {
                // A row is placed only while y - 22 stays at or above MARGIN + FOOTER_RESERVE =
                // 110, i.e. y >= 132. Otherwise the old stream is closed first, and the new page
                // restarts at the top margin with the table header repeated.
                cs.close()
                page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                cs = PDPageContentStream(doc, page)
                drawFooter(cs, page, pageWidth, footerUrl, regular)
                y = pageHeight - MARGIN
                y = drawTableHeader(cs, y, contentWidth, colQtyRightX, bold, accentSoft)
            }
            // Odd indices shade the second, fourth and later rows, and the fill is drawn before
            // the text so the text paints over it.
            if (idx % 2 == 1) {
                fillRect(cs, MARGIN, y - ROW_HEIGHT, contentWidth, ROW_HEIGHT, ROW_SHADE)
            }
            val rowBaseline = y - ROW_HEIGHT + 7f
            drawText(cs, (idx + 1).toString(), MARGIN + 8f, rowBaseline, regular, 9f, MUTED_GRAY)
            // The name is cut to 60 characters and is not measured against the column width.
            drawText(cs, line.productName.take(60), MARGIN + COL_NUMBER_WIDTH + 8f, rowBaseline, regular, 10f, TEXT_DARK)
            drawTextRightAligned(cs, line.quantityLabel(), colQtyRightX, rowBaseline, bold, 10f, TEXT_DARK)
            strokeLine(cs, MARGIN, y - ROW_HEIGHT, MARGIN + contentWidth, y - ROW_HEIGHT, DIVIDER)
            y -= ROW_HEIGHT
        }

        // The summary sits 20pt below the last row's bottom divider.
        y -= 20f
        drawTextRightAligned(cs, request.itemsSummary(), colQtyRightX, y, bold, 10f, TEXT_DARK)

        if (request.notes != null) {
            // Each wrapped note line sits 14pt below the previous one, and pages opened for notes
            // get a footer but no table header.
            y -= 30f
            drawText(cs, "NOTES", MARGIN, y, bold, 8.5f, MUTED_GRAY)
            wrap(request.notes, regular, 9.5f, contentWidth).forEach { wrappedLine ->
                if (y - 14f < MARGIN + FOOTER_RESERVE) {
                    cs.close()
                    page = PDPage(PDRectangle.A4)
                    doc.addPage(page)
                    cs = PDPageContentStream(doc, page)
                    drawFooter(cs, page, pageWidth, footerUrl, regular)
                    y = pageHeight - MARGIN
                }
                y -= 14f
                drawText(cs, wrappedLine, MARGIN, y, regular, 9.5f, TEXT_DARK)
            }
        }

        // Closing here flushes the last page's operators before the document is saved.
        cs.close()
        } catch (e: Exception) {
            // runCatching keeps a failure in close from hiding the original exception.
            runCatching { cs.close() }
            throw e
        }
        // On success the temporary file is not deleted here, and the returned path stays valid
        // after the document is closed.
        val file = File.createTempFile("restock_request_", ".pdf")
        try {
            doc.save(file)
        } catch (e: Exception) {
            // A partially written file is removed before the error propagates.
            file.delete()
            throw e
        }
        return file.absolutePath
        } finally {
            // This also releases the embedded logo image; the saved file on disk does not depend
            // on the open document.
            doc.close()
        }
    }

    private fun drawHeaderBar(
        cs: PDPageContentStream,
        request: RestockRequestDomain,
        branding: RestockDocumentBranding,
        pageWidth: Float,
        top: Float,
        bold: PDFont,
        regular: PDFont,
        accent: Color,
        logoImage: PDImageXObject?,
    ): Float {
        // The bar spans the full page width. With top at about 842, it covers roughly 746 to 842,
        // and the method returns about 722, leaving a 24pt gap before the parties block.
        val barY = top - HEADER_HEIGHT
        fillRect(cs, 0f, barY, pageWidth, HEADER_HEIGHT, accent)

        var textX = MARGIN
        if (logoImage != null) {
            textX = drawLogoTile(cs, logoImage, top)
        }

        // A blank branding name falls back to the request's business name, the same rule
        // drawPartiesBlock uses.
        val businessName = branding.businessName.ifBlank { request.businessName }
        drawText(cs, businessName, textX, top - 34f, bold, 18f, WHITE)

        var lineY = top - 52f
        // At most three contact lines, 13pt apart starting at top - 52, so the third sits at top -
        // 78, inside the 96pt bar.
        branding.getContactLines().take(3).forEach { contact ->
            drawText(cs, contact, textX, lineY, regular, 9f, HEADER_SUBTEXT)
            lineY -= 13f
        }

        // Title, reference and date stack down the right margin, opposite the business name.
        drawTextRightAligned(cs, "RESTOCK REQUEST", pageWidth - MARGIN, top - 30f, bold, 11f, WHITE)
        drawTextRightAligned(cs, request.reference(), pageWidth - MARGIN, top - 47f, regular, 9.5f, HEADER_SUBTEXT)
        drawTextRightAligned(cs, request.requestDate.formatDateForReceipt(), pageWidth - MARGIN, top - 61f, regular, 9f, HEADER_SUBTEXT)

        return barY - 24f
    }

    /** Draws the logo fitted into a padded tile on the header bar and returns the x where text should start. */
    private fun drawLogoTile(cs: PDPageContentStream, image: PDImageXObject, top: Float): Float {
        val barY = top - HEADER_HEIGHT
        // The tile is centred vertically in the bar: (96 - 64) / 2 = 16pt above the bar's bottom
        // edge.
        val tileY = barY + (HEADER_HEIGHT - LOGO_TILE) / 2
        fillRect(cs, MARGIN, tileY, LOGO_TILE, LOGO_TILE, WHITE)

        val inner = LOGO_TILE - LOGO_PADDING * 2
        // The image is scaled to fit a 52pt inner square with its aspect ratio kept. A 200x100
        // image scales by 0.26 to 52x26 and is offset 6pt horizontally and 19pt vertically inside
        // the tile. Images smaller than the square are scaled up.
        val scale = min(inner / image.width, inner / image.height)
        val drawW = image.width * scale
        val drawH = image.height * scale
        cs.drawImage(
            image,
            MARGIN + (LOGO_TILE - drawW) / 2,
            tileY + (LOGO_TILE - drawH) / 2,
            drawW,
            drawH,
        )
        // Header text starts at 40 + 64 + 16 = 120.
        return MARGIN + LOGO_TILE + 16f
    }

    private fun drawPartiesBlock(
        cs: PDPageContentStream,
        request: RestockRequestDomain,
        branding: RestockDocumentBranding,
        pageWidth: Float,
        top: Float,
        bold: PDFont,
        regular: PDFont,
    ): Float {
        // Three columns: TO at the left margin, FROM at the page midpoint, and NEED BY
        // right-aligned; each second line appears only when its label is non-null.
        val midX = pageWidth / 2f

        drawText(cs, "TO", MARGIN, top, bold, 8.5f, MUTED_GRAY)
        // A null supplier name prints the literal fallback "Supplier".
        drawText(cs, request.supplierName ?: "Supplier", MARGIN, top - 15f, bold, 11f, TEXT_DARK)
        request.supplierPhoneLabel()?.let { drawText(cs, it, MARGIN, top - 29f, regular, 9.5f, MUTED_GRAY) }

        drawText(cs, "FROM", midX, top, bold, 8.5f, MUTED_GRAY)
        drawText(cs, branding.businessName.ifBlank { request.businessName }, midX, top - 15f, bold, 11f, TEXT_DARK)
        branding.getPhoneLabel()?.let { drawText(cs, it, midX, top - 29f, regular, 9.5f, MUTED_GRAY) }

        request.needByLabel()?.let { needBy ->
            drawTextRightAligned(cs, "NEED BY", pageWidth - MARGIN, top, bold, 8.5f, MUTED_GRAY)
            drawTextRightAligned(cs, needBy, pageWidth - MARGIN, top - 15f, bold, 11f, TEXT_DARK)
        }
        // The band ends 52pt below its top, below the optional phone lines at top - 29.
        return top - 52f
    }

    private fun drawFooter(
        cs: PDPageContentStream,
        page: PDPage,
        pageWidth: Float,
        footerUrl: String,
        regular: PDFont,
    ) {
        if (footerUrl.isBlank()) return
        val footer = "Generated with Ora · $footerUrl"
        val fontSize = 8f
        // PDFBox font widths are in thousandths of an em, so dividing by 1000 and multiplying by
        // the size gives points; wrap and drawTextRightAligned use the same formula.
        val textWidth = regular.getStringWidth(footer) / 1000f * fontSize
        val startX = (pageWidth - textWidth) / 2f
        // A fixed baseline 24pt above the bottom edge, below the 110pt floor that rows and notes
        // stay above.
        val textY = 24f
        drawText(cs, footer, startX, textY, regular, fontSize, MUTED_GRAY)

        // Clickable link annotation over the footer text.
        val annotation = PDAnnotationLink().apply {
            // The link rectangle extends 2pt below the baseline and is fontSize + 4 tall, so it
            // covers the text with descenders.
            rectangle = PDRectangle(startX, textY - 2f, textWidth, fontSize + 4f)
            // A zero-width border stops viewers from drawing a box around the link.
            borderStyle = PDBorderStyleDictionary().apply { width = 0f }
            action = PDActionURI().apply {
                uri = if (footerUrl.startsWith("http")) footerUrl else "https://$footerUrl"
            }
        }
        page.annotations.add(annotation)
    }

    private fun drawTableHeader(
        cs: PDPageContentStream,
        top: Float,
        contentWidth: Float,
        colQtyRightX: Float,
        bold: PDFont,
        accentSoft: Color,
    ): Float {
        // Returns the header's bottom edge, so the first row starts directly beneath it.
        fillRect(cs, MARGIN, top - TABLE_HEADER_HEIGHT, contentWidth, TABLE_HEADER_HEIGHT, accentSoft)
        val baseline = top - TABLE_HEADER_HEIGHT + 8f
        drawText(cs, "#", MARGIN + 8f, baseline, bold, 8.5f, MUTED_GRAY)
        drawText(cs, "ITEM", MARGIN + COL_NUMBER_WIDTH + 8f, baseline, bold, 8.5f, MUTED_GRAY)
        drawTextRightAligned(cs, "QUANTITY", colQtyRightX, baseline, bold, 8.5f, MUTED_GRAY)
        return top - TABLE_HEADER_HEIGHT
    }

    /** Greedy word wrap preserving explicit newlines in the source text. */
    private fun wrap(text: String, font: PDFont, fontSize: Float, maxWidth: Float): List<String> {
        val result = mutableListOf<String>()
        // lines() splits on \n, \r\n and \r, and an empty source line yields an empty entry, so
        // blank lines in the notes are kept.
        text.lines().forEach { raw ->
            var current = ""
            // Splitting on single spaces turns consecutive spaces into empty words, which survive
            // as extra spaces in the output.
            raw.split(" ").forEach { word ->
                val candidate = if (current.isEmpty()) word else "$current $word"
                val width = font.getStringWidth(candidate) / 1000f * fontSize
                // Because of the isNotEmpty check, a word wider than maxWidth starts a line on its
                // own and is never broken.
                if (width > maxWidth && current.isNotEmpty()) {
                    result.add(current)
                    current = word
                } else {
                    current = candidate
                }
            }
            // The last partial line of each source line is always emitted, even when empty.
            result.add(current)
        }
        return result
    }

    private fun parseColor(hex: String, fallback: Color): Color =
        runCatching { Color.decode(hex.trim()) }.getOrDefault(fallback)

    /**
     * amount 0 gives white and amount 1 returns the original channels.
     */
    private fun tint(color: Color, amount: Float): Color =
        Color(
            (255 - (255 - color.red) * amount).toInt(),
            (255 - (255 - color.green) * amount).toInt(),
            (255 - (255 - color.blue) * amount).toInt(),
        )

    private fun fillRect(cs: PDPageContentStream, x: Float, y: Float, width: Float, height: Float, color: Color) {
        // The fill colour stays set on the stream, so drawText resets its own colour on every
        // call.
        cs.setNonStrokingColor(color)
        cs.addRect(x, y, width, height)
        cs.fill()
    }

    private fun strokeLine(cs: PDPageContentStream, x1: Float, y1: Float, x2: Float, y2: Float, color: Color) {
        cs.setStrokingColor(color)
        cs.setLineWidth(0.5f)
        cs.moveTo(x1, y1)
        cs.lineTo(x2, y2)
        cs.stroke()
    }

    private fun drawText(
        cs: PDPageContentStream,
        text: String,
        x: Float,
        y: Float,
        font: PDFont,
        fontSize: Float,
        color: Color,
    ) {
        cs.setNonStrokingColor(color)
        // Each call opens its own text object, so newLineAtOffset positions from the origin and x,
        // y are absolute page coordinates.
        cs.beginText()
        cs.setFont(font, fontSize)
        cs.newLineAtOffset(x, y)
        cs.showText(text)
        cs.endText()
    }

    private fun drawTextRightAligned(
        cs: PDPageContentStream,
        text: String,
        rightX: Float,
        y: Float,
        font: PDFont,
        fontSize: Float,
        color: Color,
    ) {
        // Subtracting the measured width makes the text end exactly at rightX.
        val width = font.getStringWidth(text) / 1000f * fontSize
        drawText(cs, text, rightX - width, y, font, fontSize, color)
    }

    // ── Palette and layout constants (PDF points) ───────────────────────────

    private val PRIMARY_BLUE = Color(59, 130, 246)
    private val MUTED_GRAY = Color(107, 114, 128)
    private val TEXT_DARK = Color(30, 41, 59)
    private val DIVIDER = Color(229, 231, 235)
    private val ROW_SHADE = Color(248, 250, 252)
    private val HEADER_SUBTEXT = Color(240, 245, 255)
    private val WHITE = Color(255, 255, 255)

    /**
     * MARGIN + FOOTER_RESERVE = 110 is the lowest y that table rows and note lines may reach.
     */
    private const val MARGIN = 40f
    private const val HEADER_HEIGHT = 96f
    private const val LOGO_TILE = 64f
    private const val LOGO_PADDING = 6f
    private const val TABLE_HEADER_HEIGHT = 24f
    private const val ROW_HEIGHT = 22f
    private const val FOOTER_RESERVE = 70f
    private const val COL_NUMBER_WIDTH = 28f
}
