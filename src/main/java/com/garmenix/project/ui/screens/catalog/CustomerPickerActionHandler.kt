/*
 * Adapts the customer picker screen model into a plain action callback that forwards each action
 * to its onAction.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel

internal fun customerPickerActionHandler(
    model: CustomerPickerScreenModel,
): (CustomerPickerAction) -> Unit = model::onAction
