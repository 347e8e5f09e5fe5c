package com.garmenix.project.ui.screens.inventory.restock

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestStatus
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.ui.screens.inventory.product.ProductMutationUseCase
import com.garmenix.project.ui.screens.inventory.product.ProductUpdateOutcome
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Receiving screen of a sent restock request: the quantities typed per line (in the line's order
 * unit) are added to stock, recorded on the lines, and the request moves to partially received or
 * received.
 */
class RestockReceivingScreenModel(
    private val restockRequestLocalRepository: RestockRequestLocalRepository,
    private val productLocalRepository: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productMutationUseCase: ProductMutationUseCase,
    private val preferenceRepository: PreferenceRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<RestockReceivingUiState, RestockReceivingAction, RestockReceivingEvent>() {

    // The stored lines of the loaded request, by line id.
    private var storedLines: Map<String, RestockLineItem> = emptyMap()

    override fun initState() = RestockReceivingUiState()

    override fun onAction(action: RestockReceivingAction) {
        when (action) {
            is RestockReceivingAction.Load -> load(action.requestId)
            is RestockReceivingAction.SetReceivedQty ->
                updateLine(action.lineId) { it.copy(receivedQtyText = action.qty) }
            is RestockReceivingAction.SetNote -> updateLine(action.lineId) { it.copy(note = action.note) }
            is RestockReceivingAction.ToggleVerified ->
                updateLine(action.lineId) { it.copy(isVerified = !it.isVerified) }
            RestockReceivingAction.MarkAllAsOrdered -> updateState { s ->
                s.copy(lines = s.lines.map { line ->
                    if (line.isFullyReceived) line
                    else line.copy(receivedQtyText = Quantity.format(line.remainingQty), isVerified = true)
                })
            }
            RestockReceivingAction.ClearAllVerified -> updateState { s ->
                s.copy(lines = s.lines.map { it.copy(isVerified = false) })
            }
            RestockReceivingAction.MarkAsReceived -> markAsReceived()
            RestockReceivingAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun updateLine(lineId: String, change: (RestockReceivingLineUiItem) -> RestockReceivingLineUiItem) {
        if (state.value.isReadOnly) return
        updateState { s -> s.copy(lines = s.lines.map { if (it.lineId == lineId) change(it) else it }) }
    }

    private fun load(requestId: String) {
        screenModelScope.launch {
            updateState { it.copy(isLoading = true, error = null) }
            val request = when (val result = restockRequestLocalRepository.getRestockRequestById(requestId)) {
                is DataResult.Success -> result.data
                is DataResult.Error -> {
                    updateState { it.copy(isLoading = false, error = result.message) }
                    return@launch
                }
            }
            if (request == null) {
                updateState { it.copy(isLoading = false, error = "Restock request not found") }
                return@launch
            }
            val lines = restockRequestLocalRepository.observeRestockRequestLines(requestId).first()
                .ifEmpty { request.items }
            storedLines = lines.associateBy { it.id }
            updateState {
                it.copy(
                    isLoading = false,
                    request = request,
                    lines = lines.map(::toUiLine),
                    isReadOnly = request.status == RestockRequestStatus.RECEIVED,
                )
            }
        }
    }

    private fun toUiLine(line: RestockLineItem): RestockReceivingLineUiItem {
        val alreadyReceived = line.receivedQty ?: 0.0
        val remaining = (line.orderQty - alreadyReceived).coerceAtLeast(0.0)
        return RestockReceivingLineUiItem(
            lineId = line.id,
            productId = line.productId,
            isVariant = line.isVariant,
            productName = line.productName,
            orderedQty = line.inOrderUnits(line.orderQty),
            alreadyReceivedQty = line.inOrderUnits(alreadyReceived),
            remainingQty = line.inOrderUnits(remaining),
            receivedQtyText = "",
            note = line.receivingNote.orEmpty(),
            isFullyReceived = remaining <= 0.0,
            orderUnit = line.orderUnit,
            unitFactor = line.orderFactor,
        )
    }

    private fun markAsReceived() {
        val current = state.value
        val request = current.request ?: return
        if (current.isReadOnly || current.isSaving) return
        // Lines with a positive quantity typed, converted to base units.
        val received = current.lines.mapNotNull { line ->
            val qty = Quantity.parse(line.receivedQtyText.trim()) ?: return@mapNotNull null
            if (qty <= 0.0) null else line to Quantity.round(qty * line.unitFactor)
        }
        if (received.isEmpty()) {
            updateState { it.copy(event = RestockReceivingEvent.ShowSnackbar("Enter the quantities you received")) }
            return
        }
        screenModelScope.launch {
            updateState { it.copy(isSaving = true) }
            val operatorId = preferenceRepository.readUserId().first().orEmpty()
            val now = OraClock.now().toString()
            val failures = mutableListOf<String>()
            for ((line, baseQty) in received) {
                val stored = storedLines[line.lineId] ?: continue
                val added = addToStock(line, baseQty, operatorId)
                if (added != true) failures += line.productName
                // Only a line whose stock was never changed stays open, so receiving it again
                // cannot add the same quantity twice.
                if (added == null) continue
                val total = (stored.receivedQty ?: 0.0) + baseQty
                restockRequestLocalRepository.updateRestockRequestLineReceived(
                    lineId = line.lineId,
                    receivedQty = total,
                    receivingNote = line.note.trim().ifBlank { null },
                    updatedAt = now,
                )
                storedLines = storedLines + (line.lineId to stored.copy(receivedQty = total, receivingNote = line.note))
            }
            val allReceived = storedLines.values.all { (it.receivedQty ?: 0.0) >= it.orderQty }
            val status = if (allReceived) RestockRequestStatus.RECEIVED else RestockRequestStatus.PARTIALLY_RECEIVED
            restockRequestLocalRepository.updateRestockRequestStatus(
                id = request.id,
                status = status,
                updatedAt = now,
                receivedAt = if (allReceived) now else null,
            )
            backgroundSyncManager.requestPushNow("restock received")
            val message = if (failures.isEmpty()) {
                if (allReceived) "Restock received" else "Partial delivery recorded"
            } else {
                "Couldn't update stock for ${failures.joinToString()}"
            }
            updateState {
                it.copy(
                    isSaving = false,
                    request = request.copy(status = status),
                    lines = storedLines.values.sortedBy { l -> current.lines.indexOfFirst { u -> u.lineId == l.id } }
                        .map(::toUiLine),
                    isReadOnly = allReceived,
                    event = RestockReceivingEvent.ShowSnackbar(message),
                )
            }
        }
    }

    /**
     * Adds [baseQty] to the line's product or variant stock; null when the stock was not changed,
     * false when it was changed locally but its history record or remote push failed.
     */
    private suspend fun addToStock(line: RestockReceivingLineUiItem, baseQty: Double, operatorId: String): Boolean? {
        val productId = line.productId ?: return true
        if (line.isVariant) {
            val variant = (productVariantLocalRepository.getVariantById(productId) as? DataResult.Success)?.data
                ?: return null
            val parent = (productLocalRepository.getProductById(variant.parentProductId) as? DataResult.Success)?.data
            val newStock = Quantity.round(variant.currentStock + baseQty)
            if (productVariantLocalRepository.updateVariantStock(variant.id, newStock, OraClock.now().toString()) !is DataResult.Success) return null
            val recorded = productMutationUseCase.recordVariantStockChange(
                variant = variant.copy(currentStock = newStock),
                parentName = parent?.name ?: line.productName,
                previousStock = variant.currentStock,
                newStock = newStock,
                updateType = UpdateType.RESTOCK_RECEIVED,
                reason = "Restock received",
                operatorId = operatorId,
            )
            productMutationUseCase.resyncParentStockLocally(variant.parentProductId)
            return recorded is DataResult.Success
        }
        val product = (productLocalRepository.getProductById(productId) as? DataResult.Success)?.data ?: return null
        val outcome = productMutationUseCase.update(
            productItem = product.copy(currentStock = Quantity.round(product.currentStock + baseQty)),
            currentProduct = product,
            previousQuantity = product.currentStock,
            imageByte = null,
            updateType = UpdateType.RESTOCK_RECEIVED,
            reason = "Restock received",
            lotNumber = null,
            expiresAt = null,
            operatorId = operatorId,
        )
        return outcome !is ProductUpdateOutcome.Error
    }
}
