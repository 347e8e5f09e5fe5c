/*
 * Draws one store as a bordered, rounded card: an identity row with the logo, name, subline and
 * edit button, then a sales-and-people row only when card data is given. The caller owns the sales
 * period. The card reads salesPeriod to pick the figure and only reports picks through
 * onSalesPeriodChange, so the shown period changes only if the caller passes the new value back
 * in.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.common.phoneLabel
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.oraSemanticColors

/** Single store — the one card that carries everything: logo, identity, actions and sales. */
@Composable
fun SingleStoreHeroCard(
    store: BusinessDomain,
    callbacks: StoreCallbacks,
    logoUrl: String?,
    logoEditor: StoreLogoEditor?,
    data: BusinessCardData? = null,
    salesPeriod: StoreSalesPeriod = StoreSalesPeriod.THIS_MONTH,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit = {},
) {
    val sem = oraSemanticColors()
    // The same shape is used for both background and border, so the outline follows the filled
    // corners.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, shape)
            .border(1.dp, sem.cardBorder, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Identity: logo, name, subline and the edit action.
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EditableStoreLogo(store.name, logoUrl, logoEditor, size = 64.dp)
            // Weight 1f gives this column whatever width is left after the 64dp logo and the Edit
            // button.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(store.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // listOfNotNull drops any missing piece, so a store with a type and phone but no
                // address reads "type · phone" with no empty gap. If all three are null, the
                // subline is an empty string.
                val subline = listOfNotNull(
                    storeTypeLabel(store.businessType),
                    storeAddress(store),
                    phoneLabel(store.contactPhone),
                ).joinToString(" · ")
                Text(subline, style = MaterialTheme.typography.bodySmall, color = sem.muted)
                // The hint shows only when editing is possible and there is no usable logo.
                // isNullOrBlank also treats an empty or whitespace URL as missing.
                if (logoEditor != null && logoUrl.isNullOrBlank()) {
                    Text(
                        "Tap the square to add your logo",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            OutlinedButton(onClick = callbacks.onEdit) { Text("Edit") }
        }

        // Sales + people
        if (data != null) {
            // With the default null data, this whole row is left out.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The figure is recomputed from data.salesFor on each recomposition with the
                // current period.
                StoreSalesTile(
                    value = formatKsh(data.salesFor(salesPeriod)),
                    period = salesPeriod,
                    onPeriodChange = onSalesPeriodChange,
                    modifier = Modifier.weight(1f),
                )
                // Both tiles carry weight 1f, so they split the row width equally after the 8dp
                // gap.
                StatTile(label = "People", value = data.staffCount.toString(), modifier = Modifier.weight(1f))
            }
        }
    }
}
