package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Email-receipt delivery as a platform-agnostic domain capability.
 */
interface ReceiptDeliveryRepository {
    /**
     * Emails the order as a receipt to [recipientEmail].
     *
     * @param order The [OrderDomain] to render.
     * @param business The [BusinessDomain] the receipt belongs to.
     * @param recipientEmail The email address to send the receipt to.
     * @param servedBy The name of the staff member who served the order.
     * @param footerNote Custom footer; defaults to a generic thank-you message.
     * @param storeCredit An optional Store Credit slip rendered under the bill.
     * @param settings Receipt-configurator toggles.
     * @return [Result.success] on delivery, [Result.failure] otherwise.
     */
    suspend fun emailReceipt(
        order: OrderDomain,
        business: BusinessDomain,
        recipientEmail: String,
        servedBy: String,
        footerNote: String = "Thank you for your business!",
        storeCredit: KeptStoreCredit? = null,
        settings: ReceiptSettings = ReceiptSettings(),
    ): Result<Unit>
}
