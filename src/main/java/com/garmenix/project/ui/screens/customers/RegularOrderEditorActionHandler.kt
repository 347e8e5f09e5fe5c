/*
 * Lets the regular-order editor's screen model serve as a plain function of
 * RegularOrderEditorAction, delegating each invocation to its onAction.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorAction
import com.garmenix.project.ui.screens.customers.regular.RegularOrderEditorScreenModel

private class RegularOrderEditorActionHandler(
    private val screenModel: RegularOrderEditorScreenModel,
) : (RegularOrderEditorAction) -> Unit by screenModel::onAction
