/*
 * Draws the parts of the restock request document preview: the heading block for the accent band,
 * the party columns, the item table and the notes. Each part reads the request model, and the
 * party columns also read the branding. Formatted values come from helpers such as reference(),
 * needByLabel() and quantityLabel() rather than being built here. Column widths inside the table
 * are fixed so that the heading and item rows line up.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.data.receipt.formatDateForReceipt
import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.needByLabel
import com.garmenix.project.domain.models.reference
import com.garmenix.project.domain.models.supplierPhoneLabel

/** Title, reference and date of the request, in white on the accent band. */
@Composable
internal fun RestockDocumentMetaBlock(request: RestockRequestDomain, alignEnd: Boolean) {
    // alignEnd only switches the column's horizontal alignment. All three texts are white or 82%
    // white, which relies on the accent band the caller draws behind them.
    val align = if (alignEnd) Alignment.End else Alignment.Start
    val subtle = Color.White.copy(alpha = 0.82f)
    Column(horizontalAlignment = align, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text("RESTOCK REQUEST", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(request.reference(), color = subtle, style = MaterialTheme.typography.bodySmall)
        Text(request.requestDate.formatDateForReceipt(), color = subtle, style = MaterialTheme.typography.bodySmall)
    }
}

/** TO (supplier), FROM (store) and NEED BY columns. */
@Composable
internal fun RestockDocumentPartiesSection(request: RestockRequestDomain, branding: RestockDocumentBranding) {
    // TO and FROM each take weight 1f and so split the leftover width equally. NEED BY has no
    // weight, keeps its natural width at the end, and appears only when needByLabel() is non-null.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        RestockParty("TO", request.supplierName ?: "Supplier", request.supplierPhoneLabel(), Modifier.weight(1f))
        // The branding's business name wins unless it is blank, in which case the request's own
        // business name is used. A blank branding phone becomes null, so no detail line is drawn.
        RestockParty(
            "FROM",
            branding.businessName.ifBlank { request.businessName },
            branding.phone?.takeIf { it.isNotBlank() },
            Modifier.weight(1f),
        )
        request.needByLabel()?.let { needBy -> RestockParty("NEED BY", needBy, null, Modifier, TextAlign.End) }
    }
}

/**
 * One labelled column with a bold caption, the name and an optional detail line; textAlign applies
 * to the caption and name but not to the detail.
 */
@Composable
private fun RestockParty(label: String, name: String, detail: String?, modifier: Modifier, textAlign: TextAlign = TextAlign.Start) {
    Column(modifier = modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold, textAlign = textAlign)
        Text(name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, textAlign = textAlign)
        detail?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** Numbered item rows with the quantity in each line's order unit; even rows are shaded. */
@Composable
internal fun RestockDocumentItemsTable(items: List<RestockLineItem>, accentColor: Color) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().background(accentColor.copy(alpha = 0.12f)).padding(horizontal = 8.dp, vertical = 8.dp),
        ) {
            // The widths 32 dp, weight 1 and 120 dp repeat in every item row below. They must
            // change together or the columns stop lining up.
            RestockTableHeading("#", Modifier.width(32.dp))
            RestockTableHeading("ITEM", Modifier.weight(1f))
            RestockTableHeading("QTY", Modifier.width(120.dp), TextAlign.End)
        }
        // index % 2 == 1 shades the rows numbered 2, 4 and so on, since the shown numbers are
        // index + 1. An empty list draws only the heading row.
        items.forEachIndexed { index, line ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (index % 2 == 1) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f) else Color.Transparent)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text((index + 1).toString(), modifier = Modifier.width(32.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(line.productName, modifier = Modifier.weight(1f))
                Text(line.quantityLabel(), modifier = Modifier.width(120.dp), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
            }
            // A divider follows every row, the last one included.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/** The request's notes under a NOTES heading. */
@Composable
internal fun RestockDocumentNotes(notes: String, accentColor: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only the heading takes the accent color. The notes text uses the default color and is
        // drawn as given, even when blank.
        Text("NOTES", style = MaterialTheme.typography.labelSmall, color = accentColor, fontWeight = FontWeight.Bold)
        Text(notes, style = MaterialTheme.typography.bodyMedium)
    }
}
