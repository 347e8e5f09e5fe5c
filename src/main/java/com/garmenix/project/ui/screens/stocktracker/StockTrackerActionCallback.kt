/*
 * Exposes the screen model's onAction as a plain function reference for callers.
 */
package com.garmenix.project.ui.screens.stocktracker

internal fun stockTrackerActionCallback(
    screenModel: StockTrackerScreenModel,
): (StockTrackerAction) -> Unit = screenModel::onAction
