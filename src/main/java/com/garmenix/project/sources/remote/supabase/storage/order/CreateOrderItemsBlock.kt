/*
 * Inserts a batch of order items into the order-items table through Supabase PostgREST, first
 * giving each item with an empty id a generated one. Items are encoded with the client's own
 * PostgREST serializer and reparsed as a JSON array. The keys found across all rows are then sent
 * as the columns parameter of the insert.
 */
package com.garmenix.project.sources.remote.supabase.storage.order

import com.garmenix.project.sources.remote.supabase.models.OrderItemDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.request.InsertRequestBuilder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlin.reflect.typeOf

internal class CreateOrderItemsBlock(
    private val items: List<OrderItemDto>,
    private val owner: OrderNetworkDataSourceImpl
) {
    suspend operator fun invoke(): Boolean {
        // Only items with an empty id get a new id from owner.generateUUID(); the rest pass
        // through unchanged.
        val itemsWithIds = items.map { item ->
            if (item.id.isEmpty()) item.copy(id = owner.generateUUID()) else item
        }
        val query = owner.supabase.from(owner.orderItems)

        // Serialize via PostgREST's serializer
        val encodedElement = query.postgrest.serializer.encode(typeOf<List<OrderItemDto>>(), itemsWithIds)
        // The list encodes as a JSON array, so jsonArray holds one object per item.
        val body = Json.decodeFromString<JsonElement>(encodedElement).jsonArray

        val builder = InsertRequestBuilder(query.schema, query.postgrest.config.propertyConversionMethod)

        // Restrict the insert to the columns present in the body
        val columnNames = body.flatMap { it.jsonObject.keys }.distinct()
        // An empty batch yields no keys, so no columns parameter is set.
        if (columnNames.isNotEmpty()) {
            builder.params["columns"] = listOf(columnNames.joinToString(","))
        }

        query.insert(body) { params.putAll(builder.params) }
        // Returns true whenever insert returns without throwing.
        return true
    }
}
