/*
 * Holds and edits the regular order editor's state for one customer. Open loads the saved order,
 * the business's products and, if needed, top-item suggestions; each edit action then replaces the
 * state through updateState. The two list helpers build the new item list for quantity changes and
 * picker taps, and withPickerQuery recomputes picker matches whenever the items or the query
 * change. Save and Remove both build a RegularOrderDomain and pass it to write, which stores it
 * locally as unsynced, asks for an immediate push and reports the outcome as a snackbar event.
 * Open must run first, because save needs the business id it stores.
 */
package com.garmenix.project.ui.screens.customers.regular

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.domain.models.admin.FeatureActionKey
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDueAction
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.domain.utils.nextDueAfter
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone

private const val USUAL_ITEMS = 6

/**
 * Upper bound on how many products the picker lists for one query.
 */
private const val PICKER_RESULTS = 6

/**
 * Sets the quantity of the line matching [item]: a non-positive
 * count takes the line off the slip, a positive one adjusts it.
 */
fun List<RegularOrderItemDomain>.withQuantity(
    item: RegularOrderItemDomain,
    count: Double,
): List<RegularOrderItemDomain> =
    mapNotNull { line ->
        if (line.sameLineAs(item)) line.withCount(count).takeIf { it.quantity > 0 }
        else line
    }

/**
 * The slip after a product tap in the picker: a product already on the
 * slip without a sold unit gets its quantity raised by one; otherwise
 * the product joins with quantity 1.
 */
fun List<RegularOrderItemDomain>.plusProduct(
    product: ProductDomain,
): List<RegularOrderItemDomain> {
    // Lines that carry a sold unit are kept separate, so a product present only with a sold unit
    // gets a new unit-less line. For example, A at 2 becomes A at 3, while B at 1 with a sold unit
    // plus a tap on B gives a second B line at 1.
    val exists = any { it.productId == product.id && it.soldUnit == null }
    return if (exists) {
        map { item ->
            if (item.productId == product.id && item.soldUnit == null) {
                // Every unit-less line for this product is raised, so any duplicates all go up by
                // one.
                item.copy(quantity = item.quantity + 1)
            } else item
        }
    } else {
        this + RegularOrderItemDomain(
            productId = product.id,
            name = product.name,
            quantity = 1.0,
        )
    }
}

/**
 * Edits a customer's regular order: its items, frequency and due action.
 */
