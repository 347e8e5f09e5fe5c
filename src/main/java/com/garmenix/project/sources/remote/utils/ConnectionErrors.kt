package com.garmenix.project.sources.remote.utils

import com.garmenix.project.domain.crash.isConnectivityFailure

/** True when the request failed on the way to or from the server, so trying again may work. */
fun Throwable.isConnectionError(): Boolean = isConnectivityFailure(message.orEmpty(), this)

/**
 * True when the server dropped a kept-alive connection mid-exchange (an EOF somewhere in the
 * cause chain); a fresh connection usually works at once.
 */
fun Throwable.isStaleConnectionError(): Boolean =
    generateSequence(this) { it.cause }.take(8).any {
        it::class.simpleName == "EOFException" ||
            it.message?.contains("prematurely closed the connection") == true
    }
