/*
 * Draws a rounded, bordered table of stores as a lazily scrolled list: a sticky column header, an
 * empty-state message when the list is empty, one row per store, and a count footer. Callers own
 * the filtered list, the total and the selected id; rows only look up their own data by business
 * id and pass clicks back through onSelect.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.common.OraTableColumn
import com.garmenix.project.ui.screens.composables.common.OraTableEmpty
import com.garmenix.project.ui.screens.composables.common.OraTableFooter
import com.garmenix.project.ui.screens.composables.common.OraTableHeader
import com.garmenix.project.ui.screens.composables.common.OraTableRow
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData

/**
 * The last column's label follows the sales period, so the header changes when the period does;
 * People and the sales column are right-aligned.
 */
private fun storeColumns(salesPeriod: StoreSalesPeriod): List<OraTableColumn> = listOf(
    OraTableColumn("Store", 2.4f),
    OraTableColumn("Type", 1.0f),
    OraTableColumn("Location", 1.5f),
    OraTableColumn("M-Pesa", 1.5f),
    OraTableColumn("People", 0.7f, alignEnd = true),
    OraTableColumn(salesPeriod.columnLabel, 1.1f, alignEnd = true)
)

@Composable
fun StoresTableSection(
    stores: List<BusinessDomain>,
    totalCount: Int,
    activeBusinessId: String?,
    selectedStoreId: String?,
    storeData: Map<String, BusinessCardData>,
    logos: Map<String, String>,
    onSelect: (String) -> Unit,
    salesPeriod: StoreSalesPeriod,
    modifier: Modifier = Modifier
) {
    // One shape is shared by clip and border so that the background and the outline follow the
    // same rounded corners.
    val shape = RoundedCornerShape(14.dp)

    Column(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
    ) {
        LazyColumn {
            stickyHeader {
                OraTableHeader(storeColumns(salesPeriod))
            }

            // The header and footer still show when the list is empty, so the footer then reads,
            // for example, "Showing 0 of 12".
            if (stores.isEmpty()) {
                item {
                    OraTableEmpty("No stores match these filters")
                }
            }

            // Business ids are the item keys and must be unique; they keep each row tied to its
            // store when the list is filtered or reordered.
            itemsIndexed(stores, key = { _, store -> store.businessId }) { index, store ->
                StoreRow(
                    index = index,
                    store = store,
                    storeData = storeData,
                    onClick = { onSelect(store.businessId) },
                    selectedStoreId = selectedStoreId,
                    logos = logos,
                    activeBusinessId = activeBusinessId,
                    salesPeriod = salesPeriod
                )
            }

            // totalCount comes from the caller, so 3 filtered stores out of 10 show "Showing 3 of
            // 10".
            item {
                OraTableFooter(
                    "Showing ${stores.size} of $totalCount"
                )
            }
        }
    }
}

/** One striped, selectable table row; the footer follows the last row, so every row keeps its divider. */
@Composable
private fun StoreRow(
    index: Int,
    store: BusinessDomain,
    storeData: Map<String, BusinessCardData>,
    onClick: () -> Unit,
    selectedStoreId: String?,
    logos: Map<String, String>,
    activeBusinessId: String?,
    salesPeriod: StoreSalesPeriod,
) {
    // A null selectedStoreId matches no row, so nothing is highlighted.
    OraTableRow(index = index, isLast = false, onClick = onClick, selected = store.businessId == selectedStoreId) {
        // A store with no entry in storeData is passed null data.
        StoreTableRowContent(
            store = store,
            data = storeData[store.businessId],
            logos = logos,
            activeBusinessId = activeBusinessId,
            mpesa = mpesaStatus(store),
            salesPeriod = salesPeriod,
        )
    }
}
