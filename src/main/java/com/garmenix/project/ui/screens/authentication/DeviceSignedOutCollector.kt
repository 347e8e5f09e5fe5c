/*
 * Each Unit emitted by the collected flow calls the screen model's remote sign-out handler once,
 * ignoring the value.
 */
package com.garmenix.project.ui.screens.authentication

import kotlinx.coroutines.flow.FlowCollector

class DeviceSignedOutCollector(
    private val authenticationScreenModel: AuthenticationScreenModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        authenticationScreenModel.onDeviceSignedOutRemotely()
    }
}
