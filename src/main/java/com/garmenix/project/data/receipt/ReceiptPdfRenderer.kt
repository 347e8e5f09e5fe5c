/*
 * Renders a receipt as an A4 PDF with PDFBox and returns the path of a temporary file holding it.
 * render moves one vertical cursor, yPosition, down from the top of the page. Each draw helper
 * takes the current top and returns the y just below what it drew, so sections stack in call
 * order. A new page starts before a line-item row or the closing block would enter the bottom
 * FOOTER_ZONE, and each new page gets the footer link again. The string extensions above supply
 * the file name, the footer link target and the invoice label.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.common.utils.toCurrencyString
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.toInvoiceNumber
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

const val ORA_PROMO_LABEL = "Powered by Ora"
const val ORA_PROMO_URL = "https://dash.app.example"

// ---- Shared, platform-pure helpers ----

/** A filesystem-safe slug of the string for use as a filename segment (alnum + `_`). */
fun String.toInvoiceFileSegment(): String {
    // Example: " Mama's Shop! " trims to "Mama's Shop!", each run of other characters becomes one
    // underscore ("Mama_s_Shop_"), edge underscores are dropped to give "Mama_s_Shop", and the
    // result is cut to 40 characters.
    val slug = trim().replace(Regex("[^A-Za-z0-9]+"), "_").trim('_').take(40)
    // A name with no letters or digits, such as "!!!", ends up empty and falls back to "invoice".
    return slug.ifBlank { "invoice" }
}

/** Prefix a bare `host/path` with `https://` so the PDF's link annotation is clickable. */
fun String.toClickableUrl(): String {
    val trimmed = trim()
    return if (trimmed.startsWith("http://", ignoreCase = true) ||
        trimmed.startsWith("https://", ignoreCase = true)
    ) {
        trimmed
    } else {
        "https://$trimmed"
    }
}

/** Human invoice label: "No. " + the invoice number, or null when there is none. */
fun String.toInvoiceLabel(): String? =
    toInvoiceNumber()?.let { "No. $it" }

/**
 * Holds no state: every PDFBox object is created per render call and passed down to the private
 * helpers.
 */
object ReceiptPdfRenderer {

