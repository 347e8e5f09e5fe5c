/*
 * Three possible update results (a quantity change, an offline save, or an error with an optional
 * message) that callers can match exhaustively with `when`.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

sealed interface RawMaterialUpdateOutcome {
    data class Success(val quantityChange: Int) : RawMaterialUpdateOutcome
    data object SavedOffline : RawMaterialUpdateOutcome
    data class Error(val message: String?) : RawMaterialUpdateOutcome
}
