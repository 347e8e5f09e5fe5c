/*
 * Renders one row of a store table inside a RowScope as six weighted cells, in order: store
 * identity, type, address, M-Pesa status, staff count and sales for the selected period. The
 * weights (2.4, 1, 1.5, 1.5, 0.7, 1.1) set each cell's width relative to the others, so a header
 * meant to line up with this row needs the same weights. Store fields come from store, the logo is
 * looked up in logos, and the M-Pesa cell shows the colour and label of mpesa. When data is null,
 * the staff and sales cells show a dash instead of figures.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.composables.common.StoreLogoAvatar
import com.garmenix.project.ui.screens.composables.common.phoneLabel
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData

/**
 * Cell content for a store row.
 * [data], if provided, drives the staff and sales-over-period cells.
 */
@Composable
fun RowScope.StoreTableRowContent(
    store: BusinessDomain,
    data: BusinessCardData?,
    logos: Map<String, String>,
    activeBusinessId: String?,
    mpesa: MpesaStatus,
    salesPeriod: StoreSalesPeriod,
) {
    // Store: logo, name, phone
    Row(
        modifier = Modifier.weight(2.4f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo is looked up by businessId, so a store with no entry in logos passes null to
        // the avatar.
        StoreLogoAvatar(store.name, logos[store.businessId], 40.dp)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight with fill = false lets a long name shrink and end in an ellipsis so the
                // badge stays visible, while a short name keeps its natural width.
                Text(
                    text = store.name,
                    modifier = Modifier.weight(1f, fill = false),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The badge shows only for the store whose businessId equals activeBusinessId.
                if (store.businessId == activeBusinessId) StoreCurrentBadge()
            }
            // When phoneLabel returns null, the cell shows the "No phone yet" text instead.
            Text(
                text = phoneLabel(store.contactPhone) ?: "No phone yet",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    // Type
    OraTableCell(
        text = storeTypeLabel(store.businessType),
        weight = 1f
    )

    // Address
    OraTableCell(
        text = storeAddress(store),
        weight = 1.5f,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )

    // M-Pesa: status dot + short label
    Row(
        modifier = Modifier.weight(1.5f),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An 8dp circle filled with mpesa.color acts as the status dot beside the label.
        Box(
            Modifier
                .size(8.dp)
                .background(mpesa.color, CircleShape)
        )
        Text(
            text = mpesa.label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // Staff
    val staffText = data?.staffCount?.toString() ?: "—"
    // A null data gives the dash; otherwise staffCount is shown as its toString text,
    // right-aligned like the sales cell.
    OraTableCell(
        text = staffText,
        weight = 0.7f,
        alignEnd = true
    )

    // Sales (period)
    val salesText = data?.let { formatKsh(it.salesFor(salesPeriod)) } ?: "—"
    // salesFor picks the figure for salesPeriod and formatKsh turns it into text; a null data
    // skips both calls and shows the dash.
    OraTableCell(
        text = salesText,
        weight = 1.1f,
        alignEnd = true
    )
}