    /**
     * Suspends only for the logo read. The returned temp file is not deleted here. A blank
     * footerUrl suppresses the footer text and its link on every page.
     */
    suspend fun render(
        receipt: ReceiptDomain,
        footerUrl: String = "https://dash.ledgerly.example",
    ): String {
        // The document is closed on every path by the finally block below, whether saving succeeds
        // or throws.
        val document = PDDocument()
        val pageWidth = PDRectangle.A4.width
        val pageHeight = PDRectangle.A4.height
        // PDFBox's A4 is about 595.28 by 841.89 points, so with a 40pt margin on each side the
        // content width is about 515.28.
        val contentWidth = pageWidth - 2 * MARGIN

        // Right edges of the three table columns; quantities, unit prices, and totals
        // are right-aligned beneath their headers.
        val colQtyRightX = MARGIN + contentWidth * 0.62f
        // With that width the QTY column ends near x 359.5, PRICE near 452.2, and TOTAL at the
        // right margin, 555.28.
        val colPriceRightX = MARGIN + contentWidth * 0.80f
        val colTotalRightX = MARGIN + contentWidth

        // Standard 14 Helvetica needs no embedded font file, but showText throws for characters
        // outside its encoding.
        val fontBold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
        val fontRegular = PDType1Font(Standard14Fonts.FontName.HELVETICA)

        // page and contentStream are reassigned at each page break; the finally block closes
        // whichever stream is current.
        var page = PDPage(PDRectangle.A4)
        document.addPage(page)
        var contentStream = PDPageContentStream(document, page)
        try {
        // The footer goes down first, so it sits at the bottom of page one however far the content
        // runs.
        drawFooter(page, contentStream, pageWidth, footerUrl, fontRegular)

        // The cursor starts at the very top edge because the header bar runs edge to edge; later
        // pages restart at pageHeight - MARGIN instead.
        var yPosition = pageHeight

        // ── Logo (Optional) ─────────────────────────────────────────────────
        val logoBytes = receipt.invoiceLogoBytes()
        // A logo that PDFBox can't decode becomes null rather than failing the render, so the
        // header text then starts at MARGIN.
        val logoImage = logoBytes?.let {
            runCatching { PDImageXObject.createFromByteArray(document, it, "logo") }.getOrNull()
        }

        // ── Header bar + BILLED TO block ─────────────────────────────────────
        yPosition = drawHeaderBar(
            contentStream, receipt, pageWidth, yPosition,
            fontBold, fontRegular, logoImage
        )
        // The header bar returns topY - 104 (the 84pt bar plus a 20pt gap), and the billed-to
        // block takes another 28pt.
        yPosition = drawBilledToBlock(
            contentStream, receipt, yPosition, fontBold, fontRegular
        )

        // ── Line items table ─────────────────────────────────────────────────
        yPosition = drawTableHeader(
            contentStream, yPosition, contentWidth,
            colQtyRightX, colPriceRightX, colTotalRightX, fontBold,
        )

        // yPosition is the current row's top edge; each row is drawn 20pt downwards from it.
        receipt.items.forEachIndexed { index, item ->
            if (yPosition - BASE_ROW_HEIGHT < FOOTER_ZONE) {
                // The break happens before drawing when the row's bottom would fall below 170pt:
                // at y = 185 the bottom would be 165, so the row moves to a new page. The old
                // stream is closed before the new page opens its own.
                contentStream.close()
                page = PDPage(PDRectangle.A4)
                document.addPage(page)
                contentStream = PDPageContentStream(document, page)
                drawFooter(page, contentStream, pageWidth, footerUrl, fontRegular)
                // Continuation pages skip the header bar and billed-to block; only the column
                // header is redrawn, below the top margin.
                yPosition = pageHeight - MARGIN
                yPosition = drawTableHeader(
                    contentStream, yPosition, contentWidth,
                    colQtyRightX, colPriceRightX, colTotalRightX, fontBold,
                )
            }

            // Odd rows (second, fourth, …) get a light fill, drawn before their text so the text
            // stays on top.
            if (index % 2 == 1) {
                fillRect(
                    contentStream, MARGIN, yPosition - BASE_ROW_HEIGHT,
                    contentWidth, BASE_ROW_HEIGHT, ROW_SHADE,
                )
            }
            // The baseline sits 6pt above the row's bottom edge.
            val textY = yPosition - BASE_ROW_HEIGHT + TEXT_VERTICAL_PADDING
            // Names are cut to 28 characters to keep them left of the QTY column; there is no
            // wrapping.
            drawText(
                contentStream, item.name.take(28), MARGIN + TEXT_HORIZONTAL_PADDING, textY,
                fontRegular, ROW_FONT_SIZE, INK,
            )
            drawTextRightAligned(
                contentStream, ProductUnits.quantityWithUnit(item.qty, item.unit), colQtyRightX, textY,
                fontRegular, ROW_FONT_SIZE, MUTED,
            )
            // Hiding prices leaves the PRICE header in place with empty cells; the row total still
            // prints.
            if (receipt.showItemPrices) {
                drawTextRightAligned(
                    contentStream, item.price.toCurrencyString(), colPriceRightX, textY,
                    fontRegular, ROW_FONT_SIZE, MUTED,
                )
            }
            drawTextRightAligned(
                contentStream, item.total.toCurrencyString(), colTotalRightX, textY,
                fontBold, ROW_FONT_SIZE, INK,
            )

            strokeLine(
                contentStream, MARGIN, yPosition - BASE_ROW_HEIGHT,
                MARGIN + contentWidth, yPosition - BASE_ROW_HEIGHT, DIVIDER,
            )
            yPosition -= BASE_ROW_HEIGHT
        }
        // 16pt gap after the table. If the whole closing block (totals, payment strip, served-by
        // and footer lines) won't fit above FOOTER_ZONE, it moves as one unit to a new page and is
        // never split.
        yPosition -= 16f
        // closingBlockHeight must match the step sizes used by the drawing code below, or this
        // check misjudges the space.
        if (yPosition - closingBlockHeight(receipt) < FOOTER_ZONE) {
            contentStream.close()
            page = PDPage(PDRectangle.A4)
            document.addPage(page)
            contentStream = PDPageContentStream(document, page)
            drawFooter(page, contentStream, pageWidth, footerUrl, fontRegular)
            // This page gets no table header, since only closing lines follow.
            yPosition = pageHeight - MARGIN
        }

        // ── Totals block (right-aligned) ─────────────────────────────────────
        yPosition = drawTotalsBlock(
            contentStream, receipt, contentWidth, colTotalRightX,
            yPosition, fontBold, fontRegular,
        )

        // ── Payment reference + settlement status ────────────────────────────
        yPosition = drawPaymentReferenceStrip(
            contentStream, receipt, contentWidth, colTotalRightX,
            yPosition, fontBold, fontRegular,
        )

        // ── Served by / date / footer line / thank you ───────────────────────
        yPosition -= 8f
        // The served-by line takes 13pt.
        if (receipt.showServedBy) {
            drawText(contentStream, "Served by: ${receipt.servedBy}", MARGIN, yPosition, fontRegular, 9f, MUTED)
            yPosition -= 13f
        }
        // The date is drawn only when showDate is set and leaves yPosition unchanged, which
        // closingBlockHeight also assumes by not counting it.
        receipt.timestamp.takeIf { receipt.showDate }?.let {
            drawText(
                contentStream, "Date: ${it.formatDateForReceipt()}",
                MARGIN, yPosition, fontRegular, 9f, MUTED
            )
        }
        
        // footerNote and the thank-you line both depend on showFooter; their 20pt and 26pt steps
        // make up the 46pt counted in closingBlockHeight.
        receipt.footerNote.takeIf { receipt.showFooter }?.let {
            yPosition -= 20f
            drawText(contentStream, it, MARGIN, yPosition, fontRegular, 9f, MUTED)
        }

        if (receipt.showFooter) {
            yPosition -= 26f
            drawTextCentered(
                contentStream, "THANK YOU & WELCOME AGAIN!", pageWidth / 2f, yPosition,
                fontBold, 11f, INK,
            )
        }

        // The stream is closed before document.save so its drawing is written into the page.
        contentStream.close()

        // The temp file name is "invoice_" plus the business-name slug, then a random part from
        // createTempFile, then ".pdf".
        val file = File.createTempFile("invoice_${receipt.businessName.toInvoiceFileSegment()}_", ".pdf")
        document.save(file)
        return file.absolutePath
        } finally {
            // Closes the current stream again in case an exception skipped the close above;
            // runCatching absorbs any error from a second close so document.close still runs.
            runCatching { contentStream.close() }
            document.close()
        }
    }

