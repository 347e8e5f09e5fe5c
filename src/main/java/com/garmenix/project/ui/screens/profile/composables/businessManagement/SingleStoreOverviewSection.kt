/*
 * Builds the seller's single-store overview in one of two arrangements chosen by isWide. The setup
 * checklist items are computed once up front, and the same store and callbacks are passed down to
 * both arrangements. In the wide arrangement the sales, staff and M-Pesa figures sit in their own
 * tile row under the hero. In the narrow one the hero receives the card data and sales period
 * itself. The sales period is hoisted: the caller owns it and receives changes through
 * onSalesPeriodChange.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData

/**
 * Overview for a seller's single store.
 *
 * Wide: a weighted main column (store hero, quick stats, store actions) beside a
 * 380dp side rail (setup checklist, "add another store"). Narrow: a vertical stack
 * with the hero, an M-Pesa banner while M-Pesa isn't active, the checklist, store
 * actions and "add another store".
 */
@Composable
fun SingleStoreOverviewSection(
    store: BusinessDomain,
    data: BusinessCardData?,
    callbacks: StoreCallbacks,
    logoUrl: String?,
    logoEditor: StoreLogoEditor?,
    canAddBusiness: Boolean,
    onAddStore: () -> Unit,
    isWide: Boolean,
    salesPeriod: StoreSalesPeriod,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    modifier: Modifier = Modifier,
) {
    // hasLogo is true only when logoUrl is non-null and has a non-whitespace character, so both
    // null and "  " count as no logo.
    val setup = storeSetupItems(store, callbacks, hasLogo = !logoUrl.isNullOrBlank())

    // The caller's modifier goes only on the outer Row or Column; inner children start from a
    // fresh Modifier.
    if (isWide) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Main column — hero, stats, primary actions
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Here the hero gets no data or sales period, because the tile row below shows
                // those figures instead.
                SingleStoreHeroCard(
                    store = store,
                    callbacks = callbacks,
                    logoUrl = logoUrl,
                    logoEditor = logoEditor,
                )
                // Quick stats — sales, people, M-Pesa
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A null data (for example, not yet loaded) shows an em dash; otherwise the
                    // total for the selected period is passed through formatKsh.
                    StoreSalesTile(
                        data?.let { formatKsh(it.salesFor(salesPeriod)) } ?: "\u2014",
                        salesPeriod,
                        onSalesPeriodChange,
                        Modifier.weight(1f),
                    )
                    // The em dash appears when either data or its staffCount is null.
                    StatTile(
                        label = "People",
                        value = data?.staffCount?.toString() ?: "\u2014",
                        modifier = Modifier.weight(1f),
                    )
                    // All three tiles use weight 1f, so they split the row width equally.
                    MpesaStatTile(store, Modifier.weight(1f))
                }
                StoreActionsList(store, callbacks)
            }
            // Side rail — setup + add store
            Column(
                modifier = Modifier.width(380.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Both arrangements wrap the checklist in the same 14dp rounded surface, so it
                // looks the same in either one.
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                ) { StoreSetupChecklist(setup) }
                AddAnotherStoreCard(canAddBusiness, onAddStore)
            }
        }
    } else {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SingleStoreHeroCard(
                store = store,
                callbacks = callbacks,
                logoUrl = logoUrl,
                logoEditor = logoEditor,
                data = data,
                salesPeriod = salesPeriod,
                onSalesPeriodChange = onSalesPeriodChange,
            )
            // Any status other than ACTIVE shows the banner, which receives callbacks.onMpesa.
            if (store.mpesaConfigStatus != MpesaConfigStatus.ACTIVE) {
                MpesaBanner(store, callbacks.onMpesa)
            }
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surface,
            ) { StoreSetupChecklist(setup) }
            StoreActionsList(store, callbacks)
            // The card is placed regardless of canAddBusiness; the flag is passed in for the card
            // to act on.
            AddAnotherStoreCard(canAddBusiness, onAddStore)
        }
    }
}
