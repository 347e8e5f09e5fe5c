/*
 * Adapts the profile screen model into a plain function of CustomerProfileAction, forwarding each
 * invocation to its onAction through delegation.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.ui.screens.customers.profile.CustomerProfileAction
import com.garmenix.project.ui.screens.customers.profile.CustomerProfileScreenModel

private class CustomerProfileActionHandler(private val screenModel: CustomerProfileScreenModel) :
    (CustomerProfileAction) -> Unit by screenModel::onAction
