/*
 * Forwards each JsonObject to the producer scope as a bare Unit, discarding its content, and
 * suspends while that send waits.
 */
package com.garmenix.project.sources.remote.admin

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject

internal class GrowthSignalsSendCollector<T>(
    private val channelFlow: ProducerScope<Unit>,
) : FlowCollector<JsonObject> {
    override suspend fun emit(value: JsonObject) {
        channelFlow.send(Unit)
    }
}
