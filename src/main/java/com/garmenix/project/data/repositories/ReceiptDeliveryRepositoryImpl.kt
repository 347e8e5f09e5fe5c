package com.garmenix.project.data.repositories

import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.utils.ReceiptGenerator
import com.garmenix.project.domain.utils.toInvoiceNumber
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.sources.remote.clients.supabase.api.services.ReceiptEmailApiClient

/**
 * [ReceiptDeliveryRepository] backed by [ReceiptEmailApiClient].
 *
 * Composes the receipt locally with [ReceiptGenerator.generateReceipt] (including the
 * store-credit section and staff / footer lines) and hands it to the API client
 * along with the short human order number.
 */
class ReceiptDeliveryRepositoryImpl(
    private val receiptEmailApiClient: ReceiptEmailApiClient,
) : ReceiptDeliveryRepository {
    /**
     * Builds the whole receipt text here, so the client only has to deliver it.
     */
    override suspend fun emailReceipt(
        order: OrderDomain,
        business: BusinessDomain,
        recipientEmail: String,
        servedBy: String,
        footerNote: String,
        storeCredit: KeptStoreCredit?,
        settings: ReceiptSettings,
    ): Result<Unit> {
        // Arguments are positional: generateReceipt takes settings before storeCredit, the reverse
        // of this method's parameter order.
        val body = ReceiptGenerator.generateReceipt(
            order,
            business,
            servedBy,
            footerNote,
            settings,
            storeCredit,
        )
        // Prefer the invoice number; fall back to the short order code.
        val shortOrder = order.orderId.toInvoiceNumber()
            ?: order.orderId.toOrderCode()
        // Any success payload is dropped by map, so callers see only Result<Unit>; a failure
        // passes through unchanged.
        return receiptEmailApiClient.sendReceipt(
            business.businessId,
            recipientEmail,
            shortOrder,
            body,
        ).map { }
    }
}
