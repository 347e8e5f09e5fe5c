/*
 * Pairs a stock change with the reject or revert action that is passed to the onConfirm callback.
 */
package com.garmenix.project.ui.screens.stocktracker.models

data class StockTrackerConfirm(val change: StockChange, val kind: StockTrackerConfirmKind)
