/*
 * Adapts the regular order editor screen model into a plain action callback that forwards each
 * action to its onAction.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel

internal fun regularOrderEditorActionHandler(
    model: RegularOrderEditorScreenModel,
): (RegularOrderEditorAction) -> Unit = model::onAction
