/*
 * Adapts the screen model into a plain action callback, forwarding each action unchanged to
 * onAction.
 */
package com.garmenix.project.ui.screens.productinsights

private class ProductInsightsActionHandler(
  private val screenModel: ProductInsightsScreenModel,
) : (ProductInsightsAction) -> Unit {
  override fun invoke(action: ProductInsightsAction) = screenModel.onAction(action)
}
