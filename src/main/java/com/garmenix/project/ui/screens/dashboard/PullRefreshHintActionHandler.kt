/*
 * Forwards each pull-refresh hint action unchanged to the screen model's onAction, so the model
 * can be passed where a plain action callback is expected.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintAction
import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel

private class PullRefreshHintActionHandler(
    private val screenModel: PullRefreshHintScreenModel
) : (PullRefreshHintAction) -> Unit {
    override fun invoke(action: PullRefreshHintAction) {
        screenModel.onAction(action)
    }
}
