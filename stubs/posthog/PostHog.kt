// Stand-in for the PostHog Kotlin Multiplatform SDK (com.posthog.kmp), which no registry serves.
// Analytics is not rebuilt: only the members the project calls are here, and they send nothing.
package com.posthog.kmp

/** Settings handed to [PostHog.setup]. */
data class PostHogConfig(
    val apiKey: String,
    val host: String,
)

/** The platform context [PostHog.setup] takes; holds nothing on the desktop. */
class PostHogContext

/** The analytics client. Every call is accepted and dropped. */
object PostHog {
    fun setup(config: PostHogConfig, context: PostHogContext) {}

    fun identify(distinctId: String, userProperties: Map<String, Any?>? = null) {}

    fun group(type: String, key: String, groupProperties: Map<String, Any?>? = null) {}

    fun capture(event: String, properties: Map<String, Any>? = null) {}

    fun reset() {}

    fun flush() {}
}