    /**
     * Paints a full-width bar in the receipt's accent colour, from topY down 84pt. The left column
     * holds the business name (topY-30), address (topY-48) and contact line (topY-64). The right
     * column holds INVOICE, the optional invoice label and the date. Returns 20pt below the bar.
     */
    private fun drawHeaderBar(
        contentStream: PDPageContentStream, receipt: ReceiptDomain, pageWidth: Float,
        topY: Float, fontBold: PDFont, fontRegular: PDFont, logoImage: PDImageXObject?,
    ): Float {
        // fillRect draws from its bottom-left corner, so y is topY - 84.
        fillRect(contentStream, 0f, topY - HEADER_BAR_HEIGHT, pageWidth, HEADER_BAR_HEIGHT,
            parseColor(receipt.accentColorHex, PRIMARY_BLUE))
        // With a logo, text starts at 114 (40 margin + 60 tile + 14 gap); without one, at the
        // margin.
        val textX = if (logoImage != null) {
            drawLogoTile(contentStream, logoImage, topY)
        } else {
            MARGIN
        }

        drawText(contentStream, receipt.businessName, textX, topY - 30f, fontBold, 18f, WHITE)

        if (receipt.showBusinessAddress && receipt.address.isNotBlank()) {
            drawText(
                contentStream, receipt.address, textX, topY - HEADER_BAR_HEIGHT + 36f,
                fontRegular, 10f, HEADER_SUBTEXT,
            )
        }

        // Phone and KRA PIN each appear only when their toggle is on and the value isn't blank. If
        // both survive they share one line with a dot separator, and if neither does the line is
        // skipped.
        val contactLines = listOfNotNull(
            receipt.phone.takeIf { receipt.showPhone && it.isNotBlank() }?.let { "Tel: $it" },
            receipt.kraPin?.takeIf { receipt.showKraPin && it.isNotBlank() }?.let { "KRA PIN: $it" },
        )
        if (contactLines.isNotEmpty()) {
            drawText(
                contentStream, contactLines.joinToString("   ·   "), textX, topY - HEADER_BAR_HEIGHT + 20f,
                fontRegular, 9f, HEADER_SUBTEXT,
            )
        }

        drawTextRightAligned(
            contentStream, "INVOICE", pageWidth - MARGIN, topY - 22f,
            fontBold, 11f, WHITE,
        )
        // With no invoice label the date takes its slot at topY - 38; otherwise the date sits 16pt
        // lower.
        var infoY = topY - 38f
        receipt.orderId.toInvoiceLabel()?.let {
            drawTextRightAligned(
                contentStream, it, pageWidth - MARGIN, infoY,
                fontRegular, 9f, HEADER_SUBTEXT,
            )
            infoY -= 16f
        }
        drawTextRightAligned(
            contentStream, receipt.timestamp.formatDateForReceipt(), pageWidth - MARGIN, infoY,
            fontRegular, 9f, HEADER_SUBTEXT,
        )

        return topY - HEADER_BAR_HEIGHT - 20f
    }

