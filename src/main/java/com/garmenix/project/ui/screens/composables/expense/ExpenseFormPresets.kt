package com.garmenix.project.ui.screens.composables.expense

import com.garmenix.project.domain.models.supabase.PaymentMethod

/**
 * Presets solo en sesión: se guardan en memoria y no sobreviven a cerrar la app.
 */

/** Último método de pago elegido por el usuario. `null` = sin override. */
internal var lastUsedExpensePaymentMethod: PaymentMethod? = null

/** Último estado del toggle "Opciones" (proveedor/recibo). */
internal var lastUsedExpenseShowAdvanced: Boolean = false

/**
 * Presets recientes — lista en memoria de la sesión.
 */
internal val recentExpensePresets: MutableList<RecentExpensePreset> = mutableListOf()
