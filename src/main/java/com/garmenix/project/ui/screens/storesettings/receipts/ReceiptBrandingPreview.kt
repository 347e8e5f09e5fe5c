/*
 * Shows a switchable preview of receipt branding, where a segmented control picks receipt or
 * invoice and, for receipts, a paper width of 58 or 80 mm. The receipt path builds a sample
 * ReceiptDomain from the branding and business details, turns it into text lines with
 * ThermalReceiptLayout, and draws them in monospace on a white strip with a greyscale logo and a
 * zigzag bottom edge. The invoice path draws the same sample items under a header band in the
 * branding's accent colour. The chosen kind and width are local Compose state, and the logo is
 * passed on only when the branding enables it for that document kind.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toCurrencyString
import com.garmenix.project.data.receipt.ThermalAlign
import com.garmenix.project.data.receipt.ThermalReceiptLayout
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.ReceiptItem
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.domain.utils.isHexColor
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Preview of how the branding will look on a thermal receipt (58 or 80 mm paper)
 * and on an invoice, using a fixed sample sale.
 */

private val sampleLines = listOf(
    SampleLine("Cement 50kg", 2.0, 1500.0, "bag"),
    SampleLine("Nails 3 inch", 2.5, 450.0, "kg"),
    SampleLine("Binding wire", 3.0, 300.0, "m"),
)

/**
 * A saturation of 0 strips all colour from the logo, matching the note under the preview that
 * printed receipts show it in black and white.
 */
private val blackAndWhite: ColorFilter =
    ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })

@Composable
fun ReceiptBrandingPreview(
    branding: ReceiptBrandingDomain,
    logo: ImageBitmap?,
    business: ReceiptPreviewBusiness,
    colors: OraSemanticColors,
    modifier: Modifier = Modifier,
) {
    // Both choices live in this composable's remembered state, starting at the receipt view on 58
    // mm paper.
    var kind by remember { mutableStateOf(PreviewKind.RECEIPT) }
    var paperWidthMm by remember { mutableStateOf(58) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Buttons follow enum declaration order, and passing the index and entry count lets
            // itemShape round only the outer corners of the first and last buttons.
            PreviewKind.entries.forEachIndexed { i, k ->
                SegmentedButton(
                    selected = kind == k,
                    onClick = { kind = k },
                    shape = SegmentedButtonDefaults.itemShape(index = i, count = PreviewKind.entries.size),
                ) {
                    Text(k.label, fontSize = 13.sp)
                }
            }
        }
        // The paper width row appears only for receipts, but paperWidthMm is kept while the
        // invoice is showing, so switching back restores the last width.
        if (kind == PreviewKind.RECEIPT) {
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // These millimetre values go unchanged into ThermalReceiptLayout, which derives
                // the line width in characters from them.
                listOf(58, 80).forEachIndexed { i, mm ->
                    SegmentedButton(
                        selected = paperWidthMm == mm,
                        onClick = { paperWidthMm = mm },
                        shape = SegmentedButtonDefaults.itemShape(index = i, count = 2),
                    ) {
                        Text("$mm mm paper", fontSize = 12.sp)
                    }
                }
            }
        }
        // weight with fill = false lets the preview take up to the remaining height and no more
        // than its content, scrolling inside when the content is taller.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(colors.tile)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 18.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            when (kind) {
                // The logo is forwarded only when logoOnReceipts is set, and a null logo makes the
                // receipt skip the image and its spacer.
                PreviewKind.RECEIPT -> ThermalReceiptPreview(
                    branding,
                    if (branding.logoOnReceipts) logo else null,
                    business,
                    paperWidthMm,
                )
                // Invoices use their own flag, logoOnInvoices, so a logo can appear on one kind
                // and not the other.
                PreviewKind.INVOICE -> InvoicePreview(
                    branding,
                    if (branding.logoOnInvoices) logo else null,
                    business,
                )
            }
        }
        Text(
            "Sample sale. Printed receipts show the logo in black and white.",
            color = colors.muted,
            fontSize = 12.sp,
        )
    }
}

