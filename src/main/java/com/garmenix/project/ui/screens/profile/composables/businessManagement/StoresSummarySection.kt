/*
 * Builds one row of summary tiles for the given stores: a sales total for the chosen period and a
 * count of stores still needing setup, plus store and people counts on wide layouts. The caller
 * holds the sales period; the sales tile reports changes through onSalesPeriodChange. Every tile
 * gets equal weight, so they share the row width evenly.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StoresSummarySection(
    stores: List<BusinessDomain>,
    businessDataMap: Map<String, BusinessCardData>,
    logos: Map<String, String>,
    isWide: Boolean,
    horizontalPadding: Dp,
    salesPeriod: StoreSalesPeriod,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
) {
    val colors = oraSemanticColors()
    // A store needs setup when storeSetupLeft returns more than zero; the logo flag is true only
    // if logos has an entry for its businessId.
    val needsSetup = stores.count { storeSetupLeft(it, logos[it.businessId] != null) > 0 }
    // Stores missing from businessDataMap add 0, so sales of 1200 and 800 plus one missing store
    // total 2000.
    val totalSales = stores.sumOf { businessDataMap[it.businessId]?.let { d -> d.salesFor(salesPeriod) } ?: 0 }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // On narrow layouts these two tiles are left out, and the remaining two split the row.
        if (isWide) {
            StatTile(label = "Stores", value = stores.size.toString(), modifier = Modifier.weight(1f))
            StatTile(label = "People", value = stores.sumOf { businessDataMap[it.businessId]?.staffCount ?: 0 }.toString(), modifier = Modifier.weight(1f))
        }
        StoreSalesTile(
            value = formatKsh(totalSales),
            period = salesPeriod,
            onPeriodChange = onSalesPeriodChange,
            modifier = Modifier.weight(1f),
        )
        StatTile(
            label = "Needs setup",
            value = when (needsSetup) {
                0 -> "All set"
                1 -> "1 store"
                else -> "$needsSetup stores"
            },
            modifier = Modifier.weight(1f),
            valueColor = if (needsSetup == 0) colors.positive else colors.warningText,
        )
    }
}
