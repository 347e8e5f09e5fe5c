package com.garmenix.project.ui.screens.catalog

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.StoreCreditSpendResult
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.storeCreditSpendEntries
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CatalogScreenModel(
    private val storeCreditRepository: StoreCreditRepository,
) :
    BaseScreenModel<CatalogUiState, CatalogAction, CatalogEvent>(
        initialState = CatalogUiState()
    ) {

    private fun updateOrderWithPayments(order: OrderDomain) {
        screenModelScope.launch { updateOrderWithPaymentsSync(order, false) }
    }

    private fun saveOrderServices(
        order: OrderDomain,
        removedItemIds: Set<String>,
        successMessage: String
    ) {
        screenModelScope.launch {
            setMutating(true)
            // Persisting runs outside cancellation so a closed screen can't leave a half-saved order.
            val result = try {
                withContext(NonCancellable) { persistCheckoutOrder(order, removedItemIds) }
            } catch (e: CancellationException) {
                // Rethrown so cancelling the caller still propagates instead of being reported as
                // a failed save.
                throw e
            } catch (e: Exception) {
                // The user sees only the fixed snackbar text, not this message.
                DataResult.Error(e.message ?: "Failed to save the order")
            } finally {
                // This runs after both success and failure, so the busy state is always cleared.
                setMutating(false)
            }
            when (result) {
                is DataResult.Success -> showSnackBar(successMessage)
                is DataResult.Error -> showSnackBar("Couldn't save services. Try again.")
            }
        }
    }

    internal suspend fun updateOrderWithPaymentsSync(
        order: OrderDomain,
        showLoading: Boolean = true
    ): DataResult<Boolean> {
        // The background save from updateOrderWithPayments passes false, so it never toggles the
        // busy state.
        if (showLoading) {
            setMutating(true)
        }
        return try {
            withContext(NonCancellable) { persistCheckoutOrder(order) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.log(
                "CatalogScreenModel: order persistence exception orderId=${order.orderId} error=${e.message}",
                "CatalogScreenModel"
            )
            handleError(e.message)
            DataResult.Error(e.message ?: "Failed to save the order")
        } finally {
            if (showLoading) {
                setMutating(false)
            }
        }
    }

    /** Spends each store-credit entry of the order; returns a user-facing problem, or null when all were spent. */
    private suspend fun storeCreditSpendProblem(order: OrderDomain): String? {
        // The clock is read once, so every entry in this order gets the same timestamp.
        val spendList = storeCreditSpendEntries(order, OraClock.now())
        // The loop stops at the first entry that isn't spent. Entries spent before it are left as
        // they are here.
        for (entry in spendList) {
            when (val result = storeCreditRepository.spend(entry)) {
                is StoreCreditSpendResult.Spent -> Unit
                is StoreCreditSpendResult.AlreadyUsed -> {
                    // A negative balance shows as zero. With no balance, no sentence is added.
                    val balance = result.balance?.let {
                        " It has ${toKsh(it.coerceAtLeast(0.0))} left."
                    }.orEmpty()
                    return "This store credit was just used on another till.$balance" +
                        " Remove the store credit payment and take the rest in cash or M-Pesa."
                }

                StoreCreditSpendResult.Offline ->
                    return "Store credit needs internet to finish the sale. Connect and try again, or remove the store credit payment."

                is StoreCreditSpendResult.Failed ->
                    return "Couldn't use the store credit. Try again."
            }
        }
        // This is also reached when the order has no store-credit entries.
        return null
    }

}
