package com.garmenix.project.ui.screens.authentication

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to AuthenticationScreenModel.onAction, passed on as an action callback.
internal class OnActionReference(model: AuthenticationScreenModel): (AuthenticationAction) -> Unit, FunctionReferenceImpl(1, model, AuthenticationScreenModel::class.java, "onAction", "onAction(Lcom/garmenix/project/ui/screens/authentication/AuthenticationAction;)V", 0) {
  /**
   * Casts the stored receiver back to the model; arity 1 matches the single AuthenticationAction
   * argument.
   */
  override fun invoke(p0: AuthenticationAction) {
    (receiver as AuthenticationScreenModel).onAction(p0)
  }
}
