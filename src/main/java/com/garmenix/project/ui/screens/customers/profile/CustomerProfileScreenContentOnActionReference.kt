/*
 * A function object that passes each action it receives to the held screen model's onAction,
 * acting as a bound method reference.
 */
package com.garmenix.project.ui.screens.customers.profile

private class CustomerProfileScreenContentOnActionReference(
  private val receiver: CustomerProfileScreenModel,
) : (CustomerProfileAction) -> Unit {
  override fun invoke(action: CustomerProfileAction) {
    receiver.onAction(action)
  }
}
