/*
 * Wraps a PrinterSettingsScreenModel as a plain function value, so anything expecting a
 * (PrinterSettingsAction) -> Unit drives the model.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsAction
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel

private class PrinterSettingsActionHandler(
    private val model: PrinterSettingsScreenModel,
) : (PrinterSettingsAction) -> Unit {
    /**
     * Each action is forwarded as is, with no filtering.
     */
    override fun invoke(action: PrinterSettingsAction) = model.onAction(action)
}
