package com.garmenix.project.ui.screens.business

/** Inserts the starter service products that the business does not already have as services. */
interface BusinessDefaultServiceSeeder {
    /**
     * Defaults that the business already has as services, matched by name, are skipped.
     */
    suspend fun seedDefaults(businessId: String)
}
