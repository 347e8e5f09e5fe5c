/*
 * Bundles the lambdas a customers UI calls to pass work outward. Screen and profile actions go
 * through two separate dispatchers. Opening a customer or link, the regular-order flows, and going
 * back each get their own callback.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileAction

class CustomersCallbacks(
    val onAction: (CustomersAction) -> Unit,
    val onProfileAction: (CustomerProfileAction) -> Unit,
    val onOpenCustomer: (String) -> Unit,
    val onOpenLink: (String) -> Unit,
    val onStartRegularOrder: (RegularOrderDomain) -> Unit,
    val onEditRegularOrder: () -> Unit,
    val onSetUpRegularOrder: (CustomerDomain) -> Unit,
    val onBack: () -> Unit,
)
