package com.garmenix.project.domain.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Carries a started store-credit use to whoever opens it. [start] records the use by its
 * order and publishes it as a one-shot open request on [pendingOpen].
 */
class StoreCreditUseRouter {

    private val _pendingOpen = MutableStateFlow<StoreCreditUse?>(null)
    val pendingOpen: StateFlow<StoreCreditUse?> = _pendingOpen.asStateFlow()

    /** Start a use: remember it for its order and request that it be opened. */
    fun start(use: StoreCreditUse) {
        // Recorded before publishing so a collector reacting to pendingOpen can already find it
        // through useFor. A second start for the same order replaces the earlier use.
        uses.update { it + (use.orderId to use) }
        // StateFlow drops a value equal to the current one, so restarting an identical, unconsumed
        // use emits nothing new.
        _pendingOpen.value = use
    }

    /** Clears the one-shot open request once it has been handled. */
    fun consumeOpen() { _pendingOpen.value = null }

    /** The started use for [orderId], or `null` when there is none. */
    fun useFor(orderId: String?): StoreCreditUse? =
        orderId?.let { uses.value[it] }

    // Started uses keyed by order id, kept for the lifetime of this router.
    private val uses = MutableStateFlow<Map<String, StoreCreditUse>>(emptyMap())
}
