/*
 * Immutable screen state for supplier management: loading flag, supplier list, add and edit dialog
 * flags, selected supplier and error message; defaults describe an empty, idle screen.
 */
package com.garmenix.project.business.supermarket.ui.supplier

import com.garmenix.project.business.supermarket.domain.SupplierDomain

data class SupplierManagementState(
    val isLoading: Boolean = false,
    val suppliers: List<SupplierDomain> = emptyList(),
    val showAddDialog: Boolean = false,
    val showEditDialog: Boolean = false,
    val selectedSupplier: SupplierDomain? = null,
    val error: String? = null
)
