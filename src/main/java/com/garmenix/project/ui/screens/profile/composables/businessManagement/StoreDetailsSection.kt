/*
 * Renders one store's management card as a column: a header with logo, name, type and address,
 * then a status area, sales and staff tiles, a setup checklist and an actions list. Whether the
 * store is current decides two things: the status area and whether the logo editor is passed on.
 * The chosen sales period is hoisted, so the caller owns it and must feed the changed value back
 * through salesPeriod. Store-wide actions reach the caller through callbacks.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StoreDetailsSection(
    store: BusinessDomain,
    isCurrent: Boolean,
    data: BusinessCardData?,
    callbacks: StoreCallbacks,
    logoUrl: String?,
    logoEditor: StoreLogoEditor?,
    salesPeriod: StoreSalesPeriod,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = oraSemanticColors()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The editor is passed only for the current store, so any other store's logo is drawn
            // with a null editor.
            EditableStoreLogo(store.name, logoUrl, if (isCurrent) logoEditor else null)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(store.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    "${storeTypeLabel(store.businessType)} · ${storeAddress(store)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // The current store gets a read-only confirmation banner, and every other store gets a
        // full-width button that calls callbacks.onSwitch.
        if (isCurrent) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .background(colors.positiveContainer, RoundedCornerShape(12.dp)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Check, null, Modifier.size(16.dp), colors.positive)
                // The two leading spaces put a gap between the check icon and the text, since this
                // row has no spacedBy arrangement.
                Text(
                    "  You're working in this store",
                    color = colors.positive,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            Button(onClick = callbacks.onSwitch, modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp)) {
                Text("Switch to ${store.name}")
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // With no data the tile shows "—"; otherwise it shows the sales for the chosen period,
            // formatted by formatKsh. Both tiles use weight(1f), so they split the row width
            // evenly.
            StoreSalesTile(
                data?.let { formatKsh(data.salesFor(salesPeriod)) } ?: "—",
                salesPeriod,
                onSalesPeriodChange,
                Modifier.weight(1f)
            )
            // Shows "—" when data is null or when staffCount is null.
            StatTile(label = "People", value = data?.staffCount?.toString() ?: "—", modifier = Modifier.weight(1f))
        }

        // The logo counts as set only when logoUrl is non-null and not blank, so "" or "  " counts
        // as no logo.
        StoreSetupChecklist(storeSetupItems(store, callbacks, !logoUrl.isNullOrBlank()))
        StoreActionsList(store, callbacks)
    }
}
