package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoUiState
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.OraSemanticColors

// Box content of the stores scaffold: the single-store overview, or the summary, filter bar
// and store list with the selected store's details (side panel when wide, bottom sheet otherwise).
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxWithConstraintsScope.storesScaffoldBoxContent(
    visibleStores: List<BusinessDomain>,
    isWide: Boolean,
    selectedStoreId: MutableState<String?>,
    singleStore: BusinessDomain?,
    businessState: BusinessUiState,
    stores: List<BusinessDomain>,
    activeBusinessId: String?,
    businessDataMap: Map<String, BusinessCardData>,
    storeLogo: StoreLogoUiState,
    salesPeriod: StoreSalesPeriod,
    callbacksFor: (BusinessDomain) -> StoreCallbacks,
    logoEditor: StoreLogoEditor,
    canAddBusiness: Boolean,
    requestAdd: () -> Unit,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    showSearch: Boolean,
    query: MutableState<String>,
    setupFilter: MutableState<StoreSetupFilter>,
    typeFilter: MutableState<BusinessType?>,
    colors: OraSemanticColors
) {
    // Padding is 20dp from 600dp of available width upward, and 16dp below that.
    val horizontalPadding = if (maxWidth >= 600.dp) 20.dp else 16.dp
    // On wide layouts the first visible store is shown when nothing is selected.
    val selected = visibleStores.firstOrNull { it.businessId == selectedStoreId.value }
        ?: if (isWide) visibleStores.firstOrNull() else null

    Column(modifier = Modifier.fillMaxSize()) {
        // A single store gets its own overview, and the return below skips the summary, filter bar
        // and list entirely.
        if (singleStore != null) {
            if (businessState.isLoading()) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPadding, vertical = 16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // The overview gets the logo editor only when this store is the active business.
                // The details panels below always receive it, along with an isActive flag.
                SingleStoreOverviewSection(
                    singleStore,
                    businessDataMap[singleStore.businessId],
                    callbacksFor(singleStore),
                    storeLogo.logoUrls[singleStore.businessId],
                    if (singleStore.businessId == activeBusinessId) logoEditor else null,
                    canAddBusiness,
                    requestAdd,
                    isWide,
                    salesPeriod,
                    onSalesPeriodChange,
                    Modifier.widthIn(max = 1200.dp)
                )
            }
            return
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            StoresSummarySection(
                stores,
                businessDataMap,
                storeLogo.logoUrls,
                isWide,
                horizontalPadding,
                salesPeriod,
                onSalesPeriodChange
            )
            // These setters are remembered once, so each keeps writing to the MutableState passed
            // on first composition. Callers must pass the same state objects on every
            // recomposition. Search is offered only on wide layouts.
            StoresFilterBarSection(
                stores,
                storeLogo.logoUrls,
                visibleStores.size,
                isWide,
                isWide && showSearch,
                horizontalPadding,
                query.value,
                remember { { value: String -> query.value = value } },
                setupFilter.value,
                remember { { value: StoreSetupFilter -> setupFilter.value = value } },
                typeFilter.value,
                remember { { value: BusinessType? -> typeFilter.value = value } }
            )
            // The progress bar replaces the divider only when stores are already listed. Loading
            // with an empty list keeps the divider.
            if (businessState.isLoading() && stores.isNotEmpty()) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }

        // Wide layouts show the table beside a fixed 380dp details panel. Because of the fallback
        // selection, that panel is present whenever at least one store is visible.
        if (isWide) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // The highlighted row comes from the resolved selection, so on wide layouts the
                // fallback first store is highlighted while selectedStoreId is still null.
                StoresTableSection(
                    visibleStores,
                    stores.size,
                    activeBusinessId,
                    selected?.businessId,
                    businessDataMap,
                    storeLogo.logoUrls,
                    remember { { id: String -> selectedStoreId.value = id } },
                    salesPeriod,
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
                selected?.let { store ->
                    val shape = RoundedCornerShape(14.dp)
                    Box(
                        modifier = Modifier
                            .width(380.dp)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.surface, shape)
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                    ) {
                        StoreDetailsSection(
                            store,
                            store.businessId == activeBusinessId,
                            businessDataMap[store.businessId],
                            callbacksFor(store),
                            storeLogo.logoUrls[store.businessId],
                            logoEditor,
                            salesPeriod,
                            onSalesPeriodChange,
                            Modifier
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp)
                        )
                    }
                }
            }
        } else {
            // The bottom content padding of 88dp leaves space below the last card, compared with
            // 12dp at the top.
            StoreCardsSection(
                visibleStores,
                stores.size,
                activeBusinessId,
                businessDataMap,
                storeLogo.logoUrls,
                remember { { id: String -> selectedStoreId.value = id } },
                PaddingValues(horizontalPadding, 12.dp, horizontalPadding, 88.dp),
                salesPeriod,
                Modifier.fillMaxSize()
            )
            // The sheet shows only while the explicit selection is among the visible stores. If a
            // filter hides the selected store, the sheet closes but the id is kept, so clearing
            // the filter reopens it. Dismissing the sheet clears the id.
            selected?.let { store ->
                ModalBottomSheet(
                    onDismissRequest = remember { { selectedStoreId.value = null } },
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    containerColor = colors.card
                ) {
                    // The sheet skips its partially expanded state and opens fully expanded. The
                    // details are scrollable inside it.
                    StoreDetailsSection(
                        store,
                        store.businessId == activeBusinessId,
                        businessDataMap[store.businessId],
                        callbacksFor(store),
                        storeLogo.logoUrls[store.businessId],
                        logoEditor,
                        salesPeriod,
                        onSalesPeriodChange,
                        Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(20.dp)
                    )
                }
            }
        }
    }
}
