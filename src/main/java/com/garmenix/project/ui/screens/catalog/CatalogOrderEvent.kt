package com.garmenix.project.ui.screens.catalog

/** One-shot outcome of placing or completing a catalog order, shown as a snackbar. */
sealed interface CatalogOrderEvent {
    data class PlaceOrdered(val orderCode: String, val unpaid: Boolean) : CatalogOrderEvent
    data class OrderCompleted(val orderCode: String) : CatalogOrderEvent
    data object OrderAlreadyExists : CatalogOrderEvent
}
