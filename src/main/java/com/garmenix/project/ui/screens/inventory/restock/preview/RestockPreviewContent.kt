/*
 * Renders a restock request as a branded, printable-looking document card. It first settles the
 * branding and accent color, falling back to defaults when either is missing. It then measures the
 * available width to choose a compact or wide layout. The sections are stacked in a fixed order
 * inside a width-capped card: header bar, parties, item table, summary, optional notes and footer.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.getOrderedItems
import com.garmenix.project.domain.models.itemsSummary
import com.garmenix.project.ui.screens.storesettings.receipts.hexToColor
import com.garmenix.project.ui.theme.OraTheme

/**
 * Upper bound for the card's width; on wider screens the card stays this wide and is centered by
 * the TopCenter alignment.
 */
private val RESTOCK_DOCUMENT_MAX_WIDTH = 720.dp
/**
 * Width below which the compact layout is used, compared against the width left inside the outer
 * 16dp padding.
 */
private val RESTOCK_DOCUMENT_COMPACT_WIDTH = 520.dp

@Composable
fun RestockPreviewContent(
    request: RestockRequestDomain,
    branding: RestockDocumentBranding?,
    modifier: Modifier = Modifier
) {
    // Without supplied branding, a default is built from the request's own business fields with a
    // fixed blue accent. This lets the header and parties sections always receive a non-null
    // branding.
    val document = branding ?: RestockDocumentBranding(
        businessId = request.businessId,
        businessName = request.businessName,
        accentColorHex = "#3B82F6"
    )
    // Falls back to the theme's primary blue when hexToColor returns null for the stored hex
    // string.
    val accentColor = hexToColor(document.accentColorHex) ?: OraTheme.primaryBlue

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // maxWidth excludes the 16dp padding on each side, so a 540dp-wide screen gives 508dp here
        // and selects the compact layout.
        val isCompact = maxWidth < RESTOCK_DOCUMENT_COMPACT_WIDTH

        Surface(
            modifier = Modifier
                .widthIn(max = RESTOCK_DOCUMENT_MAX_WIDTH)
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            Column {
                RestockDocumentHeaderBar(
                    request = request,
                    branding = document,
                    accent = accentColor,
                    compact = isCompact
                )

                Column(
                    modifier = Modifier.padding(if (isCompact) 16.dp else 24.dp)
                ) {
                    RestockDocumentPartiesSection(request = request, branding = document)

                    Spacer(Modifier.height(24.dp))

                    RestockDocumentItemsTable(
                        items = request.getOrderedItems(),
                        accentColor = accentColor
                    )

                    Spacer(Modifier.height(12.dp))

                    Text(
                        text = request.itemsSummary(),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.End
                    )

                    // The notes block and its spacer are added only when notes is non-null; an
                    // empty string still renders them.
                    request.notes?.let { notes ->
                        Spacer(Modifier.height(20.dp))
                        RestockDocumentNotes(notes = notes, accentColor = accentColor)
                    }

                    Spacer(Modifier.height(28.dp))
                    RestockDocumentFooter()
                }
            }
        }
    }
}