    /**
     * Draws a 60pt white square, vertically centred in the bar, and fits the logo inside a 48pt
     * box while keeping its aspect ratio. Returns the x where header text should start.
     */
    private fun drawLogoTile(
        contentStream: PDPageContentStream, logoImage: PDImageXObject, topY: Float,
    ): Float {
        val tileSize = 60f
        // topY - 84 + 12 leaves 12pt of bar above and below the tile.
        val tileY = topY - HEADER_BAR_HEIGHT + (HEADER_BAR_HEIGHT - tileSize) / 2f
        fillRect(
            contentStream, MARGIN, tileY,
            tileSize, tileSize, WHITE,
        )
        val logoSize = 48f
        // Example: a 200x100 image gives scale min(0.24, 0.48) = 0.24 and is drawn 48x24, offset
        // 6pt horizontally and 18pt vertically inside the tile. Smaller images are scaled up to
        // the 48pt box.
        val scale = minOf(
            logoSize / logoImage.width,
            logoSize / logoImage.height,
        )
        val drawWidth = logoImage.width * scale
        val drawHeight = logoImage.height * scale
        contentStream.drawImage(
            logoImage,
            MARGIN + (tileSize - drawWidth) / 2f,
            tileY + (tileSize - drawHeight) / 2f,
            drawWidth,
            drawHeight,
        )
        return MARGIN + tileSize + 14f
    }

    /**
     * Draws a BILLED TO caption and the customer name 14pt below it; a null or blank name prints
     * as Walk-in customer. Returns 14pt under the name.
     */
    private fun drawBilledToBlock(
        contentStream: PDPageContentStream, receipt: ReceiptDomain, topY: Float,
        fontBold: PDFont, fontRegular: PDFont,
    ): Float {
        var y = topY
        drawText(contentStream, "BILLED TO", MARGIN, y, fontBold, 8f, MUTED)
        y -= 14f
        drawText(
            contentStream, receipt.customerName?.ifBlank { null } ?: "Walk-in customer",
            MARGIN, y, fontRegular, 10.5f, INK,
        )
        return y - 14f
    }

