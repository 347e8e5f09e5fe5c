package com.garmenix.project.domain.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds a pending request to start a customer-linked sale until it is consumed.
 */
class CustomerOrderRouter {
    private val _pending = MutableStateFlow<CustomerOrderStart?>(null)
    val pending: StateFlow<CustomerOrderStart?> = _pending.asStateFlow()

    /**
     * Replaces any request not yet consumed, so only the latest one survives.
     */
    fun start(request: CustomerOrderStart) {
        _pending.value = request
    }

    /**
     * Clears the value so a new collector of pending does not get the same request replayed.
     */
    fun consume() {
        _pending.value = null
    }
}
