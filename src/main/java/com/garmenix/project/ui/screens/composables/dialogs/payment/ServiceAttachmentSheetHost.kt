/*
 * Splits an order's items into service rows and ordinary items, using the ids of the given service
 * products, and seeds the sheet's draft from the service rows. On save, the draft's attachments
 * are folded onto the ordinary items, the old service row ids missing from the result are
 * collected, both are passed to saveOrderServices, and then the sheet closes.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.attachServiceToOrder

/**
 * Opens the add-service sheet for [order]: the order's service rows seed the draft, and saving
 * writes the draft back as service rows through [saveOrderServices] (the order, the ids of the
 * service rows that are gone, the message to show).
 */
@Composable
internal fun ServiceAttachmentSheetHost(
    order: OrderDomain,
    services: List<ProductDomain>,
    onDismiss: () -> Unit,
    saveOrderServices: (OrderDomain, Set<String>, String) -> Unit,
) {
    val servicesById = remember(services) { services.associateBy { it.id } }
    val serviceRows = order.items.filter { it.productItemId in servicesById }
    val targetItems = order.items.filter { it.productItemId !in servicesById }
    // Keyed on the order id and the service rows, which are compared as lists, so the draft is
    // rebuilt only when another order or changed rows arrive.
    val initialDraft = remember(order.orderId, serviceRows) {
        ServiceDraft.from(
            serviceRows.mapNotNull { row ->
                val service = servicesById[row.productItemId] ?: return@mapNotNull null
                // Details are the text after the first " — " in the row name; for example "Hem —
                // 2cm shorter" gives "2cm shorter", while a name with no separator, or only blank
                // text after it, gives null.
                PendingServiceAttachment(
                    service = service,
                    targetItemId = row.attachedToItemId,
                    price = row.price,
                    details = row.name.substringAfter(" — ", "").ifBlank { null },
                )
            }
        )
    }
    // The fold starts from the ordinary items alone, so the old service rows are dropped and only
    // what the draft holds is re-added; removed ids are the old service row ids not found among
    // the new items.
    AddServiceSheet(
        services = services,
        targetItems = targetItems,
        initialDraft = initialDraft,
        onDismiss = onDismiss,
        onSave = { draft ->
            val items = draft.toAttachments().fold(targetItems) { acc, attachment ->
                acc.attachServiceToOrder(
                    service = attachment.service,
                    orderId = order.orderId,
                    price = attachment.price,
                    attachedToItemId = attachment.targetItemId,
                    details = attachment.details,
                )
            }
            val keptIds = items.map { it.id }.toSet()
            val removedIds = serviceRows.map { it.id }.filterNot { it in keptIds }.toSet()
            saveOrderServices(order.copy(items = items), removedIds, "Services updated")
            onDismiss()
        },
    )
}