    /**
     * Draws a shaded 22pt band. ITEM is left-aligned after 4pt padding; the other labels are
     * right-aligned to the same column edges the rows use. Returns the band's bottom edge, where
     * the first row starts.
     */
    private fun drawTableHeader(
        contentStream: PDPageContentStream, topY: Float, contentWidth: Float,
        colQtyRightX: Float, colPriceRightX: Float, colTotalRightX: Float, fontBold: PDFont,
    ): Float {
        fillRect(contentStream, MARGIN, topY - HEADER_ROW_HEIGHT, contentWidth, HEADER_ROW_HEIGHT,
            TABLE_HEADER_BG)
        val textY = topY - HEADER_ROW_HEIGHT + 7f
        drawText(contentStream, "ITEM", MARGIN + TEXT_HORIZONTAL_PADDING, textY, fontBold, 8.5f, MUTED)
        drawTextRightAligned(contentStream, "QTY", colQtyRightX, textY, fontBold, 8.5f, MUTED)
        drawTextRightAligned(contentStream, "PRICE", colPriceRightX, textY, fontBold, 8.5f, MUTED)
        drawTextRightAligned(contentStream, "TOTAL", colTotalRightX, textY, fontBold, 8.5f, MUTED)
        return topY - HEADER_ROW_HEIGHT
    }

    private fun drawTotalsBlock(
        contentStream: PDPageContentStream, receipt: ReceiptDomain, contentWidth: Float,
        colTotalRightX: Float, topY: Float, fontBold: PDFont, fontRegular: PDFont,
    ): Float {
        var y = topY
        if (receipt.showSubtotal) {
            drawTextRightAligned(
                contentStream, "Subtotal: ${receipt.subtotal.toCurrencyString()}", colTotalRightX, y,
                fontRegular, 9.5f, MUTED,
            )
            y -= 14f
        }

        // A discount prints only when above zero, with a minus sign before the formatted amount.
        if (receipt.showDiscount && receipt.discount > 0.0) {
            drawTextRightAligned(
                contentStream, "Discount: -${receipt.discount.toCurrencyString()}", colTotalRightX, y,
                fontRegular, 9.5f, MUTED,
            )
            y -= 14f
        }

        if (receipt.showTax) {
            drawTextRightAligned(
                contentStream, "Tax: ${receipt.tax.toCurrencyString()}", colTotalRightX, y,
                fontRegular, 9.5f, MUTED,
            )
            y -= 14f
        }

        y -= 6f
        strokeLine(contentStream, MARGIN, y, MARGIN + contentWidth, y, DIVIDER)
        y -= 20f
        drawTextRightAligned(
            contentStream, "TOTAL: ${receipt.total.toCurrencyString()} ${receipt.currency}", colTotalRightX,
            y, fontBold, 13f, INK,
        )
        y -= 16f
        // The paid and change lines come as a pair (28pt), and only when something was paid.
        if (receipt.showPaymentDetails && receipt.amountPaid > 0.0) {
            drawTextRightAligned(
                contentStream, "Paid: ${receipt.amountPaid.toCurrencyString()} ${receipt.currency}",
                colTotalRightX, y, fontRegular, 9.5f, MUTED,
            )
            y -= 14f
            drawTextRightAligned(
                contentStream, "Change: ${receipt.change.toCurrencyString()} ${receipt.currency}",
                colTotalRightX, y, fontRegular, 9.5f, MUTED,
            )
            y -= 14f
        }
        if (receipt.showPaymentDetails) {
            // The payment mode appears here and again as PAID VIA in the strip; closingBlockHeight
            // counts both.
            receipt.paymentMode?.let {
                drawTextRightAligned(
                    contentStream, "Payment: $it", colTotalRightX, y, fontRegular, 9.5f, MUTED,
                )
                y -= 14f
            }
        }
        return y
    }

