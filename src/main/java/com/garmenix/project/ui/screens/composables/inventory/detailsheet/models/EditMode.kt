package com.garmenix.project.ui.screens.composables.inventory.detailsheet.models

/**
 * Modos de edición del sheet de detalle de inventario.
 */
enum class EditMode {
    /** Vista normal del sheet, sin edición. */
    NONE,

    /**
     * Agrega unidades al stock actual.
     */
    RESTOCK,

    /**
     * Pone el stock a un valor absoluto reemplazando el actual.
     */
    ADJUST_STOCK,

    /**
     * Cambia los precios de las unidades de venta.
     */
    ADJUST_PRICE,

    /**
     * Modo de edición completa.
     */
    FULL_EDIT
}

/**
 * Umbral para el aviso de ajuste negativo grande de stock.
 */
const val LARGE_NEGATIVE_ADJUSTMENT_THRESHOLD = 10
