package com.garmenix.project.business.supermarket.ui.supplier

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Lists a business's suppliers and adds, edits and deletes them through [SupplierRepository];
 * the list is read again after every change.
 */
class SupplierManagementScreenModel(
    private val supplierRepository: SupplierRepository,
    private val accessManagerUseCase: AccessManagerUseCase,
    private val backgroundSyncManager: BackgroundSyncManager,
) : StateScreenModel<SupplierManagementState>(SupplierManagementState()) {

    private var businessId: String? = null

    fun loadSuppliers(businessId: String) {
        this.businessId = businessId
        mutableState.update { it.copy(isLoading = true, error = null) }
        screenModelScope.launch {
            supplierRepository.getAllSuppliers(businessId)
                .onSuccess { suppliers -> mutableState.update { it.copy(isLoading = false, suppliers = suppliers) } }
                .onFailure { e -> mutableState.update { it.copy(isLoading = false, error = e.message ?: "Failed to load suppliers") } }
        }
    }

    fun showAddDialog() {
        mutableState.update { it.copy(showAddDialog = true, showEditDialog = false, selectedSupplier = null) }
    }

    fun showEditDialog() {
        mutableState.update { it.copy(showEditDialog = true, showAddDialog = false) }
    }

    fun selectSupplier(supplier: SupplierDomain) {
        mutableState.update { it.copy(selectedSupplier = supplier) }
    }

    /** Opening a supplier shows it in the edit dialog. */
    fun onSupplierClick(supplier: SupplierDomain) {
        selectSupplier(supplier)
        showEditDialog()
    }

    fun hideDialogs() {
        mutableState.update { it.copy(showAddDialog = false, showEditDialog = false, selectedSupplier = null) }
    }

    /** Creates a supplier that has no id yet, otherwise updates it. */
    fun saveSupplier(supplier: SupplierDomain) {
        screenModelScope.launch {
            val result = if (supplier.id.isBlank()) {
                supplierRepository.createSupplier(supplier.copy(id = Uuid.random().toString()))
            } else {
                supplierRepository.updateSupplier(supplier)
            }
            result
                .onSuccess { hideDialogs(); backgroundSyncManager.requestPushNow("supplier saved"); reload() }
                .onFailure { e -> mutableState.update { it.copy(error = e.message ?: "Failed to save supplier") } }
        }
    }

    fun deleteSupplier(supplier: SupplierDomain) {
        screenModelScope.launch {
            supplierRepository.deleteSupplier(supplier.id)
                .onSuccess { reload() }
                .onFailure { e -> mutableState.update { it.copy(error = e.message ?: "Failed to delete supplier") } }
        }
    }

    private fun reload() {
        businessId?.let(::loadSuppliers)
    }
}
