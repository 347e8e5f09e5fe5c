/*
 * Adapts the customer settings screen model into a plain callback that takes customer settings
 * actions.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsAction
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel

/**
 * Calling an instance forwards the action to receiver.onAction.
 */
private class CustomerSettingsActionHandler(
    private val receiver: CustomerSettingsScreenModel
) : (CustomerSettingsAction) -> Unit by receiver::onAction
