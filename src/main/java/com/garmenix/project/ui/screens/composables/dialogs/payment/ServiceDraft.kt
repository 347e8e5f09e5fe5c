package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.common.utils.toPlainAmount
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

/**
 * Immutable model for the entire by-service review screen.
 * Every interaction returns a new draft.
 */
data class ServiceDraft(
    val lines: List<ServiceDraftLine>,
    val focusedServiceId: String? = null,
    // Snapshot of the opening state, used to compare against the current one.
    private val initialKey: List<String> = keyOf(lines)
) {
    val activeLines: List<ServiceDraftLine> get() = lines.filterNot { it.removed }

    val total: Double get() = activeLines.sumOf { it.total }

    /** True when anything differs from the opening state (also the "has anything to save" rule). */
    val isDirty: Boolean get() = keyOf(lines) != initialKey

    /** Services that will be written but have no usable price yet. */
    val servicesNeedingPrice: List<ProductDomain>
        get() = activeLines.filter { it.isPriceInvalid }.map { it.service }

    val canSave: Boolean get() = isDirty && servicesNeedingPrice.isEmpty()

    val focusedLine: ServiceDraftLine? get() = activeLines.firstOrNull { it.service.id == focusedServiceId }

    /**
     * Relies on every initialKey entry starting with the service id and then "|", so a service in
     * the opening state is never new, even after removal.
     */
    fun isNew(serviceId: String): Boolean = initialKey.none { it.startsWith("$serviceId|") }

    /**
     * Tapping a tile focuses it. Tapping the already-focused enabled tile de-focuses
     * it. Tapping a removed tile re-enables it; tapping an unfocused tile selects it.
     */
    fun tap(service: ProductDomain): ServiceDraft {
        // Removed lines stay in lines, so a re-tapped service reuses its old targets, price and
        // details.
        val existing = lines.firstOrNull { it.service.id == service.id }
        if (existing != null && !existing.removed && focusedServiceId == service.id) {
            // Only an enabled, focused tile de-focuses; a removed one falls through and is
            // re-enabled.
            return copy(focusedServiceId = null)
        }
        val updated = if (existing == null) {
            lines + ServiceDraftLine(service, targetItemIds = emptySet(), priceText = service.startingPriceText(), details = "")
        } else if (existing.removed) {
            lines.update(service.id) { it.copy(removed = false) }
        } else {
            // An enabled but unfocused tile only gains focus; its line is unchanged.
            lines
        }
        return copy(lines = updated, focusedServiceId = service.id)
    }

    /** Whole-order target: empty item set means a single un-targeted attachment. */
    fun applyToWholeOrder(serviceId: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { it.copy(targetItemIds = emptySet()) })

    /** Toggle an item target. A service keeps only a whole-order OR item targets, never both. */
    fun toggleItem(serviceId: String, itemId: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { line ->
            val targets = if (itemId in line.targetItemIds) line.targetItemIds - itemId
            else line.targetItemIds + itemId
            // Untoggling the last item leaves an empty set, which turns the line back into a
            // whole-order attachment: {a} toggled on a gives {}.
            line.copy(targetItemIds = targets)
        })

    fun setPrice(serviceId: String, text: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { it.copy(priceText = text) })

    fun setDetails(serviceId: String, text: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { it.copy(details = text) })

    fun remove(serviceId: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { it.copy(removed = true) },
            focusedServiceId = focusedServiceId.takeIf { it != serviceId })

    fun undoRemove(serviceId: String): ServiceDraft =
        copy(lines = lines.update(serviceId) { it.copy(removed = false) })

    fun toAttachments(): List<PendingServiceAttachment> =
        activeLines.flatMap { line ->
            val price = line.unitPrice ?: 0.0
            val details = line.details.trim().ifBlank { null }
            if (line.appliesToWholeOrder) {
                listOf(PendingServiceAttachment(line.service, targetItemId = null, price = price, details = details))
            } else {
                // Sorting gives a stable attachment order, whatever order the items were toggled
                // in.
                line.targetItemIds.sorted().map { itemId ->
                    PendingServiceAttachment(line.service, targetItemId = itemId, price = price, details = details)
                }
            }
        }

    companion object {
        /** Rebuilds the draft from already-pending attachments. */
        fun from(existing: List<PendingServiceAttachment>): ServiceDraft {
            val lines = existing.groupBy { it.service.id }.map { (_, group) ->
                val first = group.first()
                // A single un-targeted attachment makes the whole group whole-order and drops its
                // item targets.
                val targets = if (group.any { it.targetItemId == null }) {
                    emptySet()
                } else {
                    group.mapNotNull { it.targetItemId }.toSet()
                }
                ServiceDraftLine(
                    service = first.service,
                    targetItemIds = targets,
                    priceText = first.price.takeIf { it > 0.0 }?.toPlainAmount().orEmpty(),
                    details = first.details.orEmpty()
                )
            }
            // The rebuilt state is also the opening state, so isDirty starts false.
            return ServiceDraft(lines)
        }
    }
}

/**
 * Sorted identity keys (service, sorted targets, unit price, trimmed details) of the lines that
 * are not removed.
 */
internal fun keyOf(lines: List<ServiceDraftLine>): List<String> =
    lines.filterNot { it.removed }
        .map { "${it.service.id}|${it.targetItemIds.sorted()}|${it.unitPrice}|${it.details.trim()}" }
        .sorted()

/**
 * A selling price of zero or less gives an empty string, not "0", so the price field starts blank.
 * A positive price is shown through toPlainAmount.
 */
internal fun ProductDomain.startingPriceText(): String =
    sellingPrice.takeIf { price -> price > 0.0 }?.toPlainAmount().orEmpty()

/**
 * Replaces every draft whose service id is [serviceId] with the result of [change]; other lines
 * are kept as they are.
 */
internal fun List<ServiceDraftLine>.update(
    serviceId: String,
    change: (ServiceDraftLine) -> ServiceDraftLine
): List<ServiceDraftLine> =
    map { if (it.service.id == serviceId) change(it) else it }

