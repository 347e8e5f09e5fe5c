package com.garmenix.project.domain.services

/**
 * Checks current connectivity to the backend.
 */
interface ConnectionChecker {
    /**
     * Suspending, so it must be called from a coroutine; the result is always one of the three
     * ConnectionStatus values.
     */
    suspend fun status(): ConnectionStatus
}