    private fun drawPaymentReferenceStrip(
        contentStream: PDPageContentStream, receipt: ReceiptDomain, contentWidth: Float,
        colTotalRightX: Float, topY: Float, fontBold: PDFont, fontRegular: PDFont,
    ): Float {
        // Returns topY untouched unless payment details are shown and there is a mode or a
        // reference.
        if (!receipt.showPaymentDetails) return topY
        if (receipt.paymentReference == null && receipt.paymentMode == null) return topY
        
        // The divider sits 2pt above the incoming cursor (topY - 6 + 8), and text starts 14pt
        // below topY.
        var y = topY - 6f
        strokeLine(contentStream, MARGIN, y + 8f, MARGIN + contentWidth, y + 8f, DIVIDER)
        y -= 8f

        receipt.paymentMode?.let { mode ->
            drawTextRightAligned(
                contentStream, "PAID VIA $mode", colTotalRightX, y,
                fontBold, 9.5f, INK,
            )
            y -= 14f
        }
        receipt.paymentReference?.let { ref ->
            drawTextRightAligned(
                contentStream, "Ref: $ref", colTotalRightX, y,
                fontRegular, 9f, MUTED,
            )
            y -= 14f
        }
        
        // Compares raw amounts: a total of 500.0 with 500.0 paid prints the settled line, while
        // 499.99 paid does not. The line also prints when both amounts are zero.
        if (receipt.amountPaid >= receipt.total) {
            drawTextRightAligned(
                contentStream, "SETTLED IN FULL", colTotalRightX, y,
                fontBold, 9.5f, GOLD_ACCENT,
            )
            y -= 14f
        }
        
        // storeCreditLine is drawn exactly as given, with no formatting.
        receipt.storeCreditLine?.let {
            drawTextRightAligned(contentStream, it, colTotalRightX, y, fontBold, 9.5f, INK)
            y -= 14f
        }
        return y
    }

    /** Vertical space taken by the totals, payment strip and closing lines, following their steps. */
    private fun closingBlockHeight(receipt: ReceiptDomain): Float {
        // The fixed part is the 6pt gap, 20pt to TOTAL and 16pt after it from drawTotalsBlock,
        // plus the 8pt before served-by in render. Example: subtotal and tax shown, paid with a
        // mode, no reference, fully settled, footer on: 50 + 28 + 28 + 14 + (14+14+14) + 46 = 208.
        var h = 6f + 20f + 16f + 8f
        if (receipt.showSubtotal) h += 14f
        if (receipt.showDiscount && receipt.discount > 0.0) h += 14f
        if (receipt.showTax) h += 14f
        if (receipt.showPaymentDetails) {
            if (receipt.amountPaid > 0.0) h += 28f
            if (receipt.paymentMode != null) h += 14f
            // Mirrors drawPaymentReferenceStrip: 14pt for its gap and divider, then 14pt for each
            // line it draws.
            if (receipt.paymentReference != null || receipt.paymentMode != null) {
                h += 14f
                if (receipt.paymentMode != null) h += 14f
                if (receipt.paymentReference != null) h += 14f
                if (receipt.amountPaid >= receipt.total) h += 14f
                if (receipt.storeCreditLine != null) h += 14f
            }
        }
        if (receipt.showServedBy) h += 13f
        if (receipt.showFooter) h += 20f + 26f
        return h
    }

    /**
     * Color.decode accepts forms such as #RRGGBB; a blank or unparsable string throws and falls
     * back to the given colour.
     */
    private fun parseColor(hex: String, fallback: Color): Color =
        runCatching { Color.decode(hex.trim()) }.getOrElse { fallback }

    // ── Footer ─────────────────────────────────────────────────────────────

