/*
 * Builds a restock request from a business's products. LoadProducts reads the products, plus the
 * low-stock candidates when asked, and turns them into editable lines with suggested order
 * quantities; then it loads the active suppliers. Later actions change those lines and the form
 * fields through updateState. buildRequest turns the current state into a RestockRequestDomain,
 * which is either handed to the preview or saved locally, after which a background push is
 * requested. LoadProducts must run first, because it sets currentBusinessId, which every built
 * request and line carries.
 */
package com.garmenix.project.ui.screens.inventory.restock

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductSellingUnitLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.restockCandidateIds
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Handles every RestockBuilderAction in onAction. Simple field changes update state inline, while
 * loading, supplier creation and saving run in screenModelScope coroutines that write back through
 * updateState.
 */
internal class RestockBuilderScreenModel(
    private val productLocalRepository: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val supplierRepository: SupplierRepository,
    private val preferenceRepository: PreferenceRepository,
    private val sellingUnitLocalRepository: ProductSellingUnitLocalRepository,
    private val restockRequestLocalRepository: RestockRequestLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<RestockBuilderUiState, RestockBuilderAction, RestockBuilderEvent>() {
    /**
     * Holds the business id and requested ids of the last load, so a repeated LoadProducts with
     * the same pair does nothing. preselectLowStock is not part of the key.
     */
    private var loadedKey: Pair<String, List<String>>? = null

    /**
     * Empty until the first loadProducts call. It is set before the asynchronous load starts and
     * is stamped onto the request and on each of its lines in buildRequest.
     */
    private var currentBusinessId: String = ""

    override fun initState() = RestockBuilderUiState()

    override fun onAction(action: RestockBuilderAction) {
        when (action) {
            is RestockBuilderAction.LoadProducts ->
                loadProducts(action.productIds, action.businessId, action.preselectLowStock)
            is RestockBuilderAction.UpdateQty ->
                updateQty(action.productId, action.qty)
            is RestockBuilderAction.SetAllQuantities ->
                setAllQuantities(action.qty)
            is RestockBuilderAction.RemoveLine ->
                removeLine(action.productId)
            is RestockBuilderAction.RestoreLine ->
                restoreLine(action.line, action.index)
            is RestockBuilderAction.SelectOrderUnit ->
                updateState { current ->
                    current.copy(lines = current.lines.map {
                        // Only the line whose productId matches is replaced; every other line
                        // keeps its current values.
                        if (it.productId == action.productId) it.withOrderUnit(action.unitId) else it
                    })
                }
            is RestockBuilderAction.SelectSupplier ->
                updateState { it.copy(selectedSupplierId = action.supplierId) }
            RestockBuilderAction.ShowAddSupplierDialog ->
                updateState { it.copy(showAddSupplierDialog = true) }
            RestockBuilderAction.HideAddSupplierDialog ->
                updateState { it.copy(showAddSupplierDialog = false) }
            is RestockBuilderAction.SupplierAdded ->
                addSupplier(action.supplier)
            is RestockBuilderAction.SetNeedByDate ->
                updateState { it.copy(needByDate = action.date) }
            is RestockBuilderAction.SetNotes ->
                updateState { it.copy(notes = action.notes) }
            is RestockBuilderAction.ContinueToPreview ->
                continueToPreview(action.businessName)
            is RestockBuilderAction.SaveAndExit ->
                saveAndExit(action.businessName)
            RestockBuilderAction.DismissError ->
                updateState { it.copy(error = null) }
            RestockBuilderAction.ConsumeEvent ->
                updateState { it.copy(event = null) }
        }
    }

    private fun loadProducts(requestedIds: List<String>, businessId: String, preselectLowStock: Boolean) {
        val key = businessId to requestedIds
        // Pair equality compares the id lists element by element, so a new list with the same ids
        // in the same order counts as already loaded, while a reordered list triggers a reload.
        if (loadedKey == key) return
        loadedKey = key
        currentBusinessId = businessId

        screenModelScope.launch {
            updateState { it.copy(isLoading = true) }

            val allProducts = when (val result = productLocalRepository.getProductsByBusinessId(businessId)) {
                is DataResult.Success -> result.data
                is DataResult.Error -> {
                    // Clearing the key lets the same LoadProducts action retry after a failed
                    // product read.
                    loadedKey = null
                    updateState { it.copy(isLoading = false, error = friendlyErrorMessage(result.message)) }
                    return@launch
                }
            }

            // With preselectLowStock the ids come from restockCandidateIds instead of the request.
            val ids = if (preselectLowStock) {
                // A failed variant read counts as no variants here rather than as an error, so the
                // candidates come from products alone.
                val allVariants = (productVariantLocalRepository.getVariantsByBusinessId(businessId)
                        as? DataResult.Success)?.data.orEmpty()
                restockCandidateIds(allProducts, allVariants)
            } else requestedIds

            // The snackbar appears only in low-stock mode. An explicitly empty requested list goes
            // on and produces an empty set of lines.
            if (preselectLowStock && ids.isEmpty()) {
                updateState {
                    it.copy(
                        isLoading = false,
                        event = RestockBuilderEvent.ShowSnackbar(
                            "Everything is in stock. Nothing to restock right now."
                        )
                    )
                }
                return@launch
            }

            // The resulting lines follow the order of allProducts, not the order of the requested
            // ids.
            val directMatches = allProducts.filter { it.id in ids }
            val matchedIds = directMatches.map { it.id }.toSet()

            // Ids that match no product are looked up as variants of a known product.
            val remainingIds = ids.filter { it !in matchedIds }
            // An id is dropped without notice when the variant read fails or its parent is not
            // among the business's products. The suggestion uses the parent's reorder level
            // against the variant's stock. For example, reorder "10" and stock 7.5 give 2.5, while
            // stock 12 gives -2, which is raised to 1.
            val variantLines = remainingIds.mapNotNull { variantId ->
                val variant = (productVariantLocalRepository.getVariantById(variantId) as? DataResult.Success)?.data
                    ?: return@mapNotNull null
                val parent = allProducts.find { it.id == variant.parentProductId }
                    ?: return@mapNotNull null
                RestockLineUiItem(
                    productId = variant.id,
                    isVariant = true,
                    productName = "${parent.name} — ${variant.variantLabel()}",
                    currentStock = variant.currentStock,
                    orderQty = maxOf(
                        Quantity.round((parent.reorderLevel.toDoubleOrNull() ?: 0.0) - variant.currentStock),
                        1.0,
                    ),
                    supplierId = parent.supplierId,
                )
            }

            // first() takes only the current snapshot of the selling-units flow, so later changes
            // do not reach the lines built here.
            val sellingUnitsByProduct = sellingUnitLocalRepository.observeByBusiness(businessId).first()
                .groupBy { it.productId }

            val productLines = directMatches
                .map {
                    it.toRestockLine(sellingUnitsByProduct[it.id].orEmpty())
                }

            // Product lines always come before variant lines, regardless of the order of the
            // requested ids.
            val lines = productLines + variantLines
            // Preselect the supplier when every order line shares one.
            val preselectSupplierId = lines.mapNotNull { it.supplierId }
                .distinct().singleOrNull()

            // lines and initialLines start as the same list.
            updateState { it.copy(isLoading = false, lines = lines, initialLines = lines) }
            // Suppliers are fetched only after the lines exist, because the preselection is
            // derived from those lines.
            loadSuppliers(businessId, preselectSupplierId)
        }
    }

    private fun loadSuppliers(businessId: String, preselectSupplierId: String?) {
        screenModelScope.launch {
            supplierRepository.getActiveSuppliers(businessId).onSuccess { suppliers ->
                // Only preselect a supplier that's actually in the (active) list.
                val preselected = preselectSupplierId?.takeIf { id -> suppliers.any { it.id == id } }
                // The selected supplier and initialSupplierId start equal. If the supplier read
                // fails, the loaded lines stay and only the error is set.
                updateState { it.copy(suppliers = suppliers, selectedSupplierId = preselected, initialSupplierId = preselected) }
            }.onFailure { error ->
                updateState { it.copy(error = friendlyErrorMessage(error.message)) }
            }
        }
    }

    private fun addSupplier(supplier: SupplierDomain) {
        screenModelScope.launch {
            // The new supplier is appended to the local list and selected only when creation
            // succeeds. The dialog closes in both outcomes.
            supplierRepository.createSupplier(supplier).onSuccess {
                backgroundSyncManager.requestPushNow("supplier saved")
                updateState { current ->
                    current.copy(
                        suppliers = current.suppliers + supplier,
                        selectedSupplierId = supplier.id,
                        showAddSupplierDialog = false
                    )
                }
            }.onFailure { error ->
                updateState { it.copy(showAddSupplierDialog = false, error = friendlyErrorMessage(error.message)) }
            }
        }
    }

    private fun updateQty(productId: String, qty: Double) {
        updateState { current ->
            current.copy(
                lines = current.lines.map {
                    if (it.productId == productId) {
                        // The quantity is rounded and then floored at 0, so -3 becomes 0. Unlike
                        // the suggested quantities, which are at least 1, zero is accepted here.
                        it.copy(orderQty = Quantity.round(qty).coerceAtLeast(0.0))
                    } else it
                }
            )
        }
    }

    private fun removeLine(productId: String) {
        // The position is read from the current state so that the LineRemoved event can carry it
        // and RestoreLine can put the line back in the same place.
        val index = state.value.lines.indexOfFirst { it.productId == productId }
        if (index < 0) return
        val line = state.value.lines[index]
        updateState { current ->
            current.copy(
                lines = current.lines - line,
                event = RestockBuilderEvent.LineRemoved(line, index)
            )
        }
    }

    private fun restoreLine(line: RestockLineUiItem, index: Int) {
        updateState { current ->
            if (current.lines.any { it.productId == line.productId }) return@updateState current
            val mutable = current.lines.toMutableList()
            // The guard above makes restoring idempotent. A stale index is clamped, so index 5
            // with 3 lines inserts at position 3, which is the end.
            mutable.add(index.coerceIn(0, mutable.size), line)
            current.copy(lines = mutable)
        }
    }

    private fun setAllQuantities(qty: Double) {
        // This is the same rounding and zero floor as updateQty, computed once and applied to
        // every line.
        val clamped = Quantity.round(qty).coerceAtLeast(0.0)
        updateState { current ->
            current.copy(lines = current.lines.map { it.copy(orderQty = clamped) })
        }
    }

    // A blank operator id falls back to the user id; a missing one yields "".
    private suspend fun getActiveOperatorId(): String {
        return preferenceRepository.readActiveOperatorId().firstOrNull()
            ?.ifBlank { preferenceRepository.readUserId().firstOrNull().orEmpty() }
            .orEmpty()
    }

    private fun continueToPreview(businessName: String) {
        // Nothing is saved here. Each call builds a fresh request with new random ids for the
        // preview.
        screenModelScope.launch {
            val request = buildRequest(businessName)
            updateState { it.copy(event = RestockBuilderEvent.NavigateToPreview(request)) }
        }
    }

    private fun saveAndExit(businessName: String) {
        // With no orderable lines, the screen exits without writing anything.
        if (state.value.orderableLines.isEmpty()) {
            updateState { it.copy(event = RestockBuilderEvent.SavedAndExit) }
            return
        }
        screenModelScope.launch {
            updateState { it.copy(isSaving = true) }
            val request = buildRequest(businessName)
            // The request and its items are inserted together. A push is requested only after
            // success, once the saved event is set.
            when (val result = restockRequestLocalRepository.insertRestockRequestWithLines(request, request.items)) {
                is DataResult.Success -> {
                    updateState { it.copy(isSaving = false, event = RestockBuilderEvent.SavedAndExit) }
                    backgroundSyncManager.requestPushNow("restock request saved")
                }
                is DataResult.Error ->
                    updateState {
                        it.copy(
                            isSaving = false,
                            event = RestockBuilderEvent.ShowSnackbar(
                                "Couldn't save the restock request. ${friendlyErrorMessage(result.message)}"
                            )
                        )
                    }
            }
        }
    }

    /**
     * Reads one snapshot of state and includes only orderableLines. The request and each line get
     * their own random UUID, linked through requestId. Supplier fields are null when the selected
     * id is not in the loaded list, and a blank phone or blank notes become null.
     */
    private suspend fun buildRequest(businessName: String): RestockRequestDomain {
        val current = state.value
        val selectedSupplier = current.suppliers.find { it.id == current.selectedSupplierId }
        val activeOperatorId = getActiveOperatorId()
        // Captured once, so requestDate, createdAt and updatedAt all describe the same instant.
        val now = OraClock.now()
        val requestId = Uuid.random().toString()
        val lines = current.orderableLines.map { line ->
            RestockLineItem(
                id = Uuid.random().toString(),
                requestId = requestId,
                businessId = currentBusinessId,
                productId = line.productId,
                isVariant = line.isVariant,
                productName = line.productName,
                currentStockAtRequest = line.currentStock,
                orderQty = line.baseOrderQty,
                orderUnit = line.orderUnit?.unit,
                unitFactor = line.orderUnit?.factor
            )
        }
        // Every request built here starts with status SENT, whether it goes to the preview or to
        // the saved record.
        return RestockRequestDomain(
            id = requestId,
            businessId = currentBusinessId,
            businessName = businessName,
            requestDate = now.toEpochMilliseconds(),
            items = lines,
            supplierId = selectedSupplier?.id,
            supplierName = selectedSupplier?.name,
            supplierPhone = selectedSupplier?.phone?.takeIf { it.isNotBlank() },
            needByDate = current.needByDate?.toString(),
            notes = current.notes.takeIf { it.isNotBlank() },
            status = RestockRequestStatus.SENT,
            requestedBy = activeOperatorId,
            createdAt = now.toString(),
            updatedAt = now.toString()
        )
    }
}

/**
 * Maps a [ProductDomain] to a builder row.
 *
 * The default order quantity is what is missing to reach the reorder level:
 * `reorderLevel - currentStock`, rounded, and never less than 1. A missing or
 * unparsable reorder level counts as 0.
 */
fun ProductDomain.toRestockLine(
    sellingUnits: List<ProductSellingUnitDomain> = emptyList(),
): RestockLineUiItem {
    val reorder = reorderLevel.toDoubleOrNull() ?: 0.0
    // For example, reorder "10" and stock 4 suggest 6, while stock 12 gives -2, which is raised to
    // 1.
    val baseSuggestion = Quantity.round(reorder - currentStock).coerceAtLeast(1.0)

    // Services and products with variants get no selectable units and no preferred unit.
    val availableUnits = if (isService || hasVariants) emptyList() else sellingUnits
    // Only the first unit flagged isDefault is used. With none, orderUnitId stays null and the
    // quantity stays in base units.
    val preferred = availableUnits.firstOrNull { it.isDefault }

    // With a default unit, the suggestion is stated as a count of that unit. Reorder
    // gaps are decimals (e.g. 3.2 of a 5-pack = 0.64 packs), so the pack count is
    // rounded *up* and kept at least 1. Without one, the suggestion stays in base units.
    val orderQty = preferred?.let { Math.ceil(Quantity.round(baseSuggestion / it.factor)).coerceAtLeast(1.0) }
        ?: baseSuggestion
    // The product's own unit is passed as baseUnit, and the selectable units are empty for
    // services and products with variants.
    return RestockLineUiItem(
        productId = id,
        productName = name,
        currentStock = currentStock,
        orderQty = orderQty,
        supplierId = supplierId,
        baseUnit = unit,
        sellingUnits = availableUnits,
        orderUnitId = preferred?.id,
    )
}

