package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.domain.models.supabase.OrderDomain
import kotlinx.coroutines.flow.Flow

/** Flujo reactivo de órdenes del negocio con items y pagos hidratados desde SQLDelight. */
interface CatalogOrdersObserver {
    /**
     * Emits the whole hydrated list after each change, not deltas.
     */
    fun observe(businessId: String): Flow<List<OrderDomain>>
}
