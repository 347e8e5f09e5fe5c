/*
 * Hands out a regular-order editor's action handler as a plain function value.
 */
package com.garmenix.project.ui.screens.customers.profile

import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel

/**
 * A bound reference, so every call goes to this particular screen model instance.
 */
internal fun regularOrderAction(screenModel: RegularOrderEditorScreenModel): (RegularOrderEditorAction) -> Unit =
    screenModel::onAction
