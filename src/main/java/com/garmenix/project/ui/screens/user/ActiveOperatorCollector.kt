package com.garmenix.project.ui.screens.user

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors each emitted operator id into screen state as it arrives.
 */
private class ActiveOperatorCollector(
    private val owner: UserScreenModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A blank id means no active operator.
        owner.updateState { it.copy(activeOperatorId = value.ifBlank { null }) }
    }
}
