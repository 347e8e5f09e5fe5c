/*
 * Holds two one-shot flags, exposed read-only, that ask the profile tab to open feedback or
 * subscription. A request call sets a flag, and it stays true until the matching consume call. An
 * observer that acts without consuming will therefore react again on re-collection. Requesting
 * twice before consuming emits only once, because StateFlow ignores equal values.
 */
package com.garmenix.project.domain.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileTabIntentRouter {
    private val _pendingOpenFeedback = MutableStateFlow(false)
    val pendingOpenFeedback: StateFlow<Boolean> = _pendingOpenFeedback.asStateFlow()

    private val _pendingOpenSubscription = MutableStateFlow(false)
    val pendingOpenSubscription: StateFlow<Boolean> = _pendingOpenSubscription.asStateFlow()

    fun requestOpenFeedback() { _pendingOpenFeedback.value = true }
    fun requestOpenSubscription() { _pendingOpenSubscription.value = true }
    fun consumeOpenFeedback() { _pendingOpenFeedback.value = false }
    fun consumeOpenSubscription() { _pendingOpenSubscription.value = false }
}