class RegularOrderEditorScreenModel(
  private val regularOrderLocal: RegularOrderLocalRepository,
  private val activityLocal: CustomerActivityLocalRepository,
  private val productLocal: ProductLocalRepository,
  private val backgroundSyncManager: BackgroundSyncManager,
  private val featureActionRecorder: FeatureActionRecorder,
) : BaseScreenModel<RegularOrderEditorUiState, RegularOrderEditorAction, RegularOrderEditorEvent>() {
  /**
   * Set by Open and read by save; while it is still null, save returns without doing anything.
   */
  private var businessId: String? = null

  /**
   * Stored as createdBy only when the order did not already record a creator.
   */
  private var userId: String? = null

  override fun initState(): RegularOrderEditorUiState = RegularOrderEditorUiState()

  override fun onAction(action: RegularOrderEditorAction) {
    when (action) {
      is RegularOrderEditorAction.Open -> open(action)
      RegularOrderEditorAction.Dismiss ->
        updateState { it.copy(isOpen = false, isPickerOpen = false) }
      is RegularOrderEditorAction.SetQuantity ->
        updateState { it.copy(items = it.items.withQuantity(action.item, action.count)) }
      is RegularOrderEditorAction.SetPickerOpen ->
        updateState { it.copy(isPickerOpen = action.open).withPickerQuery("") }
      is RegularOrderEditorAction.SetPickerQuery ->
        updateState { it.withPickerQuery(action.query) }
      is RegularOrderEditorAction.AddProduct ->
        updateState {
          // Closing the picker and recomputing matches means the added product drops out of the
          // next match list.
          it.copy(items = it.items.plusProduct(action.product), isPickerOpen = false)
            .withPickerQuery("")
        }
      is RegularOrderEditorAction.SetFrequency ->
        updateState { it.copy(frequency = action.frequency) }
      is RegularOrderEditorAction.SetDueAction ->
        updateState { it.copy(dueAction = action.dueAction) }
      RegularOrderEditorAction.Save -> save()
      RegularOrderEditorAction.Remove -> remove()
      // Clearing the event keeps the same snackbar from being delivered again.
      RegularOrderEditorAction.ConsumeEvent -> updateState { it.copy(event = null) }
    }
  }

  /**
   * Sets the picker query and its matches: at most six products whose name
   * contains the trimmed query, leaving out products already in the order
   * without a sold unit.
   */
  private fun RegularOrderEditorUiState.withPickerQuery(query: String): RegularOrderEditorUiState {
    // Only the trimmed text is used for matching; the raw query is what gets stored, so the field
    // shows exactly what was typed.
    val needle = query.trim()
    // Products in the order only with a sold unit are not excluded, so they can still be added as
    // a unit-less line.
    val inOrder = items.filter { it.soldUnit == null }.map { it.productId }.toSet()
    val matches = products
      .asSequence()
      .filter { product -> product.id !in inOrder }
      .filter { product -> needle.isEmpty() || product.name.contains(needle, ignoreCase = true) }
      .take(PICKER_RESULTS)
      .toList()
    return copy(pickerQuery = query, pickerMatches = matches)
  }

  private fun open(action: RegularOrderEditorAction.Open) {
    // The ids are stored before the coroutine starts, so a save issued while loading runs against
    // them, though it still returns early until customer is set.
    businessId = action.businessId
    userId = action.userId
    screenModelScope.launch {
      // first() takes a one-time snapshot, so later changes to the stored order or products do not
      // reach this editor session.
      val existing = regularOrderLocal.observeForCustomer(action.customer.customerId).first()
      val products = productLocal.observeProductsByBusinessId(action.businessId).first()
      // Start items passed in win over the saved order; with neither, the
      // customer's top items are suggested.
      val items =
        when {
          action.startItems.isNotEmpty() -> action.startItems
          existing != null -> existing.items
          else ->
            activityLocal.observeTopItems(action.customer.customerId, TOP_ITEM_COUNT)
              .first()
              .map { RegularOrderItemDomain(it.productId, it.name, quantity = 1.0) }
        }
      // The state is opened only after all loads finish, and withPickerQuery runs after products
      // and items are set so the matches reflect both.
      updateState {
        it.copy(
          isOpen = true,
          customer = action.customer,
          existing = existing,
          items = items,
          frequency = existing?.frequency ?: RegularOrderFrequency.WEEKLY,
          dueAction = existing?.dueAction ?: RegularOrderDueAction.REMIND,
          products = products,
          isPickerOpen = false,
        )
          .withPickerQuery("")
      }
    }
  }

  private fun save() {
    val current = state.value
    val customer = current.customer ?: return
    val businessId = businessId ?: return
    // An empty item list is refused with a message instead of being saved.
    if (current.items.isEmpty()) {
      updateState { it.copy(event = RegularOrderEditorEvent.ShowSnackbar("Add at least one item")) }
      return
    }
    val now = OraClock.now()
    val zone = TimeZone.currentSystemDefault()
    val existing = current.existing
    // Keep the next due date when the cadence did not change; recompute it
    // when it did, or when there was no order before.
    val keepsSchedule =
      existing != null && existing.frequency == current.frequency && existing.nextDueAt != null
    write(
      RegularOrderDomain(
        id = existing?.id ?: Uuid.random().toString(),
        businessId = businessId,
        customerId = customer.customerId,
        items = current.items,
        frequency = current.frequency,
        dueAction = current.dueAction,
        nextDueAt =
          if (keepsSchedule) existing?.nextDueAt else nextDueAfter(current.frequency, now, zone),
        lastStartedAt = existing?.lastStartedAt,
        isActive = true,
        createdBy = existing?.createdBy ?: userId,
        updatedAt = now,
      ),
      "Regular order saved for ${customer.fullName}",
      usage = FeatureActionKey.REGULAR_ORDER_SAVED,
    )
  }

  private fun remove() {
    // Without a saved order there is nothing to deactivate, so the action is ignored.
    val existing = state.value.existing ?: return
    val customer = state.value.customer ?: return
    write(
      existing.copy(isActive = false, updatedAt = OraClock.now()),
      "Regular order removed for ${customer.fullName}",
    )
  }

  private fun write(order: RegularOrderDomain, message: String, usage: FeatureActionKey? = null) {
    // isSaving is set synchronously, before the write coroutine starts.
    updateState { it.copy(isSaving = true) }
    screenModelScope.launch {
      when (val result = regularOrderLocal.saveUnsynced(order)) {
        is DataResult.Success -> {
          // The push is requested only after the local write succeeds.
          backgroundSyncManager.requestPushNow(reason = "regular order changed")
          // Only save passes a usage key, so removals are not recorded as a feature action.
          if (usage != null) {
            featureActionRecorder.record(usage)
          }
          updateState {
            it.copy(
              isOpen = false,
              isSaving = false,
              event = RegularOrderEditorEvent.ShowSnackbar(message),
            )
          }
        }
        is DataResult.Error ->
          updateState {
            // On failure the editor stays open with its edits intact, so the user can retry.
            it.copy(
              isSaving = false,
              event =
                RegularOrderEditorEvent.ShowSnackbar(
                  "Couldn't save the regular order. ${friendlyErrorMessage(result.message)}"
                ),
            )
          }
      }
    }
  }

  private companion object {
    // Number of top items suggested when there is no order to start from.
    const val TOP_ITEM_COUNT = 6
  }
}

