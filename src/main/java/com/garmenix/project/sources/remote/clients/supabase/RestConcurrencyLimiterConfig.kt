package com.garmenix.project.sources.remote.clients.supabase

/**
 * Read when the plugin is installed; the value must be at least 1.
 */
class RestConcurrencyLimiterConfig {
    // Upper bound on REST requests in flight at the same time.
    var maxConcurrentRequests: Int = 5
}
