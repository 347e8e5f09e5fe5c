/*
 * Sends the model a Start action that pairs the current business id with the screen's customer id.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState

internal fun CustomerProfileScreenModel.startCustomerProfile(
  businessState: State<BusinessUiState>,
  screen: CustomerProfileScreen,
) {
  // Nothing is sent until the business state holds a non-null id.
  val businessId = businessState.value.businessId ?: return
  onAction(CustomerProfileAction.Start(businessId, screen.customerId))
}
