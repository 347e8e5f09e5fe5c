package com.garmenix.project.ui.screens.orders

import com.garmenix.project.ui.screens.composables.common.pullhint.PullRefreshHintScreenModel

/**
 * Adapts [PullRefreshHintScreenModel.onAction] to a plain function reference for composable call
 * sites.
 */
internal fun pullRefreshHintActionHandler(model: PullRefreshHintScreenModel) = model::onAction
