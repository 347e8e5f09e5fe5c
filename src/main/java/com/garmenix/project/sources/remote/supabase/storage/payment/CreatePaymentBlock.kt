/*
 * Builds a deferred suspend action that gives blank-id payments a random UUID, stamps every
 * payment with the given order and business, and upserts them. It then re-reads this order's
 * payments through fetchPaymentsBatch, throws on a fetch error or any missing id, and otherwise
 * returns the stored rows from this batch.
 */
package com.garmenix.project.sources.remote.supabase.storage.payment

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.PaymentDto
import io.github.jan.supabase.postgrest.from
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
internal fun PaymentNetworkDataSourceImpl.createPaymentBlock(
    item: List<PaymentDto>,
    orderId: String,
    businessId: String
) : suspend () -> List<PaymentDto> {
    // Nothing runs until the returned lambda is invoked, and each call draws fresh UUIDs for blank
    // ids, so a retry produces new ids.
    return suspend {
        val itemsWithIds = item.map { payment ->
            val id = if (payment.paymentId.isBlank()) {
                Uuid.random().toString()
            } else {
                payment.paymentId
            }
            payment.copy(
                paymentId = id,
                orderId = orderId,
                businessId = businessId
            )
        }

        withContext(Dispatchers.Default) {
            supabase.from(table).upsert(itemsWithIds) {
                // A row whose payment_id already exists is updated, not duplicated.
                onConflict = "payment_id"
            }
        }
        // Re-read the order's payments and check that every upserted id came back.
        when (val result = fetchPaymentsBatch(listOf(orderId), businessId)) {
            is NetworkResult.Success -> {
                val expectedIds = itemsWithIds.map { it.paymentId }.toSet()
                // Other payments on the order are dropped. For example, if 3 are sent and 2 come
                // back, one id is missing and the call throws.
                val createdForOrder = result.data[orderId].orEmpty().filter { it.paymentId in expectedIds }
                val returnedIds = createdForOrder.map { it.paymentId }.toSet()
                val missing = expectedIds - returnedIds
                if (missing.isNotEmpty()) {
                    throw Exception(
                        "Payment sync mismatch for orderId=$orderId: expected=${itemsWithIds.size} returned=${createdForOrder.size} missing=${missing.joinToString()}"
                    )
                }
                createdForOrder
            }
            is NetworkResult.Error -> throw Exception(result.message)
        }
    }
}
