package com.garmenix.project.ui.screens.authentication


// Bound reference to AuthenticationScreenModel.onAction, passed on as an action callback.
internal class OnActionReference(private val model: AuthenticationScreenModel) : (AuthenticationAction) -> Unit {
  override fun invoke(p0: AuthenticationAction) {
    model.onAction(p0)
  }
}