    private fun drawFooter(
        page: PDPage, contentStream: PDPageContentStream, pageWidth: Float,
        footerUrl: String, fontRegular: PDFont,
    ) {
        // A blank URL means no footer text and no link annotation on this page.
        if (footerUrl.isBlank()) return

        val label = "Powered by Ledgerly · $footerUrl"
        val fontSize = 8f
        // Standard font widths are in thousandths of the font size, hence the /1000 * size: a
        // 500-unit string at 8pt is 4pt wide.
        val labelWidth = fontRegular.getStringWidth(label) / 1000f * fontSize
        val labelX = (pageWidth - labelWidth) / 2f
        // The baseline is 24pt above the page bottom, inside the 170pt band the content leaves
        // free.
        val labelBaseline = 24f

        drawText(contentStream, label, labelX, labelBaseline, fontRegular, fontSize, MUTED)

        val linkAnnotation = PDAnnotationLink().apply {
            // The clickable rectangle covers the label from 2pt under the baseline to 2pt above
            // the font size.
            rectangle = PDRectangle(labelX, labelBaseline - 2f, labelWidth, fontSize + 4f)
            action = PDActionURI().apply { uri = footerUrl.toClickableUrl() }
            // A zero border width keeps viewers from drawing a box around the link.
            borderStyle = PDBorderStyleDictionary().apply { width = 0f }
        }
        // Annotations belong to the page, not the content stream, so each page needs its own.
        page.annotations.add(linkAnnotation)
    }

    // ── PDFBox drawing primitives ───────────────────────────────────────────

    private fun fillRect(
        contentStream: PDPageContentStream, x: Float, y: Float,
        width: Float, height: Float, color: Color,
    ) {
        // The fill colour also colours any later text, so drawText sets its own colour on each
        // call.
        contentStream.setNonStrokingColor(color)
        contentStream.addRect(x, y, width, height)
        contentStream.fill()
    }

    private fun strokeLine(
        contentStream: PDPageContentStream, x1: Float, y1: Float,
        x2: Float, y2: Float, color: Color,
    ) {
        contentStream.setStrokingColor(color)
        // Every stroked line is 0.5pt thick.
        contentStream.setLineWidth(0.5f)
        contentStream.moveTo(x1, y1)
        contentStream.lineTo(x2, y2)
        contentStream.stroke()
    }

    private fun drawText(
        contentStream: PDPageContentStream, text: String, x: Float, y: Float,
        font: PDFont, fontSize: Float, color: Color,
    ) {
        contentStream.setNonStrokingColor(color)
        contentStream.beginText()
        contentStream.setFont(font, fontSize)
        // beginText resets the text position, so x and y here are absolute page coordinates.
        contentStream.newLineAtOffset(x, y)
        contentStream.showText(text)
        contentStream.endText()
    }

    private fun drawTextRightAligned(
        contentStream: PDPageContentStream, text: String, rightX: Float, y: Float,
        font: PDFont, fontSize: Float, color: Color,
    ) {
        // The width is measured in the given font and size, so the text's right edge lands on
        // rightX.
        val width = font.getStringWidth(text) / 1000f * fontSize
        drawText(contentStream, text, rightX - width, y, font, fontSize, color)
    }

    private fun drawTextCentered(
        contentStream: PDPageContentStream, text: String, centerX: Float, y: Float,
        font: PDFont, fontSize: Float, color: Color,
    ) {
        val width = font.getStringWidth(text) / 1000f * fontSize
        drawText(contentStream, text, centerX - width / 2f, y, font, fontSize, color)
    }

    // ── Layout constants (PDF points) ───────────────────────────────────────

    private const val MARGIN = 40f
    private const val HEADER_BAR_HEIGHT = 84f

    private const val HEADER_ROW_HEIGHT = 22f
    /**
     * Row height is used both for drawing rows and for the page-break check.
     */
    private const val BASE_ROW_HEIGHT = 20f
    private const val TEXT_HORIZONTAL_PADDING = 4f
    private const val TEXT_VERTICAL_PADDING = 6f
    private const val ROW_FONT_SIZE = 9.5f
    /**
     * Content stops 170pt above the page bottom; rows and the closing block that would cross this
     * line go to a new page.
     */
    private const val FOOTER_ZONE = 170f
}
