package com.garmenix.project.ui.screens.stocktracker.models

import com.garmenix.project.ui.screens.stocktracker.StockTrackerAction
import kotlinx.datetime.LocalDate

/** Bundled callbacks for the stock tracker screen. */
data class StockTrackerCallbacks(
    val onAction: (StockTrackerAction) -> Unit,
    val onBack: () -> Unit,
    val onExport: () -> Unit,
    val onLockedPeriod: (LocalDate) -> Unit,
    val onOpenInventory: ((String) -> Unit)?,
    val onConfirm: (StockTrackerConfirm) -> Unit,
)
