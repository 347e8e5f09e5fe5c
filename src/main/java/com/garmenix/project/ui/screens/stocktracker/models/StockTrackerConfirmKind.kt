/*
 * The two actions, reject or revert, that a StockTrackerConfirm can carry.
 */
package com.garmenix.project.ui.screens.stocktracker.models

enum class StockTrackerConfirmKind { REJECT, REVERT }