/** A thermal receipt on a paper strip with a torn bottom edge. */
@Composable
private fun ThermalReceiptPreview(
    branding: ReceiptBrandingDomain,
    logo: ImageBitmap?,
    business: ReceiptPreviewBusiness,
    paperWidthMm: Int,
) {
    val ink = Color(0xFF111111)
    val lines = remember(branding, business, paperWidthMm) {
        // The layout is recomputed only when branding, business or paper width change. The
        // sample's fixed totals agree with its lines, since 1500 + 450 + 300 = 2250 and paying
        // 2500 leaves 250 change.
        ThermalReceiptLayout.lines(sampleReceipt(branding, business), paperWidthMm)
    }
    // The character count per line drives both the strip width chosen below and the width of the
    // font probe.
    val chars = ThermalReceiptLayout.columns(paperWidthMm)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current

    // BoxWithConstraints supplies maxWidth, so the strip is never drawn wider than the space it is
    // given.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), contentAlignment = Alignment.TopCenter) {
        // A layout of 48 or more columns gets the wider 380 dp strip and anything narrower gets
        // 280 dp, each capped at the available width.
        val paperWidth = minOf(maxWidth, if (chars >= 48) 380.dp else 280.dp)
        // Scale the font so that a full line of characters fits the paper width.
        val fontSize = remember(paperWidth, chars) {
            val mono = FontFamily.Monospace
            val probe = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = mono, letterSpacing = 0.sp)
            // The probe measures a full line of zeros at 10 sp. Monospace glyphs all share one
            // advance, so this width scales linearly with the font size.
            val probeWidth = measurer.measure("0".repeat(chars), probe, softWrap = false, maxLines = 1).size.width.toFloat()
            // The 30 dp subtracted covers the 14 dp side paddings of the paper column plus a
            // little slack.
            val usableWidth = with(density) { (paperWidth - 30.dp).toPx() }
            (10f * usableWidth / probeWidth).coerceAtMost(12f).sp
        }

        Column(modifier = Modifier.width(paperWidth)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(2.dp)
                    .background(Color.White)
                    .padding(start = 14.dp, top = 18.dp, end = 14.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The logo is 30% of the strip's width and its height follows from the bitmap's
                // own aspect ratio.
                if (logo != null) {
                    Image(
                        bitmap = logo,
                        contentDescription = "Logo as printed",
                        modifier = Modifier
                            .width(paperWidth * 0.30f)
                            .aspectRatio(logo.width.toFloat() / logo.height),
                        colorFilter = blackAndWhite,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                lines.forEach { line ->
                    Text(
                        text = line.text,
                        modifier = if (line.tall) {
                            // graphicsLayer stretches only the drawing, around the centre, and
                            // leaves the measured height unchanged, so the 4 dp vertical padding
                            // gives the enlarged glyphs room instead of letting them overlap
                            // neighbouring lines.
                            Modifier.fillMaxWidth().padding(vertical = 4.dp).graphicsLayer { scaleY = 1.6f }
                        } else {
                            Modifier.fillMaxWidth()
                        },
                        color = ink,
                        fontSize = fontSize,
                        fontWeight = if (line.bold) FontWeight.Bold else FontWeight.Normal,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.sp,
                        textAlign = if (line.align == ThermalAlign.CENTER) TextAlign.Center else TextAlign.Start,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
            // Torn bottom edge.
            Canvas(modifier = Modifier.fillMaxWidth().height(10.dp)) {
                // The bottom edge is split into 18 equal teeth regardless of width.
                val teeth = 18
                val toothWidth = size.width / teeth
                val tear = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width, 0f)
                    for (i in teeth downTo 1) {
                        // Walking right to left, each tooth drops to the bottom at its centre and
                        // rises to its left edge. With a width of 180 px each tooth is 10 px, so
                        // the first steps are (175, h) then (170, 0), ending back at (0, 0).
                        lineTo(i * toothWidth - toothWidth / 2, size.height)
                        lineTo((i - 1) * toothWidth.toFloat(), 0f)
                    }
                    close()
                }
                // The teeth are filled white like the paper above, so the strip appears to end in
                // points.
                drawPath(tear, Color.White)
            }
        }
    }
}

/**
 * The third value of each sample line is the line total, so the price is derived. For example 1500
 * / 2 = 750 and 450 / 2.5 = 180.
 */
private fun sampleReceipt(branding: ReceiptBrandingDomain, business: ReceiptPreviewBusiness) = ReceiptDomain(
    orderId = "REGC3C2364F",
    businessName = business.name,
    address = business.address,
    phone = business.phone,
    items = sampleLines.map {
        ReceiptItem(
            name = it.name,
            qty = it.qty,
            price = it.total / it.qty,
            total = it.total,
            unit = it.unit,
        )
    },
    subtotal = 2250.0,
    discount = 0.0,
    tax = 0.0,
    total = 2250.0,
    currency = "Ksh",
    amountPaid = 2500.0,
    change = 250.0,
    paymentMode = "Cash",
    servedBy = business.servedBy,
    footerNote = branding.footerNote.ifBlank { null },
)

@Composable
private fun InvoicePreview(
    branding: ReceiptBrandingDomain,
    logo: ImageBitmap?,
    business: ReceiptPreviewBusiness,
) {
    // When the branding's hex string is not accepted by hexToColor, a fixed default accent is used
    // instead.
    val accent = hexToColor(branding.accentColorHex) ?: Color(0xFF3B82F6)
    Column(
        modifier = Modifier
            .widthIn(max = 360.dp)
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .shadow(4.dp)
            .background(Color.White),
    ) {
        // Colour header band.
        Row(
            modifier = Modifier.fillMaxWidth().background(accent).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (logo != null) {
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    // The logo has a fixed 36 dp size inside a 44 dp white tile and takes no
                    // colour filter, so invoices show it in full colour.
                    Image(bitmap = logo, contentDescription = "Logo on invoice", modifier = Modifier.size(36.dp))
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(business.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The name always appears, while a blank address line is left out.
                if (business.address.isNotBlank()) {
                    Text(business.address, color = Color.White.copy(alpha = 0.85f), fontSize = 10.sp)
                }
            }
            Text("INVOICE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("BILLED TO", color = Color(0xFF6B7280), fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text("Walk-in customer", color = Color(0xFF1E293B), fontSize = 11.sp)
            Spacer(Modifier.height(6.dp))
            sampleLines.forEach { line ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text(line.name, modifier = Modifier.weight(1f), color = Color(0xFF1E293B), fontSize = 11.sp)
                    // The quantity and amount columns have fixed widths and the name takes the
                    // remaining width, so numbers stay aligned even when a name wraps.
                    Text(line.qty.formatQuantity(), modifier = Modifier.width(28.dp), color = Color(0xFF1E293B), fontSize = 11.sp, textAlign = TextAlign.End)
                    Text(money(line.total), modifier = Modifier.width(72.dp), color = Color(0xFF1E293B), fontSize = 11.sp, textAlign = TextAlign.End)
                }
            }
            Spacer(Modifier.height(6.dp))
            // The grand total is fixed text rather than a sum of the lines shown above, and it
            // matches 1500 + 450 + 300.
            Text(
                "TOTAL: 2,250.00 KES",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF1E293B),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
            // Same blank rule as the receipt, where sampleReceipt turns a blank footer into null.
            if (branding.footerNote.isNotBlank()) {
                Text(
                    branding.footerNote,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = Color(0xFF6B7280),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Text(
                "Powered by Ora · https://app.example",
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                color = Color(0xFF6B7280),
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Used only for the invoice line amounts, while the receipt's money text comes from
 * ThermalReceiptLayout.
 */
private fun money(value: Double): String = value.toCurrencyString()

/** Parses a hex colour into an opaque [Color], null when not a hex colour. */
fun hexToColor(hex: String): Color? =
    if (isHexColor(hex)) Color(("FF" + hex.trim().removePrefix("#")).toLong(16)) else null
